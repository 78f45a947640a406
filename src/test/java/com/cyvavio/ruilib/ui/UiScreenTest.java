/*
 * Checks UiScreen's input dispatch on one fixed tree that is rebuilt before every test. It covers
 * focus traversal and tooltips, select popups and modals that capture input, toasts that take
 * clicks before the tree, and carrying item stacks from an InventoryGrid into ItemSlots. Tests act
 * only through the screen's mouse, key, char and tick methods. They read results from the widgets,
 * from the presses counters and from rendered TestFrames. The global theme is reset after each
 * test because setGlobalTheme outlives the screen.
 */
package com.cyvavio.ruilib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.ruilib.TestClient;
import com.cyvavio.ruilib.TestFrame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/**
 * A UiScreen on the 427x240 GUI of the headless client, driven through its input methods. Focus
 * order: First, the text field, the select, Second, the item slot; the grid's slots start at
 * (200, 50), 18 px (Workshop 20 px) wide with 2 px gaps.
 */
class UiScreenTest {
    @TempDir Path dir;
    private final AbsoluteLayout root = new AbsoluteLayout();
    /**
     * Press counters, indexed by the counter argument of the button helper: 0 is First, 1 is
     * Second, 2 is a button a test adds.
     */
    private final int[] presses = new int[3];
    /**
     * Three slots: diamonds, iron, and one left empty.
     */
    private final SimpleContainer container = new SimpleContainer(3);
    private Button first;
    private TextField field;
    private Select<String> select;
    private Button second;
    private ItemSlot slot;
    private InventoryGrid grid;
    private TestClient client;
    private UiScreen screen;

    /**
     * Builds the tree and opens the screen afresh before each test, so each one starts from a new
     * client and screen.
     */
    @BeforeEach
    void open() throws Exception {
        client = new TestClient(dir);
        container.setItem(0, new ItemStack(Items.DIAMOND, 5));
        container.setItem(1, new ItemStack(Items.IRON_INGOT, 3));
        first = button("First", 0, 10, 10);
        first.tooltip(Component.literal("First help"));
        field = root.addAt(new TextField(), new Bounds(10, 40, 100, 20));
        select = root.addAt(new Select<>(List.of(new Select.Option<>("A", Component.literal("A")),
                new Select.Option<>("B", Component.literal("B")), new Select.Option<>("C", Component.literal("C"))),
                "A", value -> {}), new Bounds(10, 70, 80, 20));
        second = button("Second", 1, 10, 100);
        second.tooltip(Component.literal("Second help"));
        slot = root.addAt(new ItemSlot(), new Bounds(200, 10, 24, 24));
        // Three columns from (200, 50): slot 0 covers x 200 to 218, slot 1 covers 220 to 238 and
        // slot 2 covers 240 to 258.
        grid = root.addAt(new InventoryGrid(container).setColumns(3), new Bounds(200, 50, 60, 20));
        screen = new UiScreen(Component.literal("Test"), root);
        client.minecraft.setScreen(screen);
    }

    @AfterEach
    void resetTheme() {
        UiThemes.resetGlobalTheme();
    }

