/*
 * Base for library screens; it only passes the title to Minecraft's Screen.
 */
package com.cyvavio.ruilib.platform;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class UiPlatformScreen extends Screen {
	protected UiPlatformScreen(Component title) {
		super(title);
	}
}
