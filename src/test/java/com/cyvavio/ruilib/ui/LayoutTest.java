/*
 * Tests the layout containers in two ways: inside a UiScreen on the headless client, and by
 * calling measure and layout directly with a bare Font and the Dark theme. Each test builds a
 * small tree and lays it out in fixed Bounds. It then asserts the exact rectangles the children
 * get, and how gaps, alignment and leftover space are shared. The screen-level tests also check
 * how scrolling, clipping and selection react to clicks, wheel notches, drags and keys. The
 * expected numbers follow from preferred sizes, gaps and paddings, so one changed theme metric
 * moves many assertions.
 */
package com.cyvavio.ruilib.ui;

import static com.cyvavio.ruilib.TestClient.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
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

/** Layout containers, in a UiScreen on the 427x240 GUI of the headless client (Dark theme). */
class LayoutTest {
    /**
     * Each TestClient in this class is created over this per-test directory.
     */
    @TempDir Path dir;
    /**
     * A standalone Font for the tests that call measure and layout directly, without a TestClient.
     */
    private final Font font = new Font();

    private static Component text(String value) {
        return Component.literal(value);
    }



    /**
     * Widths of the children in insertion order; they only mean something after layout has set the
     * bounds.
     */
    private static List<Integer> widths(UiContainer container) {
        return container.children().stream().map(child -> child.bounds().width()).toList();
    }

    @Test
    void screenPlacesRowsAndGridsScrollsAViewAndSelectsACard() throws Exception {
        // Gap 4, main axis START, cross axis CENTER; the height is fixed at 30 and the width is
        // left null for the column to decide.
        Row bar = new Row(4, Alignment.START, Alignment.CENTER);
        bar.setPreferredSize(null, 30);
        Button left = bar.add(new Button(text("Left"), () -> { }));
        // The flex spacer takes 427 - 2 * 64 - 2 * 4 = 291 px, so Right starts at 64 + 4 + 291 + 4
        // = 363.
        bar.add(Spacer.flex());
        Button right = bar.add(new Button(text("Right"), () -> { }));
        Grid grid = new Grid(3, 2);
        for (int i = 0; i < 5; i++) grid.add(new Label(text("Cell " + i)));
        // No gap and a 40 px viewport over six 20 px buttons: 120 px of content and a maximum
        // offset of 80.
        ScrollView list = new ScrollView(0);
        list.setPreferredSize(null, 40);
        // One-element arrays let the lambdas record which item was pressed and how often the card
        // was selected.
        int[] clicked = {-1};
        for (int i = 0; i < 6; i++) {
            int index = i;
            list.add(new Button(text("Item " + i), () -> clicked[0] = index));
        }
        int[] selections = {0};
        SelectableCard card = new SelectableCard(new Label(text("Card")), false, () -> selections[0]++);
        // With 8 px gaps the bar is at y 0 and the grid at 38; two 9 px label rows plus a 2 px gap
        // end the grid at 58, which puts the list at 66.
        Column root = new Column(8);
        root.add(bar);
        root.add(grid);
        root.add(list);
        root.add(card);
        UiScreen screen = new UiScreen(text("Layout"), root);
        // Setting the screen lays the root out over the whole 427x240 GUI.
        new TestClient(dir).minecraft.setScreen(screen);

        // Buttons are 64x20, centred in the 30 px row; the spacer takes the rest of the 427 px.
        assertEquals(new Bounds(0, 5, 64, 20), left.bounds());
        assertEquals(new Bounds(363, 5, 64, 20), right.bounds());
        // Cells are (427 - 2 * 2) / 3 = 141 wide; the fifth is in row 1, column 1, below 9 px labels.
        assertEquals(new Bounds(143, 49, 141, 9), grid.children().get(4).bounds());

        // The list starts at y 66 and shows 40 of its 120 px; a notch scrolls the large gap, 16.
        screen.mouseScrolled(100, 80, 0, -1);
        assertEquals(16, list.scrollOffset());
        TestFrame.of(screen, 0, 0);
        click(screen, 100, 70); // content y 70 - 66 + 16 = 20: the second item
        assertEquals(1, clicked[0]);
        // A large notch count clamps to the maximum 120 - 40 = 80, and the opposite count clamps
        // back to 0.
        screen.mouseScrolled(100, 80, 0, -100);
        assertEquals(80, list.scrollOffset());
        screen.mouseScrolled(100, 80, 0, 100);
        assertEquals(0, list.scrollOffset());

        // The click selects and focuses the card, and Enter selects it a second time.
        click(screen, card.bounds().centerX(), card.bounds().centerY());
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertEquals(2, selections[0]);
        assertTrue(card.isFocused());
    }

