/*
 * Registers the JEI plug-in against a recording IGuiHandlerRegistration and then calls the
 * handlers it registered. The ghost-ingredient handler must offer only an enabled ItemSlot that no
 * component drawn over it covers, and once a modal is open only the modal's slot; accepting a
 * target stores a single item. The GUI-properties function must report the screen's jeiGuiBounds
 * override together with the 427x240 GUI size of the client.
 */
package com.cyvavio.ruilib.client.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvavio.ruilib.TestClient;
import com.cyvavio.ruilib.ui.AbsoluteLayout;
import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.Button;
import com.cyvavio.ruilib.ui.ItemSlot;
import com.cyvavio.ruilib.ui.Modal;
import com.cyvavio.ruilib.ui.UiScreen;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class RUiLibJeiPluginTest {
    @TempDir Path dir;

    @Test
    @SuppressWarnings("unchecked")
    void offersEnabledUncoveredSlotsOfTheActiveTreeAndReportsJeiBounds() throws Exception {
        // The screen is made the client's current screen before the handlers are called, so the
        // handler works on the active tree.
        TestClient client = new TestClient(dir);
        AbsoluteLayout root = new AbsoluteLayout();
        // Three 24x24 slots at x 10, 40 and 70: the second is disabled and the third lies inside
        // the 40x40 button at (65, 5), which spans x 65..104 and y 5..44, so only the slot at x 10
        // is a target.
        root.addAt(new ItemSlot(), new Bounds(10, 10, 24, 24));
        root.addAt(new ItemSlot(), new Bounds(40, 10, 24, 24)).setEnabled(false);
        root.addAt(new ItemSlot(), new Bounds(70, 10, 24, 24));
        root.addAt(new Button(Component.literal("Cover"), () -> {}), new Bounds(65, 5, 40, 40));
        UiScreen screen = new UiScreen(Component.literal("JEI"), root) {
            @Override public Bounds jeiGuiBounds() { return new Bounds(5, 6, 70, 80); }
        };
        client.minecraft.setScreen(screen);
        Recording registration = new Recording();
        new RUiLibJeiPlugin().registerGuiHandlers(registration);
        // The casts are unchecked because the recording stores the handlers with wildcard types.
        IGhostIngredientHandler<UiScreen> ghosts = (IGhostIngredientHandler<UiScreen>) registration.ghosts;
        // The dragged ingredient is a lambda that yields five diamonds.
        ITypedIngredient<ItemStack> dragged = () -> new ItemStack(Items.DIAMOND, 5);

        assertEquals(List.of(10), ghosts.getTargetsTyped(screen, dragged, true).stream().map(t -> t.getArea().getX()).toList());
        // With a modal shown, the slots of the tree under it are no longer offered; only the
        // modal's own slot is a target.
        ItemSlot inModal = new ItemSlot();
        screen.showModal(new Modal(Component.literal("Dialog"), inModal));
        List<IGhostIngredientHandler.Target<ItemStack>> targets = ghosts.getTargetsTyped(screen, dragged, true);
        assertEquals(List.of(inModal.bounds().x()), targets.stream().map(t -> t.getArea().getX()).toList());
        // Five diamonds are accepted but the ghost slot keeps a count of one.
        targets.get(0).accept(new ItemStack(Items.DIAMOND, 5));
        assertEquals("1 Diamond", inModal.itemStack().toString());

        // Left, top, width and height come from the jeiGuiBounds override (5, 6, 70, 80); the
        // screen size is the client's 427x240 GUI.
        IGuiProperties properties = ((Function<UiScreen, IGuiProperties>) registration.properties).apply(screen);
        assertEquals(List.of(5, 6, 70, 80, 427, 240), List.of(properties.guiLeft(), properties.guiTop(),
                properties.guiXSize(), properties.guiYSize(), properties.screenWidth(), properties.screenHeight()));
    }

    /** Keeps what the plug-in registers. */
    private static final class Recording implements IGuiHandlerRegistration {
        /**
         * Each field holds the last handler passed to its method; the screen class argument is not
         * kept.
         */
        Function<?, IGuiProperties> properties;
        IGhostIngredientHandler<?> ghosts;

        @Override
        public <T extends Screen> void addGuiScreenHandler(Class<T> screenClass, Function<T, IGuiProperties> handler) {
            properties = handler;
        }

        @Override
        public <T extends Screen> void addGhostIngredientHandler(Class<T> screenClass, IGhostIngredientHandler<T> handler) {
            ghosts = handler;
        }
    }
}
