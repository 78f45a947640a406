package com.cyvavio.ruilib.platform;

import com.cyvavio.ruilib.ui.UiScreen;

import mezz.jei.api.gui.handlers.IGuiProperties;

import net.minecraft.client.gui.screens.Screen;

/**
 * Default {@link IGuiProperties} view backed by a {@link UiScreen}.
 *
 * <p>Values are read from the screen on each call rather than snapshotted,
 * so JEI always sees the current bounds.
 */
public record UiJeiProperties(UiScreen screen) implements IGuiProperties {
	@Override
	public Class<? extends Screen> screenClass() {
		// getClass() returns the runtime subclass, so JEI sees the concrete screen type.
		return screen.getClass();
	}

	@Override
	public int guiLeft() {
		// Each getter calls jeiGuiBounds() separately, so a bounds change between calls can mix
		// values.
		return screen.jeiGuiBounds().x();
	}

	@Override
	public int guiTop() {
		return screen.jeiGuiBounds().y();
	}

	@Override
	public int guiXSize() {
		return screen.jeiGuiBounds().width();
	}

	@Override
	public int guiYSize() {
		return screen.jeiGuiBounds().height();
	}

	@Override
	public int screenWidth() {
		return screen.width;
	}

	@Override
	public int screenHeight() {
		return screen.height;
	}
}
