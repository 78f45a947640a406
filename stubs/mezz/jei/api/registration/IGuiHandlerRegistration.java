// Stand-in for JEI's GUI handler registration: screen bounds and ghost ingredient handlers.
package mezz.jei.api.registration;

import java.util.function.Function;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import net.minecraft.client.gui.screens.Screen;

public interface IGuiHandlerRegistration {
	<T extends Screen> void addGuiScreenHandler(Class<T> screenClass, Function<T, IGuiProperties> handler);

	<T extends Screen> void addGhostIngredientHandler(Class<T> screenClass, IGhostIngredientHandler<T> handler);
}