    @Test
    void laysOutTheRootAndDispatchesFocusKeysAndTooltips() {
        // Opening the screen laid the root out over the full GUI.
        assertEquals(new Bounds(0, 0, 427, 240), root.bounds());
        key(GLFW.GLFW_KEY_TAB, 0);
        assertTrue(first.isFocused());
        // After Tab, the focused widget's tooltip shows wherever the pointer is, and hovering
        // Second replaces it with Second's tooltip.
        assertTrue(TestFrame.of(screen, 420, 230).text.contains("First help")); // keyboard mode: the focus's tooltip
        List<String> overSecond = TestFrame.of(screen, 40, 110).text;
        assertTrue(overSecond.contains("Second help") && !overSecond.contains("First help"));
        // (209, 59) is over grid slot 0, whose tooltip names the diamonds.
        assertTrue(TestFrame.of(screen, 209, 59).text.contains("Diamond"));
        key(GLFW.GLFW_KEY_TAB, 0);
        // Typed characters go to the focused text field.
        screen.charTyped('h', 0);
        screen.charTyped('i', 0);
        assertEquals("hi", field.value());
        key(GLFW.GLFW_KEY_TAB, GLFW.GLFW_MOD_SHIFT);
        assertTrue(first.isFocused() && !field.isFocused());
        key(GLFW.GLFW_KEY_TAB, GLFW.GLFW_MOD_SHIFT); // wraps to the last
        assertTrue(slot.isFocused());
        key(GLFW.GLFW_KEY_TAB, 0); // and forward to the first
        assertTrue(first.isFocused());
        key(GLFW.GLFW_KEY_ENTER, 0);
        assertEquals(1, presses[0]);

        // A click also presses First and keeps it focused, but switches to pointer mode, which
        // hides the focus tooltip; clicking empty space clears the focus.
        click(30, 20, 0);
        assertEquals(2, presses[0]);
        assertTrue(first.isFocused());
        assertFalse(TestFrame.of(screen, 420, 230).text.contains("First help")); // pointer mode
        click(300, 200, 0);
        assertFalse(first.isFocused());

        // The slot size follows the theme in effect: the global Workshop theme gives 20, while a
        // screen built with Light over the same root gives 18.
        UiThemes.setGlobalTheme(UiTheme.WORKSHOP);
        TestFrame.of(screen, 0, 0);
        assertEquals(20, grid.slotSize());
        UiScreen light = new UiScreen(Component.literal("Light"), root, UiTheme.LIGHT);
        client.minecraft.setScreen(light);
        assertEquals(18, grid.slotSize());
    }

    @Test
    void selectPopupsAndModalsCaptureInputAndFocusComesBack() {
        // (30, 80) lies on the select at (10, 70, 80, 20), so the click opens its popup.
        click(30, 80, 0);
        assertTrue(select.isOpen());
        click(30, 20, 0); // outside the popup: closes it, First is not pressed
        assertFalse(select.isOpen());
        assertEquals(0, presses[0]);
        click(30, 80, 0);
        // The popup picks B and the click does not reach the button beneath it.
        click(30, 115, 0); // the popup's second row, over Second
        assertEquals("B", select.value());
        click(30, 80, 0);
        // One wheel notch down moves the highlight from B to C, and Enter confirms it; none of
        // this pressed Second.
        screen.mouseScrolled(30, 110, 0, -1); // the wheel moves the popup's highlight
        key(GLFW.GLFW_KEY_ENTER, 0);
        assertEquals("C", select.value());
        assertEquals(0, presses[1]);

        // This click presses and focuses Second, so presses[1] is 1 from here on.
        click(40, 110, 0);
        assertTrue(second.isFocused());
        int[] closed = {0};
        Button inside = new Button(Component.literal("Inside"), () -> presses[2]++);
        // The modal takes focus at once, and Second is the focus restored later.
        screen.showModal(new Modal(Component.literal("One"), inside).setOnClose(() -> closed[0]++));
        assertTrue(inside.isFocused() && !second.isFocused());
        key(GLFW.GLFW_KEY_TAB, 0); // Tab stays in the dialog
        key(GLFW.GLFW_KEY_ENTER, 0);
        assertEquals(1, presses[2]);
        // presses[1] stays 1, so the click never reached Second below the dialog.
        click(40, 110, 0); // outside the dialog, which does not close on outside clicks
        assertEquals(1, presses[1]);
        TextField typed = new TextField();
        // Showing a second modal closes the first and runs its onClose once.
        screen.showModal(new Modal(Component.literal("Two"), typed).setCloseOnOutsideClick(true));
        assertEquals(1, closed[0]);
        assertTrue(typed.isFocused());
        click(40, 110, 0);
        assertNull(screen.modal());
        // Until the fade ends, clicks reach neither the tree nor the old field, and typed
        // characters do not reach the old field.
        screen.mouseClicked(40, 110, 0); // swallowed while the dialog fades out
        screen.charTyped('x', 0);
        assertEquals("", typed.value());
        settle();
        // Focus returns to Second, the focus from before modal One, not to anything inside the
        // replaced dialog.
        assertTrue(second.isFocused()); // the focus from before the first dialog
        screen.mouseReleased(40, 110, 0);
        assertEquals(1, presses[1]);

        // If the component to restore is removed while a modal is open, closing the modal with
        // Escape leaves nothing focused.
        screen.showModal(new Modal(Component.literal("Three"), new TextField()));
        root.remove(second);
        key(GLFW.GLFW_KEY_ESCAPE, 0);
        settle();
        List<UiComponent> focused = new ArrayList<>();
        root.visitComponents(c -> { if (c.isFocused()) focused.add(c); });
        assertEquals(List.of(), focused);
    }

