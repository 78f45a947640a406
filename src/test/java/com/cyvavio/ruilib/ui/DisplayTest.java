/*
 * Checks the display widgets: labels that cut, wrap or clip their text, info boxes, progress bars,
 * tables, tabs and toasts. The first test opens them in a UiScreen on a TestClient, reads the
 * drawn text with TestFrame.of at a chosen mouse position, and drives clicks through
 * TestClient.click. The other tests lay a single widget out on fixed Bounds and then call its
 * mouse, key and measure methods directly, so the coordinates they use are relative to that
 * layout. Each test builds its own widgets, and nothing is shared between tests except the
 * temporary directory and the Font.
 */
package com.cyvavio.ruilib.ui;

import static com.cyvavio.ruilib.TestClient.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvavio.ruilib.TestClient;
import com.cyvavio.ruilib.TestFrame;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Display components, in a UiScreen on the 427x240 GUI of the headless client (Dark theme). */
class DisplayTest {
    /**
     * JUnit injects a temporary directory here, and each TestClient in this class is built on it.
     */
    @TempDir Path dir;
    private final Font font = new Font();

    /**
     * Wraps a plain string as a literal Component, the type every title, label and toast takes.
     */
    private static Component text(String value) {
        return Component.literal(value);
    }




    @Test
    void screenShowsLabelsTooltipsProgressTablesTabsAndToasts() throws Exception {
        Column root = new Column(4);
        // With one line allowed and the 60 px width set below, the text is cut to "A label...".
        Label cut = root.add(new Label(text("A label much too long")).setOverflow(UiText.Overflow.ELLIPSIS, 1));
        cut.setPreferredSize(60, null);
        // At the 40 px width set below, the text breaks into the four lines described before the
        // first assertion.
        Label wrapped = root.add(new Label(text("one two three four five six")).setOverflow(UiText.Overflow.WRAP, 2));
        wrapped.setPreferredSize(40, null);
        InfoBox info = root.add(new InfoBox(text("Help text")));
        // A value of 50 in the 0..200 range is a quarter of the span, so the bar shows "25%".
        root.add(new ProgressBar(0, 200, 50).setPercentage(true));
        List<String> clicked = new ArrayList<>();
        // The listener records the zero-based row index and the row item, which gives "2 Three"
        // for the third row.
        Table<String> table = root.add(new Table<String>()
                .addColumn(TableColumn.preferred(text("Name"), Alignment.START, Component::literal))
                .setRows(List.of("One", "Two", "Three"))
                .setOnRowClicked((index, row) -> clicked.add(index + " " + row)));
        Tabs tabs = root.add(new Tabs().addTab(text("First"), new Label(text("Page one")))
                .addTab(text("Second"), new Label(text("Page two"))));
        UiScreen screen = new UiScreen(text("Display"), root);
        // Opening the screen on the headless client lays the tree out, so the bounds read below
        // are only valid from this point on.
        new TestClient(dir).minecraft.setScreen(screen);
        // This toast is added after the screen opens and is removed by the click near the top
        // right corner.
        screen.toastHost().success(text("Saved"));

        // The mouse is placed one pixel inside the wrapped label, so its tooltip text is drawn
        // into the recorded frame.
        List<String> shown = TestFrame.of(screen, wrapped.bounds().x() + 1, wrapped.bounds().y() + 1).text;
        // Two of the four wrapped lines fit; the dropped rest makes the full text its tooltip.
        assertTrue(shown.containsAll(List.of("A label...", "one two", "three", "25%", "Name", "Three",
                "First", "Second", "Page one", "one two three four five six")), shown::toString);
        // The unselected tab's page and the wrapped lines that did not fit must stay undrawn.
        assertFalse(shown.contains("four") || shown.contains("Page two"), shown::toString);
        assertTrue(TestFrame.of(screen, info.bounds().x() + 1, info.bounds().y() + 1).text.contains("Help text"));

        // The table's header is 20 px and rows 20 px each; the third row is 40 px below the first.
        click(screen, 20, table.bounds().y() + 65);
        // "First" takes 40 px of the tab strip, "Second" the next 52.
        click(screen, 60, tabs.bounds().y() + 5);
        // Only the table click reaches this listener, and index 2 is the third row.
        assertEquals(List.of("2 Three"), clicked);
        // x 60 falls in the second tab's 40..92 span of the strip.
        assertEquals(1, tabs.selectedIndex());

        // The toast, 96 x 20 px, sits 16 px in from the top right corner; a click dismisses it.
        click(screen, 400, 25);
        // After the toast is dismissed, the frame shows the second tab's page in place of the
        // first.
        List<String> after = TestFrame.of(screen, 0, 0).text;
        assertTrue(after.contains("Page two") && !after.contains("Page one"), after::toString);
        // The host reports zero toasts only after this pause and one more rendered frame.
        Thread.sleep(200);
        TestFrame.of(screen, 0, 0);
        assertEquals(0, screen.toastHost().size());
    }

