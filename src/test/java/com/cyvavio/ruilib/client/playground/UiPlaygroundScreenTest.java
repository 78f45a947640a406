/*
 * Drives UiPlaygroundScreen through raw mouse and key calls at fixed GUI coordinates, then checks
 * the canvas, the inspector, preview mode, layout files and the toolbar. open() has to run first
 * in every test because it creates the client and screen that the helpers use. The helpers turn
 * palette rows, drags and inspector fields into screen calls, so every coordinate depends on the
 * layout given in the class comment. The @AfterEach resets the global theme that the toolbar test
 * changes.
 */
package com.cyvavio.ruilib.client.playground;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvavio.ruilib.TestClient;
import com.cyvavio.ruilib.TestFrame;
import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.Button;
import com.cyvavio.ruilib.ui.Divider;
import com.cyvavio.ruilib.ui.ItemPreview;
import com.cyvavio.ruilib.ui.Panel;
import com.cyvavio.ruilib.ui.ProgressBar;
import com.cyvavio.ruilib.ui.Row;
import com.cyvavio.ruilib.ui.UiComponent;
import com.cyvavio.ruilib.ui.UiContainer;
import com.cyvavio.ruilib.ui.UiTheme;
import com.cyvavio.ruilib.ui.UiThemes;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/**
 * Drives the playground on the 427x240 GUI of the headless client. Canvas x 84..293, y 36..224;
 * palette rows every 20 px from y 58; inspector fields from x 314; toolbar buttons 39 wide from
 * x 87 at y 5.
 */
class UiPlaygroundScreenTest {
    @TempDir Path gameDir;
    /**
     * Set by open(); every helper reads these, so each test calls open() before anything else.
     */
    private TestClient client;
    private UiPlaygroundScreen screen;

    /**
     * UiThemes keeps a global theme that outlives a single test, so the theme switching done in
     * one test is undone before the next.
     */
    @AfterEach
    void resetTheme() {
        UiThemes.resetGlobalTheme();
    }

    private void open() throws Exception {
        client = new TestClient(gameDir);
        screen = new UiPlaygroundScreen();
        client.minecraft.setScreen(screen);
    }

    /**
     * The release is skipped when the press has closed the screen, as the Close button does.
     */
    private void click(double x, double y) {
        client.minecraft.screen.mouseClicked(x, y, 0);
        if (client.minecraft.screen != null) client.minecraft.screen.mouseReleased(x, y, 0);
    }

    /**
     * Press, four mouseDragged calls at 1/4 to 4/4 of the way, each with a quarter of the total as
     * delta, then release; from (30, 66) to (110, 60) the drag points have x 50, 70, 90 and 110.
     */
    private void drag(double x0, double y0, double x1, double y1, int button) {
        screen.mouseClicked(x0, y0, button);
        for (int step = 1; step <= 4; step++) {
            screen.mouseDragged(x0 + (x1 - x0) * step / 4, y0 + (y1 - y0) * step / 4, button, (x1 - x0) / 4, (y1 - y0) / 4);
        }
        screen.mouseReleased(x1, y1, button);
    }

    /** Drags the palette entry in visible row {@code row} to the canvas point. */
    private void dropFromPalette(int row, double x, double y) {
        // Row 0 of the palette is centered at y 66 and rows are 20 px apart; x 30 falls inside the
        // palette column.
        drag(30, 66 + row * 20, x, y, 0);
    }

    /**
     * Each scroll step of -1 at (30, 100) moves the palette down by one row, which the callers'
     * row counts rely on.
     */
    private void scrollPalette(int rows) {
        for (int i = 0; i < rows; i++) screen.mouseScrolled(30, 100, 0, -1);
    }

    private void key(int key, int modifiers) {
        client.minecraft.screen.keyPressed(key, 0, modifiers);
    }