    @Test
    void rowsAndColumnsGiveLeftoverToSpacersAndAlignTheRest() {
        Row spacers = new Row(0);
        for (int i = 0; i < 3; i++) spacers.add(Spacer.flex());
        // Three flex spacers share 10 px: 3 each, with the 1 px remainder going to the first, so
        // the third starts at 4 + 3 = 7.
        spacers.layout(font, UiTheme.DARK, new Bounds(0, 0, 10, 5));
        assertEquals(List.of(4, 3, 3), widths(spacers));
        assertEquals(7, spacers.children().get(2).bounds().x());

        Row end = new Row(4, Alignment.END, Alignment.STRETCH);
        Spacer first = end.add(Spacer.fixed(30, 10));
        Spacer fixedHeight = end.add(Spacer.fixed(30, 10));
        fixedHeight.setPreferredSize(null, 12);
        // END packs 30 + 4 + 30 = 64 px against the right edge, starting at 100 - 64 = 36; STRETCH
        // fills the 20 px height except where a preferred height of 12 is set.
        end.layout(font, UiTheme.DARK, new Bounds(0, 0, 100, 20));
        assertEquals(new Bounds(36, 0, 30, 20), first.bounds());
        assertEquals(new Bounds(70, 0, 30, 12), fixedHeight.bounds());
        // A later child is offered only what earlier ones left.
        Row overflow = new Row(0);
        overflow.add(Spacer.fixed(40, 5));
        overflow.add(Spacer.fixed(40, 5));
        // The first spacer keeps its full 40 px and the second gets only the 10 px that remain.
        overflow.layout(font, UiTheme.DARK, new Bounds(0, 0, 50, 5));
        assertEquals(List.of(40, 10), widths(overflow));

        Column column = new Column(4, Alignment.END, Alignment.CENTER);
        Spacer top = column.add(Spacer.fixed(20, 10));
        column.add(Spacer.fixed(10, 20));
        // End-aligned heights of 10 + 4 + 20 = 34 give y 100 - 34 = 66, and the 20 px wide spacer
        // is centred at (50 - 20) / 2 = 15.
        column.layout(font, UiTheme.DARK, new Bounds(0, 0, 50, 100));
        assertEquals(new Bounds(15, 66, 20, 10), top.bounds());
        Column filled = new Column(0);
        filled.add(Spacer.fixed(10));
        Spacer gap = filled.add(Spacer.flex());
        Spacer last = filled.add(Spacer.fixed(10));
        // With the default alignments each child spans the 50 px width, and the flex spacer gets
        // the 100 - 10 - 10 = 80 px between the fixed ones.
        filled.layout(font, UiTheme.DARK, new Bounds(0, 0, 50, 100));
        assertEquals(new Bounds(0, 10, 50, 80), gap.bounds());
        assertEquals(new Bounds(0, 90, 50, 10), last.bounds());

        // A negative gap is rejected, as is adding a container to itself or adding a child it
        // already holds.
        assertThrows(IllegalArgumentException.class, () -> new Row(-1));
        assertThrows(IllegalArgumentException.class, () -> new Column(-1));
        assertThrows(IllegalArgumentException.class, () -> filled.add(filled));
        assertThrows(IllegalArgumentException.class, () -> filled.add(gap));
    }

