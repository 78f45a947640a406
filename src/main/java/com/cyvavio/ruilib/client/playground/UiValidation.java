/*
 * Runs scripted input against toolkit widgets inside a live client and fails the run on the first
 * check that does not hold. clientTick does nothing until the validate property is set and the
 * client has a screen, no overlay and a font. It then asks for windowed mode, GUI scale 2 and a
 * 1280x960 window, and waits for that size before opening this screen. On its first large-enough
 * frame, render runs four check groups in a fixed order: curve chart, input, color controls, then
 * workshop. Each check either throws or appends its name to checks. A pass writes results.json
 * into ui-validation under the game directory and stops the client; a failure writes failure.txt
 * there and rethrows.
 */
package com.cyvavio.ruilib.client.playground;

import com.google.gson.GsonBuilder;
import com.cyvavio.ruilib.platform.UiPlatform;
import com.cyvavio.ruilib.ui.AbsoluteLayout;
import com.cyvavio.ruilib.ui.Alignment;
import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.Button;
import com.cyvavio.ruilib.ui.Chip;
import com.cyvavio.ruilib.ui.ColorPicker;
import com.cyvavio.ruilib.ui.ColorSwatch;
import com.cyvavio.ruilib.ui.Column;
import com.cyvavio.ruilib.ui.CurveChart;
import com.cyvavio.ruilib.ui.CurvePoint;
import com.cyvavio.ruilib.ui.CurveViewport;
import com.cyvavio.ruilib.ui.HorizontalScrollView;
import com.cyvavio.ruilib.ui.IconButton;
import com.cyvavio.ruilib.ui.InventoryGrid;
import com.cyvavio.ruilib.ui.ItemCard;
import com.cyvavio.ruilib.ui.ItemSlot;
import com.cyvavio.ruilib.ui.Label;
import com.cyvavio.ruilib.ui.Modal;
import com.cyvavio.ruilib.ui.RadialMenu;
import com.cyvavio.ruilib.ui.RadialSegment;
import com.cyvavio.ruilib.ui.Radio;
import com.cyvavio.ruilib.ui.RadioGroup;
import com.cyvavio.ruilib.ui.ScrollView;
import com.cyvavio.ruilib.ui.SearchField;
import com.cyvavio.ruilib.ui.SegmentedControl;
import com.cyvavio.ruilib.ui.Select;
import com.cyvavio.ruilib.ui.SelectableCard;
import com.cyvavio.ruilib.ui.Slider;
import com.cyvavio.ruilib.ui.Stepper;
import com.cyvavio.ruilib.ui.Table;
import com.cyvavio.ruilib.ui.TableColumn;
import com.cyvavio.ruilib.ui.Tabs;
import com.cyvavio.ruilib.ui.TextField;
import com.cyvavio.ruilib.ui.Toggle;
import com.cyvavio.ruilib.ui.Tooltip;
import com.cyvavio.ruilib.ui.UiComponent;
import com.cyvavio.ruilib.ui.UiContext;
import com.cyvavio.ruilib.ui.UiIcons;
import com.cyvavio.ruilib.ui.UiScreen;
import com.cyvavio.ruilib.ui.UiSize;
import com.cyvavio.ruilib.ui.UiText;
import com.cyvavio.ruilib.ui.UiTheme;
import com.cyvavio.ruilib.ui.UiTokens;
import com.cyvavio.ruilib.ui.UiTypography;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

/** Runtime input validation screen, enabled by {@code -Dr_ui_lib.validate=true}. */
public final class UiValidation extends UiScreen {
    /**
     * Static, so validation opens at most once per JVM. It is set only after the window reaches
     * its size; from then on clientTick returns immediately.
     */
    private static boolean started;
    /**
     * The first qualifying tick sends the window requests and returns, so the size is only
     * compared on later ticks, after the window had a chance to apply them.
     */
    private static boolean windowRequested;
    /**
     * Counts ticks spent waiting for the requested size; the 201st such tick throws instead of
     * waiting forever.
     */
    private static int windowWaitTicks;
    /**
     * Names of passed checks in the order they ran, written as the checks array of results.json.
     */
    private final List<String> checks = new ArrayList<>();
    /**
     * Resolved when the screen is built; render creates the folder before writing to it.
     */
    private final Path output = Minecraft.getInstance().gameDirectory.toPath().resolve("ui-validation");
    /**
     * Set before the checks start, so a frame after a failure or a pass never runs them again.
     */
    private boolean tested;

    /**
     * Private; only clientTick creates instances. The absolute root lets each check place widgets
     * at fixed Bounds and send pointer events to known coordinates.
     */
    private UiValidation() {
        super(Component.literal("R-UI validation"), new AbsoluteLayout());
    }