    @Test
    void toastsTakeClicksBeforeTheTree() {
        Button under = button("Under", 2, 320, 16);
        client.minecraft.setScreen(screen);
        screen.toastHost().info(Component.literal("Saved"));
        settle();
        assertTrue(TestFrame.of(screen, 0, 0).text.contains("Saved"));
        // The click lands on the toast and removes it without pressing Under; once the toast has
        // faded, the same click reaches the button.
        click(350, 25, 0);
        assertEquals(0, presses[2]);
        settle();
        assertEquals(0, screen.toastHost().size());
        click(350, 25, 0);
        assertEquals(1, presses[2]);
        assertTrue(under.isFocused());
        screen.toastHost().info(Component.literal("Later"));
        // A toast left alone expires after DEFAULT_DURATION_TICKS ticks and is gone once the fade
        // has settled.
        for (int i = 0; i < Toast.DEFAULT_DURATION_TICKS; i++) screen.tick();
        settle();
        assertEquals(0, screen.toastHost().size());
    }

    @Test
    void carriesItemsFromTheGridToSlotsAndCancelsOnTheSourceSlot() {
        List<String> picked = new ArrayList<>();
        List<String> dropped = new ArrayList<>();
        // Each pick reports the grid index and the stack, so the list records every pick in order.
        grid.setOnItemPickedWithSlot((index, stack) -> picked.add(index + " " + stack));
        slot.setOnDrop(stack -> dropped.add(stack.toString()));
        ItemSlot disabled = root.addAt(new ItemSlot(), new Bounds(230, 10, 24, 24));
        disabled.setEnabled(false);
        client.minecraft.setScreen(screen);

        // Grid slot 0 is at (209, 59); the frame's text shows the carried stack with its count.
        click(209, 59, 0); // picks the diamonds; released off any slot, they stay carried
        assertTrue(TestFrame.of(screen, 100, 200).text.containsAll(List.of("D", "5")));
        // Clicking the source cancels the carry, so the next click on the slot at (212, 22) drops
        // nothing but still focuses it.
        click(209, 59, 0); // the source slot: cancels
        click(212, 22, 0);
        assertTrue(slot.itemStack().isEmpty());
        assertTrue(slot.isFocused());

        click(209, 59, 0);
        // Picking from slot 1 replaces the carried diamonds with the iron; slot 2 is empty, and
        // the disabled slot at (230, 10) refuses the stack.
        click(229, 59, 0); // another slot replaces the carried stack
        click(249, 59, 0); // the empty slot does nothing
        click(242, 22, 0); // a disabled slot takes nothing
        // The slot then shows a single Iron Ingot, while setOnDrop receives the whole stack of 3.
        click(212, 22, 0);
        assertEquals("1 Iron Ingot", slot.itemStack().toString());
        click(209, 59, 0);
        // Escape closes the screen and drops the carried diamonds, so after reopening, the click
        // on the slot changes nothing.
        key(GLFW.GLFW_KEY_ESCAPE, 0); // closing the screen drops what is carried
        client.minecraft.setScreen(screen);
        click(212, 22, 0);
        assertEquals("1 Iron Ingot", slot.itemStack().toString());
        assertEquals(List.of("0 5 Diamond", "0 5 Diamond", "1 3 Iron Ingot", "0 5 Diamond"), picked);
        assertEquals(List.of("3 Iron Ingot"), dropped);
        // Picking and dropping leave the container as it was, with 5 diamonds and 3 iron.
        assertEquals("5 Diamond 3 Iron Ingot", container.getItem(0) + " " + container.getItem(1));
    }

    /**
     * Adds a 60x20 button at (x, y) whose action increments presses[counter].
     */
    private Button button(String label, int counter, int x, int y) {
        return root.addAt(new Button(Component.literal(label), () -> presses[counter]++), new Bounds(x, y, 60, 20));
    }

    /**
     * A press and a release at the same point, as one click.
     */
    private void click(double x, double y, int button) {
        screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
    }

    private void key(int key, int modifiers) {
        screen.keyPressed(key, 0, modifiers);
    }

    /**
     * Renders through TestFrame.settled with the pointer at (420, 230); called wherever a fade or
     * toast must finish before the next assertion.
     */
    private void settle() {
        TestFrame.settled(screen, 420, 230);
    }
}
