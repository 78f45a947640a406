/*
 * Exercises the input controls: buttons, selects, text and search fields, single and range
 * sliders, steppers, radio and segmented groups, and the colour picker. One test drives a whole
 * screen with mouse, wheel, key and character events sent through the UiScreen, and checks the
 * order of the callbacks those events fire. The other tests lay each control out on fixed Bounds
 * and call it directly, checking clamping, step snapping, wrapping past disabled options and the
 * arguments the constructors reject. Each test builds its own controls and, where it needs a
 * screen, its own TestClient.
 */
package com.cyvavio.ruilib.ui;

import static com.cyvavio.ruilib.TestClient.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvavio.ruilib.TestClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Input controls, in a UiScreen on the 427x240 GUI of the headless client (Dark theme). */
class InputsTest {
    @TempDir Path dir;
    private final Font font = new Font();

    private static Component text(String value) {
        return Component.literal(value);
    }


    /**
     * Sends each character of the string to the screen as a separate charTyped event, with no
     * modifiers.
     */
    private static void type(UiScreen screen, String value) {
        for (char c : value.toCharArray()) screen.charTyped(c, 0);
    }

    /**
     * Wraps the root in a UiScreen, opens it on a new headless client, and returns the screen so
     * events can be sent to it.
     */
    private UiScreen open(UiComponent root) throws Exception {
        UiScreen screen = new UiScreen(text("Inputs"), root);
        new TestClient(dir).minecraft.setScreen(screen);
        return screen;
    }

    @Test
    void screenDrivesButtonsSelectsFieldsSlidersSteppersAndThePicker() throws Exception {
        AbsoluteLayout root = new AbsoluteLayout();
        List<String> events = new ArrayList<>();
        // Every callback writes into events, so the final assertion checks the order in which all
        // the controls fired.
        root.addAt(new Button(text("Go"), () -> events.add("go")), new Bounds(10, 10, 80, 20));
        Select<String> select = root.addAt(new Select<>(List.of(new Select.Option<>("A", text("A")),
                new Select.Option<>("B", text("B")), new Select.Option<>("C", text("C"))), "A", events::add),
                new Bounds(10, 70, 100, 20));
        SearchField search = root.addAt(new SearchField(), new Bounds(10, 180, 160, 20));
        // 20 is the start value and 10 the step; setting an upper value below turns this into a
        // range slider.
        Slider range = root.addAt(new Slider(0, 100, 20, 10, value -> { }), new Bounds(200, 10, 200, 20));
        range.setUpperValue(80.0);
        range.setOnRangeChange((lower, upper) -> events.add(lower + "/" + upper));
        // A 0..3 range with step 1 that starts at 3, its maximum.
        root.addAt(Stepper.ofRange(text("N"), 0, 3, 1, 3, value -> text("" + value),
                value -> events.add("n" + value)), new Bounds(200, 40, 150, 12));
        // An array holds the applied colour so the lambda can write to it; -1 means nothing has
        // been applied yet.
        int[] applied = {-1};
        ColorPicker picker = root.addAt(new ColorPicker(0x123456, value -> applied[0] = value, () -> { }),
                new Bounds(220, 60, 200, 180));
        UiScreen screen = open(root);

        // The press lands on the button, but the release outside it fires nothing; only the full
        // click that follows adds "go".
        screen.mouseClicked(50, 20, 0);
        screen.mouseReleased(200, 200, 0); // released off the button: cancelled
        click(screen, 50, 20);
        // The popup opens below, from y 92 in 20 px rows: the wheel moves the highlight to B, Enter
        // takes it, and a click on the third row takes C.
        click(screen, 50, 80);
        screen.mouseScrolled(50, 100, 0, -1);
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        click(screen, 50, 80);
        click(screen, 50, 143);
        assertFalse(select.isOpen());

        // After "abc", Left puts the cursor before "c", so typing X gives "abXc".
        click(screen, 50, 190);
        type(screen, "abc");
        screen.keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0);
        type(screen, "X");
        screen.keyPressed(GLFW.GLFW_KEY_HOME, 0, GLFW.GLFW_MOD_SHIFT); // Shift+Home selects "abX"
        type(screen, "Y");
        assertEquals("Yc", search.value());