    public static void clientTick() {
        if (!Boolean.getBoolean("r_ui_lib.validate") || started) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Waits until a screen is showing, no loading overlay is active and a font exists, because
        // the checks measure text with it.
        if (mc.screen == null || mc.getOverlay() != null || mc.font == null) {
            return;
        }
        if (!windowRequested) {
            // Fullscreen is turned off in both the options and the live window, so the restore and
            // resize calls act on a normal window.
            mc.options.fullscreen().set(false);
            if (mc.getWindow().isFullscreen()) {
                mc.getWindow().toggleFullScreen();
            }
            mc.options.guiScale().set(2);
            GLFW.glfwRestoreWindow(mc.getWindow().getWindow());
            GLFW.glfwSetWindowSize(mc.getWindow().getWindow(), 1280, 960);
            windowRequested = true;
            return;
        }
        // At GUI scale 2, a 1280x960 window gives the screen a 640x480 scaled area. All hard-coded
        // coordinates below assume this size.
        if (mc.getWindow().getWidth() != 1280 || mc.getWindow().getHeight() != 960) {
            if (++windowWaitTicks > 200) {
                throw new IllegalStateException("Validation window did not reach 1280x960: "
                        + mc.getWindow().getWidth() + "x" + mc.getWindow().getHeight());
            }
            return;
        }
        started = true;
        // resizeDisplay recomputes the scaled size from the new window and scale before the screen
        // is built, so the screen is initialised at 640x480.
        mc.resizeDisplay();
        mc.setScreen(new UiValidation());
    }

    /**
     * Throws AssertionError carrying the check name, which render catches. A name is recorded only
     * when its check passes, so results.json lists exactly the checks that ran and held.
     */
    private void check(boolean success, String name) {
        if (!success) {
            throw new AssertionError(name);
        }
        checks.add(name);
    }

    /**
     * Presses and releases the left button at the component's centre through the screen's own
     * handlers. Hit testing, focus changes and release-time actions therefore run as they do for
     * real input.
     */
    private void click(UiComponent component) {
        var b = component.bounds();
        mouseClicked(b.centerX(), b.centerY(), 0);
        mouseReleased(b.centerX(), b.centerY(), 0);
    }