    /** Clicks an inspector or toolbar field, empties it with Backspace and types the text. */
    private void fill(double x, double y, String text) {
        click(x, y);
        // End followed by repeated Backspace empties the field whatever its length; the focused
        // element must be the EditBox the click focused, or the cast fails.
        key(GLFW.GLFW_KEY_END, 0);
        while (!((EditBox) screen.getFocused()).getValue().isEmpty()) key(GLFW.GLFW_KEY_BACKSPACE, 0);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    private List<UiComponent> canvas() {
        return ((UiContainer) screen.root()).children();
    }

    /** The selection handle is drawn over the selected component's bottom-right corner. */
    private boolean selectionHandleOn(UiComponent component) {
        Bounds bounds = component.bounds();
        // The pixel one GUI pixel past the bottom-right corner, read at window scale 2, must have
        // the theme's focus colour; any other colour there means the handle is not on this
        // component.
        return TestFrame.of(screen, 0, 0).image.getRGB((bounds.right() + 1) * 2, (bounds.bottom() + 1) * 2) == screen.theme().palette().focus();
    }

    /**
     * Expected bounds after a move (dw and dh 0) or after a resize.
     */
    private static Bounds moved(Bounds bounds, int dx, int dy, int dw, int dh) {
        return new Bounds(bounds.x() + dx, bounds.y() + dy, bounds.width() + dw, bounds.height() + dh);
    }

    @Test
    void composesByDraggingFromThePaletteAndOnTheCanvas() throws Exception {
        open();
        click(30, 66); // collapses Basic, so Layout is the 12th row
        scrollPalette(11); // Layout, panel, card, divider
        // The Panel dropped at (110, 60) becomes canvas child 0; the Divider dropped at (150, 100)
        // lands inside the panel's content and becomes the selection.
        dropFromPalette(1, 110, 60);
        assertInstanceOf(Panel.class, canvas().get(0));
        dropFromPalette(3, 150, 100);
        Divider divider = assertInstanceOf(Divider.class, inPanel().get(0));
        assertTrue(selectionHandleOn(divider));

        // Clicking the panel body selects it; dragging from there moves it by the pointer delta
        // (30, 10) and keeps its size.
        click(200, 120);
        assertTrue(selectionHandleOn(canvas().get(0)));
        Bounds before = canvas().get(0).bounds();
        drag(200, 120, 230, 130, 0);
        assertEquals(moved(before, 30, 10, 0, 0), canvas().get(0).bounds());
        // The press at (274, 146) hits the moved panel's resize handle, so the (10, 5) delta grows
        // width and height while x and y stay.
        drag(274, 146, 284, 151, 0);
        assertEquals(moved(before, 30, 10, 10, 5), canvas().get(0).bounds());

        // Dragging the divider out of the panel to (150, 200) moves it to the canvas as child 1
        // and leaves the panel empty.
        Bounds line = inPanel().get(0).bounds();
        drag(line.x() + 10, line.y(), 150, 200, 0);
        assertTrue(inPanel().isEmpty());
        assertInstanceOf(Divider.class, canvas().get(1));
    }

    private List<UiComponent> inPanel() {
        return ((UiContainer) ((Panel) canvas().get(0)).contentComponent()).children();
    }

    @Test
    void inspectorEditsTheSelectedComponent() throws Exception {
        open();
        scrollPalette(19); // panel, card, divider, row
        dropFromPalette(0, 110, 60);
        dropFromPalette(3, 110, 150);
        assertInstanceOf(Row.class, canvas().get(1));
        // Clicks the Row's H and V alignment buttons in the inspector; each click on the V button
        // steps it on, and two clicks reach V:C.
        click(340, 179);
        assertEquals("H:C", screen.getFocused().getMessage().getString());
        click(395, 179);
        click(395, 179);
        assertEquals("V:C", screen.getFocused().getMessage().getString());
        click(367, 211); // Remove
        assertEquals(1, canvas().size());

        scrollPalette(16); // itempreview
        dropFromPalette(0, 150, 170);
        fill(330, 156, "4x"); // Width
        click(330, 211); // Apply
        // Apply with "4x" fails: the status carries the invalid-value text and the width keeps its
        // earlier 64.
        assertTrue(screen.loadStatus().startsWith("Valor inválido: "));
        assertEquals(64, canvas().get(1).bounds().width());
        fill(330, 156, "40");
        click(330, 211);
        assertEquals(40, canvas().get(1).bounds().width());
        fill(330, 92, "minecraft:foo"); // Item ID
        click(330, 211);
        // An unknown item id fails the whole Apply: the status names the id, the width set before
        // stays 40 and the preview still shows a diamond.
        assertEquals("Valor inválido: Unknown item ID: minecraft:foo", screen.loadStatus());
        ItemPreview preview = (ItemPreview) canvas().get(1);
        assertEquals(40, preview.bounds().width());
        assertSame(Items.DIAMOND, preview.itemTooltipAt(preview.bounds().x() + 1, preview.bounds().y() + 1).getItem());
        click(360, 179); // Enabled
        assertFalse(canvas().get(1).isEnabled());
        // Delete removes the selected preview, and only the panel is left.
        key(GLFW.GLFW_KEY_DELETE, 0);
        assertEquals(1, canvas().size());

        // The panel is selected again and its padding is recorded as content x minus panel x, so
        // the style edit can be checked as padding + 1.
        click(150, 100);
        Panel panel = (Panel) canvas().get(0);
        int padding = panel.contentComponent().bounds().x() - panel.bounds().x();
        click(404, 211); // Style
        key(GLFW.GLFW_KEY_TAB, 0); // Tab to Padding
        key(GLFW.GLFW_KEY_RIGHT, 0); // one more
        key(GLFW.GLFW_KEY_TAB, 0); // Tab to "Apply style"
        // Applying a style builds a new Panel in place: the same index then holds a different
        // instance whose padding is one larger.
        key(GLFW.GLFW_KEY_ENTER, 0);
        Panel rebuilt = (Panel) canvas().get(0);
        assertNotSame(panel, rebuilt);
        assertEquals(padding + 1, rebuilt.contentComponent().bounds().x() - rebuilt.bounds().x());
    }

    @Test
    void previewRunsTheComponents() throws Exception {
        open();
        dropFromPalette(2, 110, 60); // button
        dropFromPalette(2, 110, 100);
        scrollPalette(39); // progressbar
        dropFromPalette(0, 110, 140);
        click(232, 15); // Preview
        // In preview the root covers the full area below the toolbar, (8, 36, 411, 188), in place
        // of the edit canvas that starts at x 84.
        assertEquals(new Bounds(8, 36, 411, 188), screen.root().bounds());
        UiComponent first = canvas().get(0);
        UiComponent second = canvas().get(1);
        key(GLFW.GLFW_KEY_TAB, GLFW.GLFW_MOD_SHIFT); // Shift+Tab from nothing: the last
        assertTrue(second.isFocused());
        key(GLFW.GLFW_KEY_TAB, 0); // Tab wraps to the first
        assertTrue(first.isFocused() && !second.isFocused());
        key(GLFW.GLFW_KEY_ENTER, 0);
        assertEquals("Ação acionada (1): Button", screen.loadStatus());
        // A mouse click on a button runs its action just as Enter did, so the counter in the
        // status reaches 2.
        click(60, 99);
        assertEquals("Ação acionada (2): Button", screen.loadStatus());
        // Twelve screen ticks bring the ProgressBar to 20.
        for (int i = 0; i < 12; i++) screen.tick();
        assertEquals(20, ((ProgressBar) canvas().get(2)).value(), 1e-9);
        Bounds before = first.bounds();
        // A drag with mouse button 2 (middle in GLFW) moves the first component by the drag delta
        // (20, 10).
        drag(300, 200, 320, 210, 2);
        assertEquals(moved(before, 20, 10, 0, 0), first.bounds());
        click(232, 15); // Edit
        // Leaving preview puts the edit canvas back at x 84.
        assertEquals(84, screen.root().bounds().x());
    }

    @Test
    void savesAndLoadsLayouts() throws Exception {
        open();
        // Layouts are stored under config/r_ui_lib/ui-playground in the game directory; the name
        // typed in the toolbar field becomes both the file name and the content of
        // last-layout.txt.
        Path directory = gameDir.resolve("config/r_ui_lib/ui-playground");
        fill(40, 15, "first");
        dropFromPalette(2, 110, 60); // button
        click(148, 15); // Save
        assertEquals("first", Files.readString(directory.resolve("last-layout.txt")));
        assertTrue(Files.exists(directory.resolve("first.json")));
        // A name made of a single space cannot be saved, and the status starts with "Falha ao
        // salvar: ".
        fill(40, 15, " ");
        click(148, 15);
        assertTrue(screen.loadStatus().startsWith("Falha ao salvar: "));
        // A document with version 2 is written by hand so that loading it fails.
        Files.writeString(directory.resolve("bad.json"), "{\"version\": 2}");
        click(106, 15); // New
        assertTrue(canvas().isEmpty());

        click(190, 15); // Load: seven built-ins, bad, first
        assertInstanceOf(UiPlaygroundLoadScreen.class, client.minecraft.screen);
        // Three scrolls move the list down three rows; rows are 22 px apart from y 46, and 46 + 4
        // * 22 + 5 = 139 lands inside the fifth visible row.
        for (int i = 0; i < 3; i++) client.minecraft.screen.mouseScrolled(200, 100, 0, -1);
        click(200, 46 + 4 * 22 + 5); // row 4 after scrolling 3: bad
        click(163, 222); // Load
        // A failed load keeps the load screen open and puts the error into the playground's
        // status.
        assertInstanceOf(UiPlaygroundLoadScreen.class, client.minecraft.screen);
        assertEquals("Falha ao carregar: Unsupported playground document version: 2", screen.loadStatus());
        key(GLFW.GLFW_KEY_DOWN, 0); // Down: first
        key(GLFW.GLFW_KEY_ENTER, 0);
        // Enter loads the selected entry and returns to the same playground instance.
        assertSame(screen, client.minecraft.screen);
        assertInstanceOf(Button.class, canvas().get(0));

        click(190, 15);
        // Escape and Cancel both return to the playground without loading anything.
        key(GLFW.GLFW_KEY_ESCAPE, 0);
        assertSame(screen, client.minecraft.screen);
        click(190, 15);
        click(259, 222); // Cancel
        assertSame(screen, client.minecraft.screen);

        // A fresh UiPlaygroundScreen shows the saved Button again, so the layout outlives the
        // screen instance.
        screen = new UiPlaygroundScreen();
        client.minecraft.setScreen(screen);
        assertInstanceOf(Button.class, canvas().get(0));
    }

    @Test
    void toolbarShowsToastDialogAndThemes() throws Exception {
        open();
        dropFromPalette(2, 110, 60); // a focusable button on the canvas
        click(274, 15); // Toast
        assertEquals(1, screen.toastHost().size());
        for (int i = 0; i < 80; i++) screen.tick(); // runs out, so it no longer covers the toolbar
        click(316, 15); // Dialog
        List<UiComponent> inDialog = new ArrayList<>();
        // The dialog's focusable components are collected first; two Tabs land on the first of
        // them while the canvas button behind the dialog stays unfocused.
        screen.modal().visitFocusable(inDialog::add);
        key(GLFW.GLFW_KEY_TAB, 0);
        key(GLFW.GLFW_KEY_TAB, 0);
        assertTrue(inDialog.get(0).isFocused());
        assertFalse(canvas().get(0).isFocused());
        // A click at (5, 235) dismisses the dialog.
        click(5, 235);
        assertNull(screen.modal());

        // Each round picks a button by its index in the theme dialog's focus order: index 1 gives
        // LIGHT, 2 gives WORKSHOP and 0 gives DARK, so the loop ends on DARK again.
        UiTheme[] themes = {UiTheme.LIGHT, UiTheme.WORKSHOP, UiTheme.DARK};
        int[] choice = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            // Frames are rendered past the theme transition before each Theme click, so the click
            // meets the state a finished transition leaves.
            TestFrame.settled(screen, 0, 0);
            click(358, 15); // Theme
            List<UiComponent> buttons = new ArrayList<>();
            screen.modal().visitFocusable(buttons::add);
            Bounds bounds = buttons.get(choice[i]).bounds();
            click(bounds.x() + 2, bounds.y() + 2);
            assertSame(themes[i], UiThemes.globalTheme());
        }
        TestFrame.settled(screen, 0, 0);
        click(400, 15); // Close
        assertNull(client.minecraft.screen);
    }
}