        // The track runs from x 206 to 336; x 323 is nearest the upper knob (at 80) and asks for 90.
        screen.mouseClicked(323, 20, 0);
        // Dragging to x 210 asks for about 3, which the slider holds at 30, one step above the
        // lower 20.
        screen.mouseDragged(210, 20, 0, -113, 0); // held one step above the lower value
        screen.mouseReleased(210, 20, 0);
        // After Space moves control to the lower handle, Home sends that handle to 0, which fires
        // "0.0/30.0".
        screen.keyPressed(GLFW.GLFW_KEY_SPACE, 0, 0); // Space: the lower handle
        screen.keyPressed(GLFW.GLFW_KEY_HOME, 0, 0);

        // The plus arrow ends at the right edge; "‹ " (10 px) sits left of the "3".
        click(screen, 347, 46);
        // x 328 hits the minus arrow, which gives n2, and Up then steps back to n3.
        click(screen, 328, 46);
        screen.keyPressed(GLFW.GLFW_KEY_UP, 0, 0);
        assertEquals(List.of("go", "B", "C", "20.0/90.0", "20.0/30.0", "0.0/30.0", "n2", "n3"), events);

        List<UiComponent> parts = new ArrayList<>();
        picker.visitComponents(parts::add);
        // The picker's hex field and its apply button are found among the parts reported by
        // visitComponents.
        TextField hex = (TextField) parts.stream().filter(TextField.class::isInstance).findFirst().orElseThrow();
        Button apply = (Button) parts.stream().filter(Button.class::isInstance).findFirst().orElseThrow();
        click(screen, hex.bounds().centerX(), hex.bounds().centerY());
        screen.keyPressed(GLFW.GLFW_KEY_END, 0, 0);
        // End and then Shift+Home select the whole hex text, so the typing replaces it.
        screen.keyPressed(GLFW.GLFW_KEY_HOME, 0, GLFW.GLFW_MOD_SHIFT);
        type(screen, "#00ff0");
        // "#00ff0" has only five digits, so apply stays disabled and the picker keeps its old
        // colour.
        assertFalse(apply.isEnabled());
        assertEquals(0x123456, picker.value());
        type(screen, "0");
        // The completed code is shown in upper case.
        assertEquals("#00FF00", hex.value());
        click(screen, apply.bounds().centerX(), apply.bounds().centerY());
        assertEquals(0x00FF00, applied[0]);
    }

    @Test
    void pressablesActOnAReleaseInsideAndIgnoreInputWhileDisabled() {
        int[] calls = {0};
        List<UiComponent> controls = List.of(new Button(text("B"), () -> calls[0]++),
                new IconButton(text("Icon"), text("+"), () -> calls[0]++),
                new Toggle(text("T"), value -> calls[0]++), new Chip(text("C"), value -> calls[0]++),
                new Radio(text("R"), false, () -> calls[0]++));
        for (UiComponent control : controls) {
            control.layout(font, UiTheme.DARK, new Bounds(0, 0, 40, 20));
            int before = calls[0];
            // A press inside and a release at x 50, outside the 40 px bounds, are both consumed,
            // but the action does not run.
            assertTrue(control.mouseClicked(5, 5, 0));
            assertTrue(control.mouseReleased(50, 5, 0));
            // A right-button press is not consumed.
            assertFalse(control.mouseClicked(5, 5, 1));
            assertEquals(before, calls[0]);
            // A full left click inside runs each control's action exactly once, which the count
            // after the loop checks.
            control.mouseClicked(5, 5, 0);
            control.mouseReleased(5, 5, 0);
            control.setEnabled(false);
            control.setFocused(true);
            // Disabled controls ignore clicks, and they ignore Space even while focused.
            assertFalse(control.mouseClicked(5, 5, 0) || control.keyPressed(GLFW.GLFW_KEY_SPACE, 0, 0));
        }
        assertEquals(controls.size(), calls[0]);
        // A label that holds only a space is rejected.
        assertThrows(IllegalArgumentException.class, () -> new IconButton(text(" "), text("+"), () -> { }));

        // Unlike the controls above, the swatch acts on the press itself, with no release needed.
        ColorSwatch swatch = new ColorSwatch(0x7FABCDEF, false, () -> calls[0]++);
        swatch.layout(font, UiTheme.DARK, new Bounds(0, 0, 24, 24));
        assertTrue(swatch.mouseClicked(5, 5, 0)); // acts on the press
        assertEquals(controls.size() + 1, calls[0]);
        // The tooltip shows only the six hex digits of the low 24 bits.
        assertEquals("#ABCDEF", swatch.tooltip().lines().get(0).getString());
    }

    @Test
    void choiceGroupsPickOnlyEnabledOptionsAndRefuseUnknownValues() {
        List<Integer> changes = new ArrayList<>();
        RadioGroup<Integer> radios = new RadioGroup<>(List.of(new RadioGroup.Option<>(0, text("Zero")),
                new RadioGroup.Option<>(1, text("One"), false), new RadioGroup.Option<>(2, text("Two"))),
                null, 4, changes::add);
        // Height 44 over 3 rows with a 4 px gap: rows y 0-10, 14-25 and 29-44.
        radios.layout(font, UiTheme.DARK, new Bounds(0, 0, 100, 44));
        // y 12 falls in the 4 px gap between the first two rows.
        assertFalse(radios.mouseClicked(5, 12, 0));
        radios.setFocused(true);
        radios.keyPressed(GLFW.GLFW_KEY_SPACE, 0, 0); // nothing selected: Space takes the first enabled option
        radios.keyPressed(GLFW.GLFW_KEY_DOWN, 0, 0); // Down skips the disabled one
        radios.keyPressed(GLFW.GLFW_KEY_DOWN, 0, 0); // and wraps
        radios.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0); // Enter changes nothing once selected
        radios.mouseClicked(5, 30, 0);
        radios.mouseReleased(5, 30, 0);
        // Space gives 0, Down skips the disabled 1 to reach 2, the next Down wraps to 0, and the
        // click on the third row gives 2.
        assertEquals(List.of(0, 2, 0, 2), changes);
        assertThrows(IllegalArgumentException.class, () -> radios.setValue(7));
        // Two options that share the value 0 are rejected.
        assertThrows(IllegalArgumentException.class, () -> new RadioGroup<>(List.of(
                new RadioGroup.Option<>(0, text("A")), new RadioGroup.Option<>(0, text("B"))), null, changes::add));

        SegmentedControl<Integer> segments = new SegmentedControl<>(List.of(
                new SegmentedControl.Option<>(0, text("Zero")), new SegmentedControl.Option<>(1, text("One")),
                new SegmentedControl.Option<>(2, text("Two"), false)), 0, changes::add);
        // Width 100 over 3: cells 0-31, 33-64 and 66-98.
        segments.layout(font, UiTheme.DARK, new Bounds(0, 0, 100, 24));
        // x 32 falls in the gap between the first two cells, and x 70 lands on the disabled third
        // one.
        assertFalse(segments.mouseClicked(32, 5, 0));
        assertFalse(segments.mouseClicked(70, 5, 0));
        segments.setFocused(true);
        // Enter on the option that is already selected changes nothing.
        segments.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        segments.keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0); // Left from the first wraps past the disabled last
        assertEquals(1, segments.value());
        assertThrows(IllegalArgumentException.class, () -> segments.setValue(null));
    }

    @Test
    void selectPopupOpensUpwardsNearTheBottomAndScrollsToTheHighlight() throws Exception {
        List<Select.Option<Integer>> options = new ArrayList<>();
        for (int i = 0; i < 10; i++) options.add(new Select.Option<>(i, text("Option " + i)));
        Select<Integer> select = new Select<>(options, 0, value -> { });
        AbsoluteLayout root = new AbsoluteLayout();
        root.addAt(select, new Bounds(10, 200, 100, 20));
        UiScreen screen = open(root);
        // The click opens the popup, and End moves the highlight to option 9.
        click(screen, 50, 210);
        screen.keyPressed(GLFW.GLFW_KEY_END, 0, 0); // End: highlight 9, rows 2 to 9 shown
        // Only 14 px are free below: 8 rows of 20 plus the insets, 162 px, open above from y 36.
        click(screen, 50, 47);
        assertEquals(2, select.value());
        click(screen, 50, 210);
        // Escape closes only the popup; the screen stays open.
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertFalse(select.isOpen());
        assertSame(screen, Minecraft.getInstance().screen);
        assertFalse(select.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0)); // Escape while closed is left to the screen

        assertThrows(IllegalArgumentException.class, () -> new Select<>(List.of(), 0, value -> { }));
        // 10 is not among the option values 0..9.
        assertThrows(IllegalArgumentException.class, () -> new Select<>(options, 10, value -> { }));
    }

    @Test
    void slidersSnapToTheirStepAndKeepRangesOrdered() {
        List<Double> changes = new ArrayList<>();
        Slider slider = new Slider(0, 1, 0, 0.3, changes::add);
        // 0.95 snaps to 0.9, the nearest multiple of the 0.3 step.
        slider.setValue(0.95);
        assertEquals(0.9, slider.value(), 1e-9);
        slider.setValue(5); // clamps to the maximum, reachable off the grid
        slider.setValue(1);
        // The list expects the product 3 * 0.3 rather than the literal 0.9, because the two
        // doubles differ. The repeated value 1 fires no second change.
        assertEquals(List.of(3 * 0.3, 1.0), changes);
        Slider wheel = new Slider(0, 200, 100, value -> { });
        wheel.layout(font, UiTheme.DARK, new Bounds(0, 0, 200, 20));
        // Two notches at 1% of the 200 span each move the value 100 up to 104.
        wheel.mouseScrolled(50, 10, 0, 2); // no step: 1% of the span a notch
        assertEquals(104, wheel.value());

        List<String> ranges = new ArrayList<>();
        Slider range = new Slider(0, 10, 2, 1, value -> { }).setOnRangeChange((lower, upper) -> ranges.add(lower + "/" + upper));
        range.setValues(2, 8);
        // The lower and upper values may not be equal.
        assertThrows(IllegalArgumentException.class, () -> range.setValues(5, 5));
        range.setValue(9); // held one step under the upper value
        range.setFocused(true);
        // From 7, ten steps down would reach -3, which clamps to 0.
        range.keyPressed(GLFW.GLFW_KEY_PAGE_DOWN, 0, 0); // Page Down: ten steps
        range.keyPressed(GLFW.GLFW_KEY_SPACE, 0, 0);
        range.keyPressed(GLFW.GLFW_KEY_HOME, 0, 0); // the upper handle at the minimum stops one step above the lower
        // Both values would snap to 4, so the upper one is pushed up to 5, one step above the
        // lower.
        range.setRange(4, 10); // both snap to 4: the upper one moves up
        // Clearing the upper value turns the slider back into a single-value one, reported as
        // "4.0/null".
        range.setUpperValue(null);
        assertEquals(List.of("2.0/8.0", "7.0/8.0", "0.0/8.0", "0.0/1.0", "4.0/5.0", "4.0/null"), ranges);
        // A range with no width, and a negative step, are both rejected.
        assertThrows(IllegalArgumentException.class, () -> new Slider(1, 1, 1, value -> { }));
        assertThrows(IllegalArgumentException.class, () -> new Slider(0, 1, 0, -1, value -> { }));
    }

    @Test
    void steppersClampStopAtTheirEndsAndRejectBadSetups() throws Exception {
        new TestClient(dir); // steps read the Shift key from the client's window
        List<Integer> changes = new ArrayList<>();
        // The start value 99 clamps to the maximum of 10, and each step moves by 4.
        Stepper<Integer> count = Stepper.ofRange(text("Count"), 0, 10, 4, 99, value -> text("" + value), changes::add);
        assertEquals(10, count.value());
        // Four steps down give 6, 2 and 0; the fourth step is at the minimum and reports nothing.
        for (int i = 0; i < 4; i++) count.step(-1);
        assertEquals(List.of(6, 2, 0), changes);
        assertFalse(count.canStep(-1));
        count.setEnabled(false);
        count.step(1);
        assertEquals(0, count.value());
        // Adding 5 to Integer.MAX_VALUE - 1 would overflow an int, but the result clamps to the
        // upper bound.
        assertEquals(Integer.MAX_VALUE, Stepper.stepRange(Integer.MAX_VALUE - 1, 5, 0, Integer.MAX_VALUE));

        Stepper<String> side = Stepper.ofOptions(text("Side"), List.of("A", "B", "C"), "C", Component::literal,
                text("None"), false, value -> { });
        // From the last option "C", this setup does not step forward.
        side.step(1);
        assertEquals("C", side.value());
        side.step(-1);
        assertEquals("B", side.value());
        // A minimum above the maximum and a step of 0 are rejected, and so is an empty option
        // list.
        assertThrows(IllegalArgumentException.class, () -> Stepper.ofRange(text("X"), 5, 1, 1, 1, v -> text(""), v -> { }));
        assertThrows(IllegalArgumentException.class, () -> Stepper.ofRange(text("X"), 0, 1, 0, 0, v -> text(""), v -> { }));
        assertThrows(IllegalArgumentException.class, () -> Stepper.ofOptions(text("X"), List.of(), null,
                Component::literal, text(""), true, v -> { }));
    }
}