    /**
     * Places widgets on the screen root, lays them out once, then drives them through the screen's
     * mouse and key handlers. Each coordinate used later is chosen inside one of these Bounds. For
     * example, (14, 55) is 4 px inside the text field's left edge and within its rows 45 to 69.
     */
    private void inputChecks() {
        var root = (AbsoluteLayout) root();
        // One-element array so the lambdas can increment it. The button and the icon button share
        // it, so the expected count rises 1, 2 for the button and 3, 4 for the icon.
        int[] actions = {0};
        var button = root.addAt(new Button(Component.literal("Action"),
                () -> actions[0]++), new Bounds(10, 10, 100, 24));
        var text = root.addAt(new TextField(), new Bounds(10, 45, 180, 24));
        var search = root.addAt(new SearchField(), new Bounds(10, 80, 180, 24));
        var slider = root.addAt(new Slider(0, 100, 50, 1, value -> {
        }), new Bounds(10, 115, 220, 24));
        var toggle = root.addAt(new Toggle(Component.literal("Toggle"), value -> {
        }), new Bounds(10, 150, 100, 24));
        var chip = root.addAt(new Chip(Component.literal("Chip"), value -> {
        }), new Bounds(120, 150, 70, 24));
        var icon = root.addAt(new IconButton(Component.literal("Icon"),
                Component.literal("+"), () -> actions[0]++), new Bounds(200, 150, 24, 24));
        Select<Integer> select = root.addAt(new Select<>(List.of(
                new Select.Option(0, Component.literal("Zero")),
                new Select.Option(1, Component.literal("One"))), 0, value -> {
                }), new Bounds(10, 185, 180, 24));
        // Twelve labels in an 80-high view give the content more height than the view, which the
        // scroll overflow check relies on.
        var scroll = root.addAt(new ScrollView(4), new Bounds(260, 10, 180, 80));
        for (int i = 0; i < 12; i++) {
            scroll.add(new Label(Component.literal("Row " + i)));
        }
        // Nine-slot container whose slot 0 holds 32 diamonds. It backs a picker grid, so the drag
        // checks can compare the container's count before and after.
        var inventory = new SimpleContainer(9);
        inventory.setItem(0, new ItemStack(Items.DIAMOND, 32));
        var picker = root.addAt(new InventoryGrid(inventory)
                .setInteractionMode(InventoryGrid.InteractionMode.PICKER), new Bounds(260, 120, 220, 24));
        var slot = root.addAt(new ItemSlot(), new Bounds(260, 160, 24, 24));
        // Receives the count of each stack dropped on the slot, which shows what the grid handed
        // over compared with what the slot kept.
        int[] droppedCount = {0};
        slot.setOnDrop(stack -> droppedCount[0] = stack.getCount());
        var tabs = root.addAt(new Tabs()
                .addTab(Component.literal("First"), new Label(Component.literal("One")))
                .addTab(Component.literal("Second"), new Label(Component.literal("Two"))),
                new Bounds(260, 210, 180, 64));
        var table = root.addAt(new Table<String>()
                .addColumn(TableColumn.preferred(Component.literal("Name"), Alignment.START, Component::literal))
                .setRows(List.of("One", "Two", "Three", "Four", "Five", "Six")), new Bounds(260, 290, 180, 70));
        int[] radialActions = {0};
        // Two enabled segments that share radialActions, so the drag check only counts that one
        // segment fired, not which one.
        var radial = root.addAt(new RadialMenu()
                .addSegment(new RadialSegment(Component.literal("First"), true, () -> radialActions[0]++))
                .addSegment(new RadialSegment(Component.literal("Second"), true, () -> radialActions[0]++)),
                new Bounds(480, 10, 144, 144));
        // Must run before any click, because click reads the laid-out bounds.
        layoutRoot(theme());

        click(button);
        check(actions[0] == 1, "button mouse callback");
        // Enter reaches the button only because the click left it focused.
        keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        check(actions[0] == 2, "button keyboard callback");
        // With the button disabled, a click must leave the count at 2; it is re-enabled for later
        // Enter presses.
        button.setEnabled(false);
        click(button);
        check(actions[0] == 2, "disabled button rejects mouse");
        button.setEnabled(true);

        click(text);
        charTyped('A', 0);
        // A non-ASCII character checks that typed input is not limited to ASCII.
        charTyped('ç', 0);
        check(text.value().equals("Aç"), "text input unicode");
        keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        check(text.value().equals("A"), "text backspace");
        // The press is 4 px into the field and the drag moves right by the pixel width of "abc".
        // Selecting those three characters and typing Z should turn "abcdef" into "Zdef".
        text.setValue("abcdef");
        mouseClicked(14, 55, 0);
        mouseDragged(14 + font.width("abc"), 55, 0, font.width("abc"), 0);
        mouseReleased(14 + font.width("abc"), 55, 0);
        charTyped('Z', 0);
        check(text.value().equals("Zdef"), "text mouse drag selection replaces prefix");
        // A 62-character value overflows the 180 px field. The press near its right end, followed
        // by 80 drags at x -20 left of the field, must scroll the text back to its start. Typing Q
        // then replaces nearly everything, leaving Q plus fewer than nine trailing characters.
        text.setValue("abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz");
        mouseClicked(184, 55, 0);
        for (int i = 0; i < 80; i++) {
            mouseDragged(-20, 55, 0, -10, 0);
        }
        mouseReleased(-20, 55, 0);
        charTyped('Q', 0);
        check(text.value().startsWith("Q") && text.value().length() < 10,
                "text drag autoscroll across long value");
        var tokens = theme().tokens();
        // A copy of the current theme that differs only in typography. Its 1.5 scales make the
        // field draw larger text, so a drag over 1.5 times the width of "abc" must still select
        // exactly three characters.
        var scaledTheme = new UiTheme(theme().palette(), new UiTokens(tokens.panelPadding(),
                tokens.cardPadding(), tokens.smallGap(), tokens.mediumGap(), tokens.largeGap(),
                tokens.buttonPadding(), tokens.buttonMinimumWidth(), tokens.buttonMinimumHeight(),
                new UiTypography(1.0f, 1.5f, 1.5f, 1.5f), tokens.radii(), tokens.motion()));
        text.layout(font, scaledTheme, text.bounds());
        text.setValue("abcdef");
        mouseClicked(14, 55, 0);
        mouseDragged(14 + font.width("abc") * 1.5, 55, 0, font.width("abc") * 1.5, 0);
        mouseReleased(14 + font.width("abc") * 1.5, 55, 0);
        charTyped('Z', 0);
        check(text.value().equals("Zdef"), "scaled text selection uses logical coordinates");
        // Restores the unscaled layout so later clicks on the field use plain font widths.
        text.layout(font, theme(), text.bounds());

        // With a limit of 3, the fourth typed character is dropped, leaving "123".
        text.setMaxLength(3); text.setValue(""); charTyped('1', 0); charTyped('2', 0); charTyped('3', 0); charTyped('4', 0);
        check(text.value().equals("123"), "text max length");
        text.setEnabled(false); charTyped('5', 0); check(text.value().equals("123"), "disabled text rejects typing");
        text.setEnabled(true);

        // Focus order follows insertion order: Tab from the text field reaches the search field
        // added right after it, and Shift+Tab returns.
        click(text);
        keyPressed(GLFW.GLFW_KEY_TAB, 0, 0);
        check(search.isFocused(), "tab advances focus");
        charTyped('x', 0);
        check(search.value().equals("x"), "search text input");
        keyPressed(GLFW.GLFW_KEY_TAB, 0, GLFW.GLFW_MOD_SHIFT);
        check(text.isFocused(), "shift tab reverses focus");

        // The slider spans 0 to 100, starts at 50 and steps by 1, so Right raises it to 51 once
        // the click has focused it.
        click(slider);
        double beforeSliderKey = slider.value();
        keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        check(slider.value() > beforeSliderKey, "slider keyboard step");
        // Y 127 is the middle of the 115 to 139 track. The press lands near the left end and the
        // drag ends at x 160, about two thirds across, so only a drag that keeps updating after
        // the press can end above 50.
        mouseClicked(17, 127, 0);
        mouseDragged(160, 127, 0, 143, 0);
        mouseReleased(160, 127, 0);
        check(slider.value() > 50, "slider drag capture");
        // With range handles 20 and 80, pushing the lower value to 100 must still leave it below
        // the upper handle.
        slider.setValues(20, 80); slider.setValue(100);
        check(slider.value() < slider.upperValue(), "range handles remain ordered");

        // A click selects and the focus it gives lets Space deselect. The chip line repeats the
        // same sequence.
        click(toggle); check(toggle.isSelected(), "toggle mouse"); keyPressed(GLFW.GLFW_KEY_SPACE, 0, 0); check(!toggle.isSelected(), "toggle keyboard");
        click(chip); check(chip.isSelected(), "chip mouse"); keyPressed(GLFW.GLFW_KEY_SPACE, 0, 0); check(!chip.isSelected(), "chip keyboard");
        click(icon); check(actions[0] == 3, "icon mouse callback"); keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0); check(actions[0] == 4, "icon keyboard callback");