    @Test
    void labelsMeasureTheirLinesAndProgressBarsClampToTheirRange() {
        Label label = new Label(text("one two three four five six")).setOverflow(UiText.Overflow.WRAP, 3);
        // Three wrapped lines at 9 px each give a height of 27 in the 40 px width.
        assertEquals(new UiSize(40, 27), label.measure(font, UiTheme.DARK, 40, 100));
        // In CLIP mode only one 9 px line is measured, even though three lines are allowed.
        assertEquals(new UiSize(40, 9), label.setOverflow(UiText.Overflow.CLIP, 3).measure(font, UiTheme.DARK, 40, 100));
        assertThrows(IllegalArgumentException.class, () -> label.setOverflow(UiText.Overflow.WRAP, 0));

        // 250 lies above the 0..200 range, so progress reads 1.0.
        ProgressBar bar = new ProgressBar(0, 200, 250);
        assertEquals(1.0, bar.progress());
        // Narrowing the range to 0..50 pulls the value 80 down to 50.
        bar.setValue(80).setRange(0, 50);
        assertEquals(50, bar.value());
        // With the empty 5..5 range the value 80 is kept as given and progress reads 0.0.
        bar.setRange(5, 5).setValue(80);
        assertEquals(80, bar.value());
        assertEquals(0.0, bar.progress());
        assertThrows(IllegalArgumentException.class, () -> bar.setValue(Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> bar.setBarHeight(0));
    }

    @Test
    void tablesScrollByRowsAndKeepOnlySelectionsThatStillExist() {
        Table<String> table = new Table<String>()
                .addColumn(TableColumn.preferred(text("Name"), Alignment.START, Component::literal))
                .setRows(List.of("1", "2", "3", "4", "5", "6"));
        // These bounds leave a 50 px row viewport below the 20 px header.
        table.layout(font, UiTheme.DARK, new Bounds(0, 0, 100, 70));
        // 6 rows of 20 px under the 20 px header: 120 px in a 50 px viewport.
        assertTrue(table.mouseScrolled(10, 30, 0, -1));
        assertEquals(20, table.scrollOffset());
        // A large scroll stops at 70, which is the 120 px of rows minus the 50 px viewport.
        table.mouseScrolled(10, 30, 0, -100);
        assertEquals(70, table.scrollOffset());
        // y 10 is inside the header, so the click is not consumed.
        assertFalse(table.mouseClicked(10, 10, 0));
        assertTrue(table.mouseClicked(10, 45, 0));
        assertEquals("2", table.selectedRow());
        // The selected index 1 still exists among two rows, so it is kept, while the scroll offset
        // goes back to 0.
        table.setRows(List.of("a", "b"));
        assertEquals(1, table.selectedIndex());
        assertEquals(0, table.scrollOffset());
        assertTrue(table.mouseClicked(10, 65, 0)); // below the last row: consumed, selection kept
        assertEquals("b", table.selectedRow());
        // With one row, index 1 no longer exists and the selection is cleared.
        table.setRows(List.of("x"));
        assertNull(table.selectedRow());
        assertThrows(IllegalArgumentException.class, () -> TableColumn.fixed(text("W"), 0, Alignment.START, Component::literal));
    }

    @Test
    void sideTabsStackIconsOnARailAndFollowVerticalArrows() {
        Label first = new Label(text("One"));
        Label second = new Label(text("Two"));
        List<Integer> selections = new ArrayList<>();
        Tabs tabs = new Tabs().setPlacement(Tabs.Placement.LEFT).addTab(text("One"), first)
                .addTab(text("Two"), UiIcons.PLAY, second).addTab(text("Zed"), new Label(text("Zed")));
        tabs.setOnSelectionChanged(selections::add);
        // Only the selected first page gets real bounds; the rail takes 28 px on the left, so 10 +
        // 28 = 38 and 200 - 28 = 172.
        tabs.layout(font, UiTheme.DARK, new Bounds(10, 10, 200, 100));
        assertEquals(new Bounds(38, 10, 172, 100), first.bounds());
        assertEquals(Bounds.EMPTY, second.bounds());
        // The rail shows icons: the given one, else the title's initial.
        TestFrame recorder = new TestFrame();
        tabs.render(new UiContext(recorder, font, UiTheme.DARK, 0, 0, 427, 240));
        // The selected page draws "One", the first and third tabs draw their initials, and the
        // second tab's icon adds no text.
        assertEquals(List.of("One", "O", "Z"), recorder.text);
        // Unselected side tabs are 24 px wide, right-aligned on the 28 px rail, 26 px apart.
        assertEquals("Two", tabs.tooltipAt(14, 36).lines().get(0).getString());
        assertNull(tabs.tooltipAt(13, 36));
        // y 67 lies in the third tab, two 26 px steps below the top at 10.
        assertTrue(tabs.mouseClicked(20, 67, 0));
        tabs.keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0); // Left is for the top strip
        tabs.keyPressed(GLFW.GLFW_KEY_DOWN, 0, 0); // Down wraps to the first tab
        tabs.keyPressed(GLFW.GLFW_KEY_UP, 0, 0);
        // The third tab is already selected after Up wraps to it, so this call adds no fourth
        // entry.
        tabs.select(2);
        assertEquals(List.of(2, 0, 2), selections);
        // On the right, the rail moves to the far side and the selected third page starts at x 10.
        tabs.setPlacement(Tabs.Placement.RIGHT);
        assertEquals(new Bounds(10, 10, 172, 100), tabs.children().get(2).bounds());
        assertThrows(IndexOutOfBoundsException.class, () -> tabs.select(3));

        Tabs centred = new Tabs().setTabAlignment(Alignment.CENTER).addTab(text("First"), new Label(text("1")))
                .addTab(text("Second"), new Label(text("2")));
        centred.layout(font, UiTheme.DARK, new Bounds(0, 0, 200, 50));
        // Tabs of 40 and 52 px centred in 200: the strip starts at x 54.
        assertTrue(centred.mouseClicked(50, 5, 0));
        assertEquals(0, centred.selectedIndex());
        // The first tab covers 54..94, so x 100 falls in the second tab, 94..146.
        centred.mouseClicked(100, 5, 0);
        assertEquals(1, centred.selectedIndex());
    }

