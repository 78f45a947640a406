// Stand-in for JEI's plug-in interface: an id and the GUI handler registration callback.
package mezz.jei.api;

import mezz.jei.api.registration.IGuiHandlerRegistration;
import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
	ResourceLocation getPluginUid();

	default void registerGuiHandlers(IGuiHandlerRegistration registration) {
	}
}