        // Down moves the highlight from Zero to One and Enter commits it, which also closes the
        // popup.
        click(select); check(select.isOpen(), "select opens"); keyPressed(GLFW.GLFW_KEY_DOWN, 0, 0); keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        check(select.value() == 1 && !select.isOpen(), "select keyboard commits");
        click(select); keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0); check(!select.isOpen(), "select escape closes");
        // The field ends at y 209; y 242 lies below it, where the open popup lists its options.
        // The check expects that point to hit One after the value was reset to 0.
        select.setValue(0); click(select); keyPressed(GLFW.GLFW_KEY_DOWN, 0, 0); mouseClicked(30, 242, 0); mouseReleased(30, 242, 0);
        check(select.value() == 1 && !select.isOpen(), "select popup mouse commit");
        // (240, 420) lies outside every widget placed here, so the click counts as outside the
        // open select.
        click(select); mouseClicked(240, 420, 0); check(!select.isOpen(), "select outside dismissal");

        check(scroll.maxScrollOffset() > 0, "scroll overflow measured");
        // Sends a wheel step of -1 through the platform hook at a point inside the scroll view
        // (260..440, 10..90), checking that native wheel input reaches the toolkit.
        UiPlatform.scroll(this, 280, 40, -1);
        check(scroll.scrollOffset() > 0, "native wheel reaches toolkit");

        // Drags from grid slot 0 to the centre of the item slot at (260, 160, 24, 24). Ghost
        // behaviour means the slot shows one diamond, the drop callback sees all 32, and the
        // container still holds 32.
        mouseClicked(272, 132, 0); mouseDragged(272, 172, 0, 0, 40); mouseReleased(272, 172, 0);
        check(slot.itemStack().is(Items.DIAMOND) && slot.itemStack().getCount() == 1 && droppedCount[0] == 32
                && inventory.getItem(0).getCount() == 32, "inventory ghost drag preserves original");
        click(slot); keyPressed(GLFW.GLFW_KEY_DELETE, 0, 0); check(slot.itemStack().isEmpty(), "ghost slot delete");
        // Right click on the grid picks a single item, which the following click places, so the
        // drop callback now reports 1.
        mouseClicked(272, 132, 1); mouseReleased(272, 132, 1); click(slot);
        check(slot.itemStack().getCount() == 1 && droppedCount[0] == 1
                && inventory.getItem(0).getCount() == 32, "inventory right click picks one");
        // Selects the first tab by clicking its header, then Right moves the selection to index 1.
        mouseClicked(270, 218, 0); mouseReleased(270, 218, 0);
        keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0); check(tabs.selectedIndex() == 1, "tabs keyboard navigation");
        // Y 322 is inside the table's 290 to 360 area below its header. A wheel step over it must
        // move the six rows, which overflow 70 px.
        mouseClicked(270, 322, 0); mouseReleased(270, 322, 0);
        check(table.selectedIndex() >= 0, "table row click");
        UiPlatform.scroll(this, 280, 320, -1); check(table.scrollOffset() > 0, "table native scroll");

        // The menu's box is 144 px from (480, 10), so (552, 82) is its centre. Pressing there and
        // dragging to the upper right before release must run exactly one segment action.
        radial.open();
        mouseClicked(552, 82, 0); mouseDragged(580, 70, 0, 28, -12); mouseReleased(580, 70, 0);
        check(radialActions[0] == 1, "radial drag selects segment");

        var modal = new Modal(Component.literal("Modal"), new TextField());
        // Escape is expected to go to the modal first and close it, leaving no modal.
        showModal(modal);
        check(modal() == modal, "modal opens");
        keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        check(modal() == null, "modal escape closes");
        toastHost().info(Component.literal("Validation toast"));
        check(toastHost().size() == 1, "toast lifecycle starts");
        // closeModal runs before handing this screen and the slot to the JEI checks. The name is
        // appended directly, so it counts as passed whenever verify returns without throwing.
        if (Boolean.getBoolean("r_ui_lib.validateJei")) {
            closeModal();
            UiJeiValidation.verify(this, slot);
            checks.add("JEI gui properties and ghost targets");
        }
    }

    /**
     * Works on a chart outside the screen and calls its handlers directly. Data coordinates are
     * turned into screen points through the chart's viewport and plot bounds, so the checks do not
     * depend on axis margins. The chart starts with points (0, 0) and (100, 1) in a 0..100 by 0..1
     * view.
     */
    private void curveChartChecks() {
        List<List<CurvePoint>> commits = new ArrayList<>();
        var chart = new CurveChart(List.of(new CurvePoint(0, 0, 0), new CurvePoint(100, 1, 0)),
                new CurveViewport(0, 100, 0, 1)).setOnCommit(commits::add);
        chart.layout(font, UiTheme.DARK, new Bounds(20, 20, 240, 150));
        Bounds plot = chart.plotBounds();
        CurveViewport view = chart.viewport();
        double startX = view.toScreenX(100, plot);
        double startY = view.toScreenY(1, plot);
        double targetY = view.toScreenY(.50, plot);
        // Pressing exactly on (100, 1) must select point index 1.
        check(chart.mouseClicked(startX, startY, 0) && chart.selectedIndex() == 1,
                "curve chart selects a point");
        // Dragging straight down to y 0.5 and releasing must commit once, keep x at 100, and land
        // within 0.02 of 0.5.
        chart.mouseDragged(startX, targetY, 0, 0, targetY - startY);
        chart.mouseReleased(startX, targetY, 0);
        check(commits.size() == 1 && Math.abs(chart.points().get(1).y() - .50) < .02
                && chart.points().get(1).x() == 100,
                "curve chart drags a point and commits once");
        // Aims 20 px above the curve at x 50, away from both points. Two clicks there form a
        // double-click that adds a point. It sorts between the endpoints, so it becomes index 1
        // and is selected.
        double midX = view.toScreenX(50, plot);
        double midY = view.toScreenY(chart.valueAt(50), plot) - 20;
        chart.mouseClicked(midX, midY, 0);
        chart.mouseClicked(midX, midY, 0);
        check(chart.points().size() == 3 && chart.selectedIndex() == 1,
                "curve chart double-click adds a point");
        CurvePoint added = chart.points().get(1);
        // Button 1 is a right click; on the added point it removes it, bringing the count back to
        // 2.
        check(chart.mouseClicked(view.toScreenX(added.x(), plot), view.toScreenY(added.y(), plot), 1)
                && chart.points().size() == 2, "curve chart right-click removes a point");
        // The same right click on the first endpoint must be refused, because two points is the
        // floor.
        chart.mouseClicked(view.toScreenX(0, plot), view.toScreenY(0, plot), 1);
        check(chart.points().size() == 2, "curve chart keeps the minimum point count");
        double pointX = view.toScreenX(100, plot);
        double pointY = view.toScreenY(chart.points().get(1).y(), plot);
        check(chart.tooltipAt(pointX, pointY).lines().get(0).getString().equals("x: 100"),
                "curve chart tooltip defaults to x/y names");
        // The tooltip labels override the axis labels for its three lines (x, y, slope), so
        // identical axis names do not affect the check.
        chart.setAxisLabels(Component.literal("Y"), Component.literal("Y"));
        chart.setTooltipLabels(Component.literal("Altitude"), Component.literal("Pressure"),
                Component.literal("Slope"));
        Tooltip labelled = chart.tooltipAt(pointX, pointY);
        check(labelled.lines().get(0).getString().startsWith("Altitude: ")
                && labelled.lines().get(1).getString().startsWith("Pressure: ")
                && labelled.lines().get(2).getString().startsWith("Slope: "),
                "curve chart tooltip uses custom labels");
    }

    /**
     * Clears the widgets left by inputChecks, iterating over a copy because removing from the live
     * child list while looping over it would fail. Then it tests the colour picker in a modal,
     * horizontal scrolling, selection widgets placed on the root, screen focus transfer, and
     * loading of every built-in playground layout.
     */
    private void colorControlChecks() {
        var root = (AbsoluteLayout) root();
        for (UiComponent child : List.copyOf(root.children())) {
            root.remove(child);
        }
        // -1 means nothing has been committed yet, and it never equals a 24-bit colour such as
        // 0xABCDEF.
        int[] committed = {-1};
        int[] cancelled = {0};
        var picker = new ColorPicker(0x123456, value -> committed[0] = value,
                () -> cancelled[0]++);
        showModal(new Modal(Component.literal("Color"), picker, 260, 270));
        List<TextField> fields = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        List<Slider> sliders = new ArrayList<>();
        // Gathers the picker's fields, buttons and sliders in visit order. The checks treat the
        // first field as hex input, the first button as apply, the second as cancel and the first
        // slider as a colour channel.
        picker.visitComponents(c -> {
            if (c instanceof TextField f) {
                fields.add(f);
            }
            if (c instanceof Button b) {
                buttons.add(b);
            }
            if (c instanceof Slider v) {
                sliders.add(v);
            }
        });
        // Editing the hex text must change the previewed value while leaving committed at -1.
        fields.get(0).setValue("#ABCDEF");
        check(picker.value() == 0xABCDEF && committed[0] == -1, "color preview does not commit");
        // A three-digit value must disable apply; a valid value is then restored so apply works
        // below.
        fields.get(0).setValue("#bad");
        check(!buttons.get(0).isEnabled(), "invalid hex prevents apply");
        fields.get(0).setValue("#ABCDEF");
        // The click gives the slider focus, so Left changes the preview.
        click(sliders.get(0));
        keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0);
        check(picker.value() != 0xABCDEF, "color slider keyboard edits preview");
        click(buttons.get(0));
        check(committed[0] == picker.value(), "color apply commits preview");
        committed[0] = -1;
        click(buttons.get(1));
        check(cancelled[0] == 1 && committed[0] == -1, "color cancel leaves committed value untouched");
        // Closed before the root gets new widgets, so later clicks reach the root instead of the
        // modal.
        closeModal();

        // Five buttons of preferred width 100 need at least 500 px in a 160-wide view, so the
        // content overflows horizontally.
        var scroll = root.addAt(new HorizontalScrollView(5), new Bounds(10, 10, 160, 80));
        for (int i = 0; i < 5; i++) {
            var b = scroll.add(new Button(Component.literal("Item " + i), () -> {
            }));
            b.setPreferredSize(100, 30);
        }
        root.layout(font, theme(), new Bounds(0, 0, width, height));
        check(scroll.maxScrollOffset() > 0, "horizontal overflow measured");
        scroll.mouseScrolled(40, 40, 0, -1);
        check(scroll.scrollOffset() > 0, "horizontal wheel scrolls");
        scroll.setFocused(true);
        int before = scroll.scrollOffset();
        scroll.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        check(scroll.scrollOffset() > before, "horizontal keyboard scrolls");
        // (140, 86) sits near the bottom edge of the 10..90 view, where the horizontal thumb is
        // expected. Dragging 20 px right must leave the view scrolled.
        scroll.mouseClicked(140, 86, 0);
        scroll.mouseDragged(160, 86, 0, 20, 0);
        scroll.mouseReleased(160, 86, 0);
        check(scroll.scrollOffset() > 0, "horizontal thumb drag");

        // A tooltip set on the swatch must replace whatever it would show by default.
        var swatch = new ColorSwatch(0x123456, false, () -> {
        });
        var tooltip = Tooltip.of(Component.literal("#123456 · 25%"));
        swatch.tooltip(tooltip);
        check(swatch.tooltip() == tooltip, "color swatch preserves custom percentage tooltip");

        // The segmented control's callback also increments childActions. The card check that reads
        // it runs before any segment changes.
        int[] parentActions = {0}, childActions = {0};
        var cardContent = new Column(4);
        cardContent.add(new Label(Component.literal("Select background")));
        var child = cardContent.add(new Button(Component.literal("Child"), () -> childActions[0]++));
        var card = root.addAt(new SelectableCard(cardContent, false, () -> parentActions[0]++),
                new Bounds(300, 120, 200, 100));
        SegmentedControl<Integer> segments = root.addAt(new SegmentedControl<>(List.of(
                new SegmentedControl.Option(0, Component.literal("Free")),
                new SegmentedControl.Option(1, Component.literal("Disabled"), false),
                new SegmentedControl.Option(2, Component.literal("Color"))), 0,
                value -> childActions[0]++), new Bounds(300, 240, 250, 26));
        // Shared by the group and the standalone radio. The expected total goes: 0 after the
        // disabled click, 1 for Color, 2 for Up, 3 for End, still 3 after setValue, then 4 after
        // the radio's first click.
        int[] radioChanges = {0};
        RadioGroup<Integer> radios = root.addAt(new RadioGroup<>(List.of(
                new RadioGroup.Option(0, Component.literal("Free")),
                new RadioGroup.Option(1, Component.literal("Disabled"), false),
                new RadioGroup.Option(2, Component.literal("Color"))), null,
                value -> radioChanges[0]++), new Bounds(300, 280, 200, 54));
        var radio = root.addAt(new Radio(Component.literal("Radio"), false,
                () -> radioChanges[0]++), new Bounds(520, 280, 100, 16));
        int[] stepperValue = {-1};
        // Range 0..8 by 1, starting at 7, so one wheel step up reaches 8 and a second is refused.
        Stepper<Integer> stepper = root.addAt(Stepper.ofRange(Component.literal("Near"), 0, 8, 1, 7,
                value -> Component.literal(value + " m"), value -> stepperValue[0] = value),
                new Bounds(300, 340, 160, 12));
        // No initial option, so the "Not set" text is shown until the first step.
        Stepper<String> sides = root.addAt(Stepper.ofOptions(Component.literal("Looks at"),
                List.of("Front", "Rear"), null, Component::literal,
                Component.literal("Not set"), true, value -> {
                }), new Bounds(300, 356, 160, 12));
        stepper.tooltip(Component.literal("Range help"));
        layoutRoot(theme());
        // hitTest on the card at the child's centre yields the child. Sending the press and
        // release to it must run only the child's action.
        UiComponent hit = card.hitTest(child.bounds().centerX(), child.bounds().centerY());
        hit.mouseClicked(child.bounds().centerX(), child.bounds().centerY(), 0);
        hit.mouseReleased(child.bounds().centerX(), child.bounds().centerY(), 0);
        check(childActions[0] == 1 && parentActions[0] == 0,
                "card child consumes input without selecting parent");
        // (305, 125) is 5 px inside the card's corner, outside its content, so the card itself is
        // returned.
        check(card.hitTest(305, 125) == card, "passive card background selects frame");
        card.setFocused(true);
        card.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        check(parentActions[0] == 1, "card keyboard activation");
        // From Free, Right skips the disabled middle option and lands on Color. A click at x 420,
        // in the middle third of the 300..550 control, must leave it on Color.
        segments.setFocused(true); segments.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        check(segments.value() == 2, "segmented arrows skip disabled option");
        segments.mouseClicked(420, 250, 0); segments.mouseReleased(420, 250, 0);
        check(segments.value() == 2, "segmented disabled option rejects click");
        segments.keyPressed(GLFW.GLFW_KEY_HOME, 0, 0); check(segments.value() == 0, "segmented home selects first enabled option");
        check(radios.value() == null, "radio group may start empty");
        // Y 307 and 325 fall in the middle and bottom thirds of the 54-high group, where the
        // disabled option and Color are expected.
        radios.mouseClicked(310, 307, 0); radios.mouseReleased(310, 307, 0);
        check(radios.value() == null && radioChanges[0] == 0, "radio group disabled option rejects click");
        radios.mouseClicked(310, 325, 0); radios.mouseReleased(310, 325, 0);
        check(radios.value() == 2 && radioChanges[0] == 1, "radio group mouse selects on release");
        radios.keyPressed(GLFW.GLFW_KEY_UP, 0, 0);
        check(radios.value() == 0, "radio group arrows skip disabled option");
        radios.keyPressed(GLFW.GLFW_KEY_END, 0, 0);
        check(radios.value() == 2, "radio group end selects last enabled option");
        radios.setValue(0);
        check(radioChanges[0] == 3, "radio group setValue skips callback");
        radio.mouseClicked(525, 285, 0); radio.mouseReleased(525, 285, 0);
        check(radio.isSelected() && radioChanges[0] == 4, "radio mouse selects");
        radio.mouseClicked(525, 285, 0); radio.mouseReleased(525, 285, 0);
        check(radio.isSelected() && radioChanges[0] == 4, "radio click never clears selection");
        // Wheel up from 7 reports 8 to the callback. A second step must keep both the value and
        // the last reported value at 8.
        stepper.mouseScrolled(380, 346, 0, 1);
        check(stepperValue[0] == 8, "stepper wheel steps up");
        stepper.mouseScrolled(380, 346, 0, 1);
        check(stepper.value() == 8 && stepperValue[0] == 8, "stepper holds at its maximum");
        // X 301 is at the label's start and x 455 near the stepper's right end, so only the label
        // area carries the tooltip.
        check(stepper.tooltipAt(301, 346) != null && stepper.tooltipAt(455, 346) == null,
                "stepper tooltip stays on the label");
        // Stepping backwards from no option picks the last one, Rear, and the next step forward
        // wraps past it to Front.
        sides.mouseScrolled(380, 362, 0, -1);
        check("Rear".equals(sides.value()), "option stepper starts backwards at the last option");
        sides.mouseScrolled(380, 362, 0, 1);
        check("Front".equals(sides.value()), "option stepper wraps");
        focusComponent(segments);
        check(focusedComponent() == segments && segments.isFocused(),
                "screen exposes focus for tree replacement");
        focusComponent(card);
        check(card.isFocused() && !segments.isFocused(),
                "screen transfers visible focus to replacement");
        // Each built-in layout JSON is read from the classpath, normalized and built with no-op
        // callbacks; a layout passes if none of that throws. A missing resource yields a null
        // stream, which InputStreamReader rejects with NullPointerException. That error is wrapped
        // like any other, so render records the failure.
        for (var layout : UiPlaygroundScreen.builtInLayouts()) {
            try (InputStream stream = UiValidation.class.getResourceAsStream(
                    UiPlaygroundScreen.BUILT_IN_LAYOUT_DIRECTORY + layout.id() + ".json")) {
                var document = new GsonBuilder().create().fromJson(
                        new InputStreamReader(stream, StandardCharsets.UTF_8),
                        PlaygroundDocument.class);
                document.normalize();
                PlaygroundComponentFactory.build(document.root, PlaygroundComponentFactory.newComponentMap(),
                        node -> {
                        }, (node, value) -> {
                        });
                check(true, "built-in layout " + layout.id());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Waits for a scaled area of at least 320x240. Since tested is set before the checks, a
        // later frame never runs them again.
        if (tested || width < 320 || height < 240) {
            return;
        }
        tested = true;
        try {
            Files.createDirectories(output);
            // Old result files are removed first, so the folder only ever shows the outcome of
            // this run.
            Files.deleteIfExists(output.resolve("failure.txt"));
            Files.deleteIfExists(output.resolve("results.json"));
            // Order matters: inputChecks builds widgets on the root that colorControlChecks then
            // clears, and workshopChecks uses its own probe screen.
            curveChartChecks();
            inputChecks();
            colorControlChecks();
            workshopChecks(graphics);
            Files.writeString(output.resolve("results.json"), new GsonBuilder().setPrettyPrinting()
                    .create().toJson(Map.of("passed", true, "checks", checks)));
            // Only reached when every check passed and results.json was written.
            Minecraft.getInstance().stop();
        } catch (Exception | AssertionError error) {
            try {
                Files.createDirectories(output);
                Files.writeString(output.resolve("failure.txt"), error.toString());
            } catch (Exception ignored) {
            }
            throw new IllegalStateException("R-UI runtime validation failed", error);
        }
    }

    /**
     * Builds an OverlayProbe screen in the Workshop theme with its own root and the current size,
     * so modal focus handling is tested apart from this screen. The remaining checks then call
     * individual widgets directly.
     */
    private void workshopChecks(GuiGraphics graphics) {
        var root = new AbsoluteLayout();
        Button returnTarget = root.addAt(new Button(Component.literal("Return focus"),
                () -> {
                }), new Bounds(10, 10, 100, 20));
        OverlayProbe probe = new OverlayProbe(root);
        probe.init(Minecraft.getInstance(), width, height);
        // The button holds focus before the modal opens, giving the modal a focus to restore when
        // it closes.
        probe.focusForTest(returnTarget);
        Select<Integer> choice = new Select<>(
                List.of(new Select.Option(0, Component.literal("First")),
                        new Select.Option(1, Component.literal("Second"))), 0, value -> {
        });
        probe.showModal(new Modal(Component.literal("Dialog"), choice, 240, 100));
        // The check expects the modal to have moved focus to the select, so Enter opens it.
        probe.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        check(choice.isOpen(), "modal select opens through screen focus");
        // The first Escape must close only the popup and keep focus on the select. The second
        // starts closing the modal, and finishClose renders its closing pass with the mouse at
        // (-100, -100), off screen. After that, focus must be back on the button.
        probe.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        check(!choice.isOpen() && probe.focusForTest() == choice,
                "Escape dismisses popup before its modal");
        probe.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        probe.finishClose(new UiContext(graphics, font, UiTheme.WORKSHOP, -100, -100, width, height, 0));
        check(probe.focusForTest() == returnTarget && returnTarget.isFocused(),
                "modal close restores attached root focus");

        UiTheme theme = UiTheme.WORKSHOP;
        int[] actions = {0};
        var button = new IconButton(Component.literal("Pause"), UiIcons.PAUSE, () -> actions[0]++);
        // Setting selected state, icon and accessible name must not run the action, so the counter
        // stays 0.
        button.setSelected(true);
        button.setIcon(UiIcons.PLAY);
        button.setAccessibleName(Component.literal("Play"));
        check(button.isSelected() && actions[0] == 0,
                "Workshop selected setter does not execute actions");
        button.layout(font, theme, new Bounds(5, 5, 20, 20));
        // When disabled, normal hit testing ignores the button. Inspection hit testing still finds
        // it and its tooltip remains, so help stays reachable.
        button.setEnabled(false);
        check(button.hitTest(10, 10) == null && button.inspectionHitTest(10, 10) == button
                && button.tooltip() != null, "disabled help is independent of activation");

        MutableComponent label = Component.literal("Long title with Unicode: café and 🎵");
        // Ellipsizing the styled Unicode label to 60 px must give text no wider than 60 px as
        // measured by the font.
        check(font.width(UiText.ellipsize(font, label, 60)) <= 60,
                "styled Unicode ellipsis fits its actual font bounds");
        var tabs = new Tabs().setPlacement(Tabs.Placement.RIGHT);
        tabs.addTab(Component.literal("First"), UiIcons.PLAY, new Label(Component.literal("First")));
        tabs.addTab(Component.literal("Second"), UiIcons.SETTINGS, new Label(Component.literal("Second")));
        // With tabs on the right of bounds 10..210, x 200 is on the outer edge of the tab strip. A
        // click there at y 45 must select the second tab, and Up then returns to the first, since
        // side tabs use vertical arrows.
        tabs.layout(font, theme, new Bounds(10, 10, 200, 100));
        check(tabs.hitTest(200, 45) == tabs, "side tab outer edge belongs to the input bounds");
        tabs.mouseClicked(200, 45, 0);
        check(tabs.selectedIndex() == 1, "side tab click selects its page");
        tabs.setFocused(true);
        tabs.keyPressed(GLFW.GLFW_KEY_UP, 0, 0);
        check(tabs.selectedIndex() == 0, "side tabs use vertical keyboard arrows");

        // Starting at its maximum of 10, the stepper can step down but not up. Construction must
        // not call the callback, so actions stays 0.
        Stepper<Integer> bounded = Stepper.ofRange(Component.literal("Range"), 0, 10, 1, 10,
                value -> Component.literal(value.toString()), value -> actions[0]++);
        check(bounded.canStep(-1) && !bounded.canStep(1) && actions[0] == 0,
                "bounded stepper disables only the unavailable direction");
        MutableComponent slotsLabel = Component.literal("Slots");
        Stepper<Integer> slots = Stepper.ofRange(slotsLabel, 2, 8, 1, 5, value -> Component.literal(value.toString()),
                value -> {
                });
        // Measures the stepper with ample space (1000x100), then lays it out at exactly that size
        // with value "5". There must be at least 30 px between the arrows, the label must fit, and
        // the height must reach the theme's button minimum.
        UiSize natural = slots.measureNatural(font, theme, 1000, 100);
        Stepper.Layout stepLayout = Stepper.layout(font, theme,
                new Bounds(0, 0, natural.width(), natural.height()), slotsLabel, Component.literal("5"));
        check(stepLayout.plus().x() - stepLayout.minus().right() >= 30
                && font.width(slotsLabel) <= stepLayout.labelRight()
                && natural.height() >= theme.tokens().buttonMinimumHeight(),
                "Workshop stepper natural size fits label, arrows and value");
        var itemCard = new ItemCard(new ItemStack(Items.STONE), Component.literal("Stone"), () -> {
        });
        itemCard.layout(font, theme, new Bounds(0, 0, 100, 24));
        itemCard.tooltip(Component.literal("Custom"));
        // Inside its bounds the card reports an item tooltip; at x 200, outside, the item tooltip
        // is empty. The custom tooltip is still returned alongside it.
        check(!itemCard.itemTooltipAt(5, 5).isEmpty() && itemCard.itemTooltipAt(200, 5).isEmpty()
                && itemCard.tooltipAt(5, 5) != null,
                "item card reports its item for the screen's single tooltip pass");

        // A single short row does not overflow the 50-high list, yet it must end before the
        // scrollbar hit gutter.
        var list = new ScrollView(0);
        Label child = list.add(new Label(Component.literal("A long row")));
        list.layout(font, theme, new Bounds(0, 0, 100, 50));
        check(child.bounds().right() <= 100 - theme.skin().metrics().scrollbarHitWidth(),
                "Workshop reserves the scrollbar gutter");
    }

    /**
     * Exposes the screen's focus setter and getter and its closing-modal render under
     * package-private names, so workshopChecks can drive this second screen from outside.
     */
    private static final class OverlayProbe extends UiScreen {
        OverlayProbe(UiComponent root) {
            super(Component.literal("Overlay probe"), root, UiTheme.WORKSHOP);
        }

        void focusForTest(UiComponent component) {
            focusComponent(component);
        }

        UiComponent focusForTest() {
            return focusedComponent();
        }

        /**
         * Renders one closing-modal pass with the given context, which the modal check needs
         * before focus returns to the root.
         */
        void finishClose(UiContext context) {
            renderClosingModal(context);
        }
    }
}