    @Test
    void gridsStacksAndAbsoluteLayoutsPlaceEachChild() {
        Grid grid = new Grid(2, 3);
        grid.add(Spacer.fixed(5, 10));
        Spacer tall = grid.add(Spacer.fixed(5, 20));
        Spacer below = grid.add(Spacer.fixed(5, 7));
        // Two columns with a 3 px gap give a width of 5 + 3 + 5 = 13; each row is as tall as its
        // tallest cell, 20 and 7, so the height is 20 + 3 + 7 = 30.
        assertEquals(new UiSize(13, 30), grid.measure(font, UiTheme.DARK, 100, 100));
        // At 50 px each column is (50 - 3) / 2 = 23 wide, rounded down; cells keep their own
        // heights, and the second row starts at 20 + 3 = 23.
        grid.layout(font, UiTheme.DARK, new Bounds(0, 0, 50, 100));
        assertEquals(new Bounds(26, 0, 23, 20), tall.bounds());
        assertEquals(new Bounds(0, 23, 23, 7), below.bounds());
        assertThrows(IllegalArgumentException.class, () -> new Grid(0));

        Stack stack = new Stack(Alignment.CENTER, Alignment.END);
        Spacer small = stack.add(Spacer.fixed(10, 6));
        // Placement is measured from the stack's origin: x = 10 + (100 - 10) / 2 = 55 and y = 10 +
        // 50 - 6 = 54.
        stack.layout(font, UiTheme.DARK, new Bounds(10, 10, 100, 50));
        assertEquals(new Bounds(55, 54, 10, 6), small.bounds());

        AbsoluteLayout absolute = new AbsoluteLayout();
        Spacer placed = absolute.addAt(Spacer.fixed(1), new Bounds(10, 5, 30, 20));
        // Placements are offsets from the layout's own position, so (10, 5) inside bounds at (100,
        // 40) becomes (110, 45).
        absolute.layout(font, UiTheme.DARK, new Bounds(100, 40, 50, 50));
        assertEquals(new Bounds(110, 45, 30, 20), placed.bounds());
        // Children can only be added through addAt with a placement, and setPlacement rejects a
        // component the layout does not hold.
        assertThrows(UnsupportedOperationException.class, () -> absolute.add(Spacer.fixed(1)));
        assertThrows(IllegalArgumentException.class, () -> absolute.setPlacement(small, Bounds.EMPTY));
    }

    @Test
    void clipStacksClipWhatTheirChildrenDraw() throws Exception {
        AbsoluteLayout inside = new AbsoluteLayout();
        // The 60x60 panel overflows the 20x20 clip placed at (10, 10), so without clipping it
        // would show between x 30 and 70.
        inside.addAt(new Panel(Spacer.fixed(1)).setSurface(SurfaceVariant.PLAIN), new Bounds(0, 0, 60, 60));
        ClipStack clip = new ClipStack();
        clip.add(inside);
        AbsoluteLayout root = new AbsoluteLayout();
        root.addAt(clip, new Bounds(10, 10, 20, 20));
        UiScreen screen = new UiScreen(text("Clip"), root);
        new TestClient(dir).minecraft.setScreen(screen);
        // Pixel coordinates are twice the GUI coordinates; GUI point (100, 100) lies outside every
        // component and gives the background colour.
        BufferedImage image = TestFrame.of(screen, 0, 0).image;
        int background = image.getRGB(2 * 100, 2 * 100);
        assertNotEquals(background, image.getRGB(2 * 15, 2 * 15));
        assertEquals(background, image.getRGB(2 * 40, 2 * 40));
    }

    @Test
    void scrollViewsFollowTheirScrollbarsAndClampTheirOffsets() {
        ScrollView view = new ScrollView(0);
        List<Button> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            rows.add(view.add(new Button(text("Row"), () -> { })));
            // Four 100 px rows under a 100 px viewport make 400 px of content and a maximum offset
            // of 300.
            rows.get(i).setPreferredSize(null, 100);
        }
        view.layout(font, UiTheme.DARK, new Bounds(0, 0, 50, 100));
        List<UiComponent> focusable = new ArrayList<>();
        // Only the rows that intersect the visible area are offered for focus, which here is just
        // the first row.
        view.visitFocusable(focusable::add);
        assertEquals(List.of(rows.get(0)), focusable);
        // 100 of 400 px shown: a 25 px thumb on a 75 px track; grabbing it 50 px down gives
        // 38 * 300 / 75 = 152.
        assertSame(view, view.hitTest(46, 50));
        // x 46 lies on the scrollbar at the right edge, so the view itself takes the press.
        assertTrue(view.mouseClicked(46, 50, 0));
        assertEquals(152, view.scrollOffset());
        // Dragging far past either end of the track clamps the offset to 0 and to 300.
        view.mouseDragged(46, -50, 0, 0, -100);
        assertEquals(0, view.scrollOffset());
        view.mouseDragged(46, 500, 0, 0, 550);
        assertEquals(300, view.scrollOffset());
        // Once the button is released, further drags are ignored and return false.
        assertTrue(view.mouseReleased(46, 500, 0));
        assertFalse(view.mouseDragged(46, 0, 0, 0, -500));
        assertTrue(view.mouseScrolled(20, 50, 0, -1)); // consumed at the end too
        assertEquals(300, view.scrollOffset());
        // One 16 px notch up from 10 would go negative, so the offset clamps to 0.
        view.setScrollOffset(10);
        view.mouseScrolled(20, 50, 0, 1);
        assertEquals(0, view.scrollOffset());

