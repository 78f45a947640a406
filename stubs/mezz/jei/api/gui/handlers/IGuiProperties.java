// Stand-in for JEI's screen properties: where a screen's GUI lies, so JEI keeps clear of it.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

public interface IGuiProperties {
	Class<? extends Screen> screenClass();

	int guiLeft();

	int guiTop();

	int guiXSize();

	int guiYSize();

	int screenWidth();

	int screenHeight();
}
