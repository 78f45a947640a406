/*
 * Compares the Dark, Light and Workshop themes. The same widgets measure differently under
 * Workshop, and each theme paints enabled and disabled buttons from its own palette. Workshop's
 * bevels, title plate and toast text are checked on the rendered frame. The theme loop leaves the
 * Workshop screen open, and the later bevel, toast and modal checks rely on that.
 */
package com.cyvavio.ruilib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.ruilib.TestClient;
import com.cyvavio.ruilib.TestFrame;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

class ThemesTest {
    @TempDir Path dir;

    @Test
    void workshopMeasuresAndPaintsItsPixelArtWhereDarkAndLightUseThePalette() throws Exception {
        TestClient client = new TestClient(dir);
        Font font = client.minecraft.font;
        List<UiTheme> themes = List.of(UiTheme.DARK, UiTheme.LIGHT, UiTheme.WORKSHOP);
        Button go = new Button(Component.literal("Go"), () -> {});
        InventoryGrid inventory = InventoryGrid.playerInventory();
        // Dark and Light share sizes, while Workshop makes the button 20x20 and the inventory 18
        // px wider and 8 px taller.
        assertEquals(List.of(new UiSize(64, 20), new UiSize(64, 20), new UiSize(20, 20)),
                themes.stream().map(theme -> go.measure(font, theme, 427, 240)).toList());
        assertEquals(List.of(new UiSize(178, 83), new UiSize(178, 83), new UiSize(196, 91)),
                themes.stream().map(theme -> inventory.measure(font, theme, 427, 240)).toList());

        UiScreen screen = null;
        for (UiTheme theme : themes) {
            AbsoluteLayout root = new AbsoluteLayout();
            root.addAt(new Button(Component.literal("Go"), () -> {}), new Bounds(10, 10, 60, 20));
            root.addAt(new Button(Component.literal("Off"), () -> {}), new Bounds(80, 10, 60, 20)).setEnabled(false);
            screen = new UiScreen(Component.literal("Themed"), root, theme);
            client.minecraft.setScreen(screen);
            TestFrame frame = TestFrame.of(screen, 0, 0);
            // Each theme paints the enabled button at (13, 20) in its button colour and the
            // disabled one at (83, 20) in its disabled colour.
            assertEquals(List.of(theme.palette().button(), theme.palette().disabled()), List.of(frame.at(13, 20), frame.at(83, 20)));
        }
        // Workshop: a raised bevel, lit top-left; held, it is inset with the focus ring 2 px in.
        TestFrame raised = TestFrame.of(screen, 0, 0);
        assertEquals(List.of(WorkshopSkin.EDGE_LIGHT, WorkshopSkin.EDGE_DARK, WorkshopSkin.EDGE_LIGHT, WorkshopSkin.EDGE_DARK),
                List.of(raised.at(11, 11), raised.at(68, 28), raised.at(81, 11), raised.at(138, 28)));
        // Pressing Go holds it, which swaps the corner colours and focuses it.
        screen.mouseClicked(30, 20, 0);
        TestFrame held = TestFrame.of(screen, 0, 0);
        assertEquals(List.of(WorkshopSkin.INSET_DARK, WorkshopSkin.INSET_LIGHT, UiTheme.WORKSHOP.palette().focus()),
                List.of(held.at(11, 11), held.at(68, 28), held.at(12, 20)));
        screen.mouseReleased(30, 20, 0);
        // Under Workshop the rendered toast text reads INFO: Saved.
        screen.toastHost().info(Component.literal("Saved"));
        assertTrue(TestFrame.of(screen, 0, 0).text.contains("INFO: Saved"));
        screen.showModal(new Modal(Component.literal("Dialog"), new Label(Component.literal("Body"))));
        assertEquals(WorkshopSkin.TITLE, TestFrame.of(screen, 0, 0).at(100, 57)); // the title plate
    }
}