    @Test
    void toastHostsKeepTheFourNewestAndHideThoseThatDoNotFit() throws Exception {
        ToastHost host = new ToastHost();
        host.layout(font, UiTheme.DARK, new Bounds(0, 0, 200, 240));
        // Adding a fifth toast drops the oldest, "Toast 1".
        for (int i = 1; i <= 5; i++) host.info(text("Toast " + i));
        assertEquals(4, host.size());
        UiContext context = new UiContext(new TestFrame(), font, UiTheme.DARK, 0, 0, 200, 240);
        host.render(context);
        Thread.sleep(200);
        TestFrame recorder = new TestFrame();
        host.render(new UiContext(recorder, font, UiTheme.DARK, 0, 0, 200, 240));
        // Toasts are drawn newest first.
        assertEquals(List.of("Toast 5", "Toast 4", "Toast 3", "Toast 2"), recorder.text);

        // 60 px leave room between the 16 px margins for one 20 px toast only.
        host.layout(font, UiTheme.DARK, new Bounds(0, 0, 200, 60));
        // This click lands in the only toast that fits (y 16..36) and dismisses it; the second
        // click at the same point is not consumed.
        assertTrue(host.mouseClicked(150, 20, 0));
        assertFalse(host.mouseClicked(150, 20, 0));
        // y 45 lies below that toast's 36 px bottom edge.
        assertFalse(host.mouseClicked(150, 45, 0));
        // A third argument of 0 is rejected.
        assertThrows(IllegalArgumentException.class, () -> new Toast(text("Late"), Toast.Level.INFO, 0));
    }
}