        HorizontalScrollView strip = new HorizontalScrollView(5);
        for (int i = 0; i < 5; i++) strip.add(Spacer.fixed(100, 10));
        // Children get the full height minus the 10 px horizontal bar, 80 - 10 = 70.
        strip.layout(font, UiTheme.DARK, new Bounds(0, 0, 160, 80));
        assertEquals(360, strip.maxScrollOffset()); // 5 * 100 + 4 * 5 - 160
        assertTrue(strip.mouseScrolled(40, 40, -2, 1)); // the horizontal wheel wins, 32 px a notch
        // Two notches of 32 px give 64, so the second child, at 100 + 5 = 105 in content, sits at
        // 105 - 64 = 41.
        assertEquals(64, strip.scrollOffset());
        assertEquals(new Bounds(41, 0, 100, 70), strip.children().get(1).bounds());
        // y 75 falls in the bottom 10 px bar, so the view takes the hit rather than a child.
        assertSame(strip, strip.hitTest(20, 75));
        strip.setFocused(true);
        // While the view is focused, the right arrow moves the offset 48 px, from 64 to 112.
        strip.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        assertEquals(112, strip.scrollOffset());
        HorizontalScrollView fits = new HorizontalScrollView(0);
        fits.add(Spacer.fixed(10));
        fits.layout(font, UiTheme.DARK, new Bounds(0, 0, 160, 80));
        // Content 10 px wide fits in 160, so there is nothing to scroll and the wheel event is not
        // consumed.
        assertFalse(fits.mouseScrolled(40, 40, 0, -1));
        // A column sizes the view from its measure: the children keep their height above the bar.
        Column column = new Column(0);
        column.add(fits);
        column.layout(font, UiTheme.DARK, new Bounds(0, 0, 160, 200));
        assertEquals(10, fits.children().get(0).bounds().height());
    }

    @Test
    void cardsReserveTheirTitleAndSelectableCardsIgnoreStrayOrDisabledInput() {
        Label body = new Label(text("Body"));
        Card card = new Card(text("Settings"), body);
        // Card padding 6; the heading is round(9 * 1.15) = 10 high plus the 4 px small gap; the
        // title, 40 * 1.15 = 46 px, is wider than the body.
        assertEquals(new UiSize(58, 35), card.measure(font, UiTheme.DARK, 400, 100));
        card.layout(font, UiTheme.DARK, new Bounds(0, 0, 200, 60));
        // The body sits inside the padding, below the heading: x 6, y 6 + 10 + 4 = 20, width 200 -
        // 12 = 188, height 60 - 20 - 6 = 34.
        assertEquals(new Bounds(6, 20, 188, 34), body.bounds());

        assertEquals(new UiSize(40, 11), new Divider().measure(font, UiTheme.DARK, 40, 100));
        // Insets run top, right, bottom, left, so a vertical divider 2 px thick is 2 + 2 + 4 = 8
        // wide and takes the full 30 px height.
        assertEquals(new UiSize(8, 30), new Divider(Divider.Orientation.VERTICAL, 2, null,
                new Insets(1, 2, 3, 4)).measure(font, UiTheme.DARK, 100, 30));
        assertThrows(IllegalArgumentException.class, () -> new Divider(Divider.Orientation.VERTICAL, 0, null));

        int[] selections = {0};
        SelectableCard pick = new SelectableCard(new Button(text("Inner"), () -> { }), false, () -> selections[0]++);
        pick.layout(font, UiTheme.DARK, new Bounds(0, 0, 100, 40));
        // (2, 2) is on the card but not on the inner button, so the card takes the hit.
        assertSame(pick, pick.hitTest(2, 2));
        assertTrue(pick.mouseClicked(2, 2, 0));
        // A release at x 120, outside the 100 px width, is still consumed but does not select.
        assertTrue(pick.mouseReleased(120, 2, 0));
        assertEquals(0, selections[0]);
        // Once disabled, the card leaves the focus order, returns no hit and refuses clicks.
        pick.setEnabled(false);
        List<UiComponent> focusable = new ArrayList<>();
        pick.visitFocusable(focusable::add);
        assertEquals(List.of(), focusable);
        assertNull(pick.hitTest(2, 2));
        assertFalse(pick.mouseClicked(2, 2, 0));
    }
}
