/*
 * Lets item stacks dragged out of JEI be dropped onto the item slots of any UiScreen. When a drag
 * starts, the ghost-ingredient handler walks the active component tree, which is the modal if one
 * is open and otherwise the root. It keeps each enabled slot with non-empty bounds whose center
 * hit-tests back to that same slot. Each kept slot becomes a drop target whose area is the slot's
 * current bounds and which writes the dropped stack into the slot.
 */
package com.cyvavio.ruilib.client.compat.jei;

import com.cyvavio.ruilib.platform.UiJeiProperties;
import com.cyvavio.ruilib.platform.UiPlatform;
import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.ItemSlot;
import com.cyvavio.ruilib.ui.UiComponent;
import com.cyvavio.ruilib.ui.UiScreen;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Exposes r_ui_lib item slots to JEI as ghost-ingredient targets. */
@JeiPlugin
public final class RUiLibJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = UiPlatform.id("r_ui_lib", "item_slot_ghost_ingredients");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGuiScreenHandler(UiScreen.class, UiJeiProperties::new);
        registration.addGhostIngredientHandler(UiScreen.class, new IGhostIngredientHandler<>() {
            @Override
            public <I> List<Target<I>> getTargetsTyped(UiScreen screen, ITypedIngredient<I> ingredient, boolean doStart) {
                // Only item stacks can be dropped, so any other ingredient type returns an empty
                // list and no targets are offered.
                if (!(ingredient.getIngredient() instanceof ItemStack))
                {
                    return List.of();
                }
                List<ItemSlot> slots = new ArrayList<>();
                // While a modal is open, only its components are searched, so slots behind it
                // cannot receive drops.
                UiComponent activeRoot = screen.modal() == null ? screen.root() : screen.modal();
                activeRoot.visitComponents(component -> {
                    // Slots with zero width or height are skipped. The center hit-test drops slots
                    // whose center is covered by another component that wins the hit-test.
                    if (component instanceof ItemSlot slot && slot.isEnabled() && slot.bounds().width() > 0
                            && slot.bounds().height() > 0 && activeRoot.hitTest(slot.bounds().centerX(),
                            slot.bounds().centerY()) == slot)
                    {
                        slots.add(slot);
                    }
                });
                List<Target<I>> targets = new ArrayList<>(slots.size());
                for (ItemSlot slot : slots) {
                    targets.add(new Target<>() {
                        @Override
                        public Rect2i getArea() {
                            // Bounds are read on each call rather than captured, so the area
                            // follows the slot if its bounds change after the targets were built.
                            Bounds bounds = slot.bounds();
                            return new Rect2i(bounds.x(), bounds.y(), bounds.width(), bounds.height());
                        }

                        @Override
                        public void accept(I acceptedIngredient) {
                            // The check narrows the generic ingredient back to ItemStack before it
                            // is stored in the slot.
                            if (acceptedIngredient instanceof ItemStack stack)
                            {
                                slot.setItemStack(stack);
                            }
                        }
                    });
                }
                return targets;
            }

            // There is no per-drag state to clear, so nothing happens when a drag ends.
            @Override
            public void onComplete() {
            }
        });
    }
}
