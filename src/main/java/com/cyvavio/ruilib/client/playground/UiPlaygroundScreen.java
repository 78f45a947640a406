/*
 * Edits a tree of PlaygroundNode objects through three panels: a component palette on the left, a
 * canvas in the middle and a property inspector on the right, with a toolbar across the top. Every
 * change to a node is followed by rebuildCanvas, which normalizes the document, has
 * PlaygroundComponentFactory build live components into a scratch layout and moves them into the
 * stable canvas. The same pass refreshes the node-to-component map that hit testing, debug
 * outlines and dragging all read. Mouse and key handling branches on previewMode: edit mode
 * selects, drags, resizes, reparents and drops nodes, while preview mode forwards input to the
 * live components and supports Tab focus and middle-drag panning. Documents are saved as
 * pretty-printed JSON under the game directory, with a pointer file naming the last save, and
 * built-in examples are read from classpath resources.
 */
package com.cyvavio.ruilib.client.playground;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.cyvavio.ruilib.platform.UiPlatform;
import com.cyvavio.ruilib.ui.AbsoluteLayout;
import com.cyvavio.ruilib.ui.Alignment;
import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.Column;
import com.cyvavio.ruilib.ui.Label;
import com.cyvavio.ruilib.ui.Modal;
import com.cyvavio.ruilib.ui.ProgressBar;
import com.cyvavio.ruilib.ui.Row;
import com.cyvavio.ruilib.ui.Select;
import com.cyvavio.ruilib.ui.Slider;
import com.cyvavio.ruilib.ui.Stepper;
import com.cyvavio.ruilib.ui.SurfaceVariant;
import com.cyvavio.ruilib.ui.Tabs;
import com.cyvavio.ruilib.ui.Toggle;
import com.cyvavio.ruilib.ui.Tooltip;
import com.cyvavio.ruilib.ui.UiComponent;
import com.cyvavio.ruilib.ui.UiContext;
import com.cyvavio.ruilib.ui.UiIcons;
import com.cyvavio.ruilib.ui.UiPaint;
import com.cyvavio.ruilib.ui.UiScreen;
import com.cyvavio.ruilib.ui.UiText;
import com.cyvavio.ruilib.ui.UiTextStyle;
import com.cyvavio.ruilib.ui.UiTheme;
import com.cyvavio.ruilib.ui.UiThemes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The canvas AbsoluteLayout created by the public constructor is handed to the superclass along
 * with the title and is also kept here, so the rebuild and pan code can swap and move its children
 * directly.
 */
public final class UiPlaygroundScreen extends UiScreen {
    /**
     * One pretty-printing Gson instance is shared by saving, by reading saved layouts and by
     * reading built-in examples, so all three use the same JSON shape for PlaygroundDocument.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int SIDEBAR_WIDTH = 98;
    private static final int INSPECTOR_WIDTH = 168;
    private static final int TOOLBAR_HEIGHT = 28;
    private static final int PALETTE_BOTTOM_PADDING = 12;
    /**
     * Length of one full up-and-down progress animation cycle in preview: 30 ticks in the ratio is
     * 0.5, at 60 ticks it peaks at 1.0, and at 90 ticks it is back to 0.5.
     */
    private static final int PROGRESS_PREVIEW_CYCLE_TICKS = 120;
    /**
     * loadBuiltInLayout appends a layout id and ".json" to this prefix, so the id "basic" resolves
     * to the resource "/assets/r_ui_lib/playground/layouts/basic.json".
     */
    static final String BUILT_IN_LAYOUT_DIRECTORY = "/assets/r_ui_lib/playground/layouts/";
    /**
     * Each id must match a JSON resource file name under the directory above; this list, in this
     * order, is what builtInLayouts returns.
     */
    private static final List<BuiltInLayout> BUILT_IN_LAYOUTS = List.of(
            new BuiltInLayout("basic", "Basic — Basic components"),
            new BuiltInLayout("input", "Input — Input components"),
            new BuiltInLayout("layout", "Layout — Layout components"),
            new BuiltInLayout("data", "Data — Data components"),
            new BuiltInLayout("status", "Status — Status components"),
            new BuiltInLayout("scroll", "Scroll — Scroll components"),
            new BuiltInLayout("workshop-showcase", "Workshop — Reference composition"));
    /**
     * Category order here is the order of the palette rows. The name doubles as the key in
     * collapsedPaletteCategories, and each type string is handed to PlaygroundNode.create when it
     * is dropped on the canvas.
     */
    private static final List<PaletteCategory> PALETTE_CATEGORIES = List.of(
            new PaletteCategory("Basic", List.of(
                    "label", "button", "iconbutton", "toggle", "chip", "radio", "infobox")),
            new PaletteCategory("Input", List.of(
                    "select", "textfield", "searchfield", "slider", "stepper",
                    "segmented", "radiogroup", "colorswatch", "colorpicker")),
            new PaletteCategory("Layout", List.of(
                    "panel", "card", "divider", "row", "column", "stack",
                    "absolute", "grid", "spacer")),
            new PaletteCategory("Data", List.of(
                    "selectablecard", "itemcard", "itemslot", "itemgrid", "table",
                    "tabs", "itempreview", "curvechart", "inventory")),
            new PaletteCategory("Status", List.of("progressbar", "radial", "modal-demo", "toast-demo")),
            new PaletteCategory("Scroll", List.of("scroll", "clip", "hscroll")));

    /**
     * Replaced as a whole by new, load and built-in load; the constructor first tries to replace
     * it with the last saved layout.
     */
    private PlaygroundDocument document = PlaygroundDocument.empty("untitled");
    /**
     * The node shown in the inspector, or null when nothing is selected; it is reset to null
     * whenever the document is replaced or the node is removed.
     */
    private PlaygroundNode selected;
    private final AbsoluteLayout canvas;
    /**
     * Rebuilt on every rebuildCanvas, so components taken from an earlier map are no longer on
     * screen. The document root always maps to the canvas itself.
     */
    private Map<PlaygroundNode, UiComponent> componentMap = PlaygroundComponentFactory.newComponentMap();
    /**
     * Component that holds keyboard focus in preview; key and character input are offered to it
     * before the superclass.
     */
    private UiComponent focusedPreviewComponent;
    /**
     * Set only when a preview component accepted a press, so later drag and release events go to
     * that same component.
     */
    private UiComponent pressedPreviewComponent;
    private String status = "Arraste componentes da paleta para o canvas.";
    /**
     * Counts action and selection callbacks from the live components; shown in the preview caption
     * and reset by new and load.
     */
    private int clickCount;
    private boolean previewMode;
    /**
     * Index of the first palette entry drawn, where category headers count as entries; kept
     * between zero and maxPaletteScrollOffset.
     */
    private int paletteScrollOffset;
    /**
     * Category names whose types are hidden; the header row of a collapsed category still shows
     * and toggles it back.
     */
    private final Set<String> collapsedPaletteCategories = new LinkedHashSet<>();
    /**
     * Accumulated canvas pan, clamped to plus or minus 100000. It is added to the placement of
     * each direct child of the canvas and subtracted when mouse positions are turned into root
     * coordinates.
     */
    private int previewPanX;
    private int previewPanY;
    /**
     * Mouse position at the previous middle-drag event, so each drag event pans only by the
     * movement since then.
     */
    private int lastPanX;
    private int lastPanY;
    private boolean panningPreview;
    /**
     * Drives progressPreviewRatio; advanced only in preview ticks and reset to zero on each mode
     * switch.
     */
    private int progressPreviewTicks;
    /**
     * The panel geometry below is computed by updateCanvasLayout; in preview both side panels are
     * zero wide and the canvas takes the width.
     */
    private int sidebarWidth;
    private int inspectorWidth;
    private int canvasX;
    private int canvasY;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Non-null while a palette entry is being dragged; the node is only created on release over
     * the canvas.
     */
    private String paletteDragType;
    /**
     * Node pressed in edit mode; the drag offsets are the pointer position minus the component's
     * top-left corner at the press, so moving keeps the grab point under the pointer.
     */
    private PlaygroundNode draggingNode;
    private int dragOffsetX;
    private int dragOffsetY;
    private int lastMouseX;
    private int lastMouseY;
    /**
     * Becomes true once one drag event moves more than one pixel in summed X and Y distance;
     * release reparents only when it is set, which separates a click from a drag.
     */
    private boolean hasDragged;
    /**
     * True when the press landed in the seven-pixel bottom-right corner of the selected component,
     * turning the drag into a resize.
     */
    private boolean resizing;
    /**
     * Created in init; before that they are null, which is why refreshInspector returns early when
     * textField is missing.
     */
    private EditBox nameField, textField, colorField, xField, yField, widthField, heightField, gapField, rangeField;
    private EditBox sliderValueField, sliderUpperValueField;
    private EditBox itemSlotBackgroundField;
    /**
     * Holds every inspector field and button but not the name field; tick walks it to tick the
     * editors and refreshInspector uses it to hide everything in preview.
     */
    private final List<AbstractWidget> inspectorWidgets = new ArrayList<>();
    private Button horizontalAlignmentButton, verticalAlignmentButton, enabledButton;

    public UiPlaygroundScreen() {
        this(new AbsoluteLayout());
    }

    /**
     * The saved layout is loaded before the first build so the canvas opens showing it. This runs
     * before init, so the font may still be null and the canvas size is still zero, cases
     * rebuildCanvas allows for.
     */
    private UiPlaygroundScreen(AbsoluteLayout canvas) {
        super(Component.literal("UI Toolkit Playground"), canvas);
        this.canvas = canvas;
        loadLastSavedDocument();
        rebuildCanvas();
    }

    /**
     * Runs each time the screen opens or is resized: it recomputes the panel layout, places the
     * toolbar left to right, with each addTopButton returning the next free x, then creates and
     * fills the inspector widgets.
     */
    @Override protected void init() {
        super.init();
        int screenWidth = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int screenHeight = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        updateCanvasLayout(screenWidth, screenHeight);

        boolean narrow = screenWidth < 300;
        // Example: a 400-wide screen gives 400 / 5 = 80, raised to at least 62, then capped at 78;
        // a narrow 250-wide screen gives 50, which stays between 36 and 78.
        int nameWidth = Math.min(78, Math.max(narrow ? 36 : 62, screenWidth / 5));
        int cursorX = 6;
        nameField = addRenderableWidget(new EditBox(font, cursorX, 5, nameWidth, 20, Component.literal("Layout name")));
        nameField.setMaxLength(40);
        nameField.setValue(document.name);
        cursorX += nameWidth + 3;
        // Space left after the name field, minus a 24-pixel margin, is split eight ways for the
        // eight toolbar buttons; at width 400, cursorX is 87, so 289 / 8 gives 36-pixel buttons.
        int availableWidth = screenWidth - cursorX - 24;
        int buttonWidth = Math.max(20, availableWidth / 8);
        String newLabel = narrow ? "N" : "New";
        String saveLabel = narrow ? "S" : "Save";
        String loadLabel = narrow ? "L" : "Load";
        // The label names the mode the button switches to; modeButtonUpdate finds this button
        // again by exactly these four strings.
        String modeLabel = narrow ? (previewMode ? "E" : "P") : (previewMode ? "Edit" : "Preview");
        String closeLabel = narrow ? "X" : "Close";
        cursorX = addTopButton(cursorX, newLabel, buttonWidth, this::newDocument);
        cursorX = addTopButton(cursorX, saveLabel, buttonWidth, this::saveDocument);
        cursorX = addTopButton(cursorX, loadLabel, buttonWidth, this::openLoadPicker);
        cursorX = addTopButton(cursorX, modeLabel, buttonWidth, this::toggleMode);
        String toastLabel = narrow ? "T" : "Toast";
        cursorX = addTopButton(cursorX, toastLabel, buttonWidth, this::showToastDemo);
        String modalLabel = narrow ? "D" : "Dialog";
        cursorX = addTopButton(cursorX, modalLabel, buttonWidth, this::showModalDemo);
        String themeLabel = narrow ? "Th" : "Theme";
        cursorX = addTopButton(cursorX, themeLabel, buttonWidth, this::openThemePicker);
        addTopButton(cursorX, closeLabel, buttonWidth, this::onClose);

        // Emptied first so that after a resize the list holds only the widgets created in this
        // pass.
        inspectorWidgets.clear();
        createInspectorWidgets(screenWidth);
        refreshInspector();
    }

    /**
     * Example at 400 by 240 in edit mode: the width is under 470, so the sidebar is 76 and the
     * inspector 118, which gives canvasX 84 and canvasWidth 400 - 76 - 118 - 24 = 182; canvasY is
     * 36 and canvasHeight 240 - 28 - 24 = 188. In preview the canvas starts at x 8 and is 384
     * wide.
     */
    private void updateCanvasLayout(int screenWidth, int screenHeight) {
        if (previewMode) {
            sidebarWidth = 0;
            inspectorWidth = 0;
            canvasX = 8;
            canvasWidth = Math.max(28, screenWidth - 16);
        } else {
            sidebarWidth = screenWidth < 470 ? 76 : SIDEBAR_WIDTH;
            inspectorWidth = screenWidth < 470 ? 118 : INSPECTOR_WIDTH;
            if (screenWidth < 300) {
                sidebarWidth = 58;
                inspectorWidth = 94;
            }
            canvasX = sidebarWidth + 8;
            canvasWidth = Math.max(28, screenWidth - sidebarWidth - inspectorWidth - 24);
        }
        canvasY = TOOLBAR_HEIGHT + 8;
        canvasHeight = Math.max(40, screenHeight - TOOLBAR_HEIGHT - 24);
        // The number of visible palette rows depends on canvasHeight, so a shorter canvas can
        // leave the old offset past the end.
        paletteScrollOffset = Math.min(paletteScrollOffset, maxPaletteScrollOffset());
        root().layout(font, theme(), new Bounds(canvasX, canvasY, canvasWidth, canvasHeight));
    }

    /**
     * Keeps the superclass's relayout on the same canvas rectangle that updateCanvasLayout and
     * rebuildCanvas use.
     */
    @Override protected void layoutRoot(UiTheme activeTheme) {
        root().layout(font, activeTheme, new Bounds(canvasX, canvasY, canvasWidth, canvasHeight));
    }

    /**
     * The name field and every EditBox among the inspector widgets are passed to
     * UiPlatform.tickEditor on each tick; the progress animation advances only in preview.
     */
    @Override public void tick() {
        super.tick();
        if (nameField != null) UiPlatform.tickEditor(nameField);
        for (AbstractWidget widget : inspectorWidgets) {
            if (widget instanceof EditBox editor) UiPlatform.tickEditor(editor);
        }
        if (previewMode) {
            progressPreviewTicks++;
            updatePreviewProgressBars(progressPreviewRatio());
        }
    }

    /** Returns a deterministic zero-to-one-to-zero animation phase for preview progress bars. */
    private double progressPreviewRatio() {
        // Example: tick 150 falls at 30 in the cycle, phase 0.25, ratio 0.5; tick 100 has phase
        // about 0.833, so the falling half gives about 0.333.
        double phase = (progressPreviewTicks % PROGRESS_PREVIEW_CYCLE_TICKS) / (double) PROGRESS_PREVIEW_CYCLE_TICKS;
        return phase <= 0.5 ? phase * 2.0 : (1.0 - phase) * 2.0;
    }

    /** Applies the animation value while keeping the saved progress configuration read-only. */
    private void updatePreviewProgressBars(double ratio) {
        for (Map.Entry<PlaygroundNode, UiComponent> entry : componentMap.entrySet()) {
            if (entry.getValue() instanceof ProgressBar progressBar) {
                PlaygroundNode node = entry.getKey();
                // Reads the node's minimum and maximum but writes only to the live bar; with min
                // 0, max 200 and ratio 0.25 the bar shows 50.
                progressBar.setValue(node.minimum + (node.maximum - node.minimum) * ratio);
            }
        }
    }

    /**
     * All toolbar buttons share y 5 and height 20 with a 3-pixel gap; the returned x is where the
     * next button starts.
     */
    private int addTopButton(int x, String label, int buttonWidth, Runnable action) {
        addRenderableWidget(Button.builder(Component.literal(label), pressed -> action.run())
                .bounds(x, 5, buttonWidth, 20).build());
        return x + buttonWidth + 3;
    }

    private void showToastDemo() {
        UiPlaygroundToastDemo.dispatch(toastHost());
    }

    /**
     * Preview focus and any pressed component are dropped first so no canvas component keeps
     * receiving keys or releases while the modal is up; the dialog's own button closes it.
     */
    private void showModalDemo() {
        clearPreviewFocus();
        pressedPreviewComponent = null;
        Column content = new Column(10);
        content.add(new Label(Component.literal("Modal overlay with contained focus.")));
        Row actions = new Row(6);
        actions.add(new com.cyvavio.ruilib.ui.Button(Component.literal("Close"), this::closeModal));
        content.add(actions);
        showModal(new Modal(Component.literal("Presentation layer"), content, 240, 112)
                .setCloseOnOutsideClick(true));
    }

    /**
     * Which button reads "Active" is decided once, when the picker opens; picking a theme goes
     * through selectGlobalTheme, which also closes this modal.
     */
    private void openThemePicker() {
        Column content = new Column(8);
        content.add(new Label(Component.literal("Choose the global UI theme")));
        Row choices = new Row(8);
        boolean dark = theme().equals(UiTheme.DARK);
        boolean light = theme().equals(UiTheme.LIGHT);
        choices.add(new com.cyvavio.ruilib.ui.Button(Component.literal(dark ? "Dark · Active" : "Dark"),
                () -> selectGlobalTheme(UiTheme.DARK)));
        choices.add(new com.cyvavio.ruilib.ui.Button(Component.literal(light ? "Light · Active" : "Light"),
                () -> selectGlobalTheme(UiTheme.LIGHT)));
        choices.add(new com.cyvavio.ruilib.ui.Button(Component.literal(
                theme().equals(UiTheme.WORKSHOP) ? "Workshop · Active" : "Workshop"),
                () -> selectGlobalTheme(UiTheme.WORKSHOP)));
        content.add(choices);
        showModal(new Modal(Component.literal("Global theme"), content, 320, 104)
                .setCloseOnOutsideClick(true));
    }

    /**
     * The node is captured in a local so every control keeps editing that node even if the
     * selection changes while the modal is open. Each control writes its node field as soon as it
     * changes, but the canvas shows the new style only after rebuildCanvas, which the Apply style
     * button runs.
     */
    private void openStyleEditor() {
        if (selected == null) return;
        PlaygroundNode node = selected;
        Column content = new Column(4);
        content.add(new Label(Component.literal("Style: " + node.type)));
        if (node.type.equals("panel") || node.type.equals("scroll")) {
            ArrayList<Select.Option<SurfaceVariant>> options = new ArrayList<>();
            for (SurfaceVariant v : SurfaceVariant.values()) options.add(new Select.Option<>(v, Component.literal(v.name())));
            content.add(new Select<>(options, node.surface, value -> node.surface = value));
        }
        // When the node has no padding of its own, the stepper starts from the left inset of the
        // theme's panel padding and allows 0 to 128 in steps of 1.
        if (node.type.equals("panel")) content.add(Stepper.ofRange(Component.literal("Padding"), 0, 128, 1,
            node.padding == null ? theme().tokens().panelPadding().left() : node.padding,
            v -> Component.literal(String.valueOf(v)), v -> node.padding = v));
        if (node.type.equals("progressbar")) content.add(new Toggle(Component.literal("Value label"),
            node.showValue, value -> node.showValue = value));
        if (node.type.equals("label")) {
            ArrayList<Select.Option<UiText.Overflow>> overflowOptions = new ArrayList<>();
            for (UiText.Overflow v : UiText.Overflow.values()) overflowOptions.add(new Select.Option<>(v, Component.literal(v.name())));
            content.add(new Select<>(overflowOptions, node.overflow, value -> node.overflow = value));
            content.add(Stepper.ofRange(Component.literal("Max lines"), 1, 32, 1, node.maxLines,
                    v -> Component.literal(String.valueOf(v)), v -> node.maxLines = v));
        }
        if (node.type.equals("tabs")) {
            ArrayList<Select.Option<Tabs.Placement>> placements = new ArrayList<>();
            for (Tabs.Placement v : Tabs.Placement.values()) placements.add(new Select.Option<>(v, Component.literal(v.name())));
            content.add(new Select<>(placements, node.tabPlacement, value -> node.tabPlacement = value));
        }
        // The icon picker is offered for icon buttons and for any direct child of a tabs node; the
        // empty-string option stands for no named icon.
        if (node.type.equals("iconbutton") || (node.parent != null && node.parent.type.equals("tabs"))) {
            ArrayList<Select.Option<String>> icons = new ArrayList<>();
            icons.add(new Select.Option<>("", Component.literal("Glyph/default")));
            for (UiIcons v : UiIcons.values()) icons.add(new Select.Option<>(v.name(), Component.literal(v.name())));
            content.add(new Select<>(icons, node.iconName, value -> node.iconName = value));
        }
        if (node.type.equals("iconbutton")) content.add(new Toggle(Component.literal("Selected"),
            node.selected, value -> node.selected = value));
        content.add(new com.cyvavio.ruilib.ui.Button(Component.literal("Apply style"), () -> { closeModal(); rebuildCanvas(); }));
        showModal(new Modal(Component.literal("Component style"), content, 260, 200));
    }

    /**
     * Any theme other than Workshop or Light is reported as Dark in the status line.
     */
    private void selectGlobalTheme(UiTheme selectedTheme) {
        UiThemes.setGlobalTheme(selectedTheme);
        String name = selectedTheme.equals(UiTheme.WORKSHOP) ? "Workshop"
                : selectedTheme.equals(UiTheme.LIGHT) ? "Light" : "Dark";
        status = "Global UI theme set to " + name + ".";
        closeModal();
    }

    /**
     * Uses the same width thresholds as updateCanvasLayout, measured from the right edge. Example
     * at width 500: the inspector is 168 wide, fields start at x 337, are 157 wide, and half-width
     * fields are 76. The y values here are only starting points; layoutInspectorFields moves the
     * visible rows afterwards.
     */
    private void createInspectorWidgets(int screenWidth) {
        int editorInspectorWidth = screenWidth < 300 ? 94 : (screenWidth < 470 ? 118 : INSPECTOR_WIDTH);
        int x = screenWidth - editorInspectorWidth + 5;
        int width = Math.max(34, editorInspectorWidth - 11);
        textField = createField(x, 58, width, "Component text");
        colorField = createField(x, 78, width, "ARGB color");
        itemSlotBackgroundField = createField(x, 98, width, "theme, color name or #HEX");
        int half = Math.max(32, (width - 5) / 2);
        xField = createField(x, 98, half, "X");
        yField = createField(x + half + 5, 98, half, "Y");
        widthField = createField(x, 118, half, "Width");
        heightField = createField(x + half + 5, 118, half, "Height");
        gapField = createField(x, 138, width, "Gap");
        rangeField = createField(x, 160, width, "Min, max, step");
        sliderValueField = createField(x, 182, half, "Slider value / lower endpoint");
        sliderUpperValueField = createField(x + half + 5, 182, half, "Upper endpoint (optional)");
        sliderUpperValueField.setHint(Component.literal("Optional"));
        int buttonWidth = Math.max(32, (width - 4) / 2);
        horizontalAlignmentButton = addInspectorButton(Button.builder(Component.literal("H"),
                pressed -> cycleAlignment(true)).bounds(x, 160, buttonWidth, 18).build());
        verticalAlignmentButton = addInspectorButton(Button.builder(Component.literal("V"),
                pressed -> cycleAlignment(false)).bounds(x + buttonWidth + 4, 160, buttonWidth, 18).build());
        enabledButton = addInspectorButton(Button.builder(Component.literal("Enabled"), pressed -> toggleEnabled())
                .bounds(x, 182, width, 18).build());
        // Provisional row for Apply, Remove and Style; layoutInspectorFields later moves them to
        // height minus 38.
        int actionY = Math.max(204, height - 38);
        int actionWidth = Math.max(20, (width - 8) / 3);
        addInspectorButton(Button.builder(Component.literal("Apply"), pressed -> applyInspector())
                .bounds(x, actionY, actionWidth, 18).build());
        addInspectorButton(Button.builder(Component.literal("Remove"), pressed -> removeSelected())
                .bounds(x + actionWidth + 4, actionY, actionWidth, 18).build());
        addInspectorButton(Button.builder(Component.literal("Style"), pressed -> openStyleEditor())
                .bounds(x + actionWidth * 2 + 8, actionY, actionWidth, 18).build());
    }

    /**
     * Registers the button both in inspectorWidgets, so it follows inspector visibility, and as a
     * renderable widget of the screen.
     */
    private Button addInspectorButton(Button button) {
        inspectorWidgets.add(button);
        return addRenderableWidget(button);
    }

    /**
     * Every inspector field is 18 pixels tall, accepts up to 128 characters and is tracked in
     * inspectorWidgets like the buttons.
     */
    private EditBox createField(int x, int y, int width, String hint) {
        EditBox field = new EditBox(font, x, y, width, 18, Component.literal(hint));
        field.setMaxLength(128);
        inspectorWidgets.add(field);
        return addRenderableWidget(field);
    }

    /**
     * Draw order sets what covers what: panels, then the scissored canvas with grid, components,
     * debug outlines, drag ghost and preview caption, then toasts, status line, vanilla widgets,
     * any closing and open modal, the carried item and finally an open select popup. The popup is
     * pushed 400 units forward so it sits above everything drawn before it.
     */
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        ensureThemeLayout();
        super.renderBackground(graphics, mouseX, mouseY, delta);
        UiContext context = new UiContext(graphics, font, theme(), mouseX, mouseY, width, height);
        drawEditorPanels(context);
        graphics.enableScissor(canvasX, canvasY, canvasX + canvasWidth, canvasY + canvasHeight);
        drawCanvasGrid(graphics);
        root().render(context);
        drawCanvasDebug(context);
        // The drag ghost is a 72 by 22 outlined box around the pointer labelled with the palette
        // type, drawn only while over the canvas.
        if (paletteDragType != null && inCanvas(mouseX, mouseY)) {
            UiPaint.roundedOutline(context, new Bounds(mouseX - 18, mouseY - 10, 72, 22),
                    theme().palette().focus(), theme().tokens().radii().small());
            UiPaint.text(context, paletteDragType, mouseX - 14, mouseY - 5, theme().palette().text());
        }
        if (previewMode) UiPaint.text(context, "Preview · clicks: " + clickCount + " · pan: middle-drag",
                canvasX + 4, canvasY + 4, theme().palette().mutedText(), UiTextStyle.SMALL);
        graphics.disableScissor();
        renderToastOverlay(graphics, mouseX, mouseY);
        UiPaint.text(context, status, 8, height - 12, theme().palette().mutedText(), UiTextStyle.SMALL);
        renderables.forEach(renderable -> renderable.render(graphics, mouseX, mouseY, delta));
        renderClosingModal(context);
        if (modal() != null) modal().render(context);
        renderCarriedItem(graphics, mouseX, mouseY);
        Select<?> openSelect = openSelect();
        if (openSelect != null) {
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, 0.0F, 400.0F);
            openSelect.renderPopup(context);
            graphics.pose().popPose();
        }
        // A pointer inside an open select popup shows that popup's tooltip; otherwise the toolkit
        // tooltip is taken from the modal when one is open, or from the canvas root together with
        // the preview focus.
        if (openSelect != null && openSelect.popupContains(mouseX, mouseY)) {
            Tooltip tooltip = openSelect.popupTooltip(mouseX, mouseY);
            if (tooltip != null) UiPaint.tooltip(context, tooltip, mouseX, mouseY);
        } else renderToolkitTooltip(context, modal() == null ? root() : modal(),
                modal() == null ? focusedPreviewComponent : focusedComponent());
    }

    private void drawCanvasGrid(GuiGraphics graphics) {
        int offsetX = Math.floorMod(previewPanX, 16);
        int offsetY = Math.floorMod(previewPanY, 16);
        for (int x = canvasX + offsetX + 16; x < canvasX + canvasWidth; x += 16) {
            graphics.fill(x, canvasY, x + 1, canvasY + canvasHeight,
                    UiPaint.withAlpha(theme().palette().border(), 0.12));
        }
        for (int y = canvasY + offsetY + 16; y < canvasY + canvasHeight; y += 16) {
            graphics.fill(canvasX, y, canvasX + canvasWidth, y + 1,
                    UiPaint.withAlpha(theme().palette().border(), 0.12));
        }
    }

    /**
     * In preview only the background, toolbar strip and canvas panel are drawn. In edit mode the
     * palette list is clipped to its own area and drawn as 17-pixel rows on a 20-pixel pitch, then
     * the inspector labels are added.
     */
    private void drawEditorPanels(UiContext context) {
        GuiGraphics graphics = context.graphics();
        UiPaint.rect(context, new Bounds(0, 0, width, height), theme().palette().screen());
        UiPaint.rect(context, new Bounds(0, 0, width, TOOLBAR_HEIGHT), theme().palette().panel());
        if (previewMode) {
            UiPaint.panel(context, new Bounds(canvasX, canvasY, canvasWidth, canvasHeight));
            return;
        }

        UiPaint.panel(context, new Bounds(4, canvasY, sidebarWidth, canvasHeight));
        UiPaint.panel(context, new Bounds(canvasX, canvasY, canvasWidth, canvasHeight));
        UiPaint.panel(context, new Bounds(width - inspectorWidth + 1, canvasY,
                inspectorWidth - 5, canvasHeight));
        UiPaint.text(context, "COMPONENTS", 8, canvasY + 7, theme().palette().mutedText());
        UiPaint.text(context, "INSPECTOR", width - inspectorWidth + 7, canvasY + 7,
                theme().palette().mutedText());
        int itemTop = canvasY + 22;
        int listHeight = canvasHeight - 22 - PALETTE_BOTTOM_PADDING;
        graphics.enableScissor(8, itemTop, sidebarWidth, itemTop + listHeight);
        int visibleSlots = visiblePaletteSlots();
        int firstVisibleEntry = paletteScrollOffset;
        List<PaletteEntry> visibleEntries = paletteEntries();
        // Only the window starting at the scroll offset is drawn; with offset 3 and 7 visible
        // slots, entries 3 to 9 appear.
        int lastVisibleEntry = Math.min(visibleEntries.size(), firstVisibleEntry + visibleSlots);
        for (int index = firstVisibleEntry; index < lastVisibleEntry; index++) {
            int y = itemTop + (index - firstVisibleEntry) * 20;
            PaletteEntry entry = visibleEntries.get(index);
            boolean headerEntry = entry.type == null;
            boolean collapsed = collapsedPaletteCategories.contains(entry.category);
            // The entry being dragged uses the hover colour, headers use the panel colour, and all
            // other entries use the button colour.
            int background = !headerEntry && paletteDragType != null && paletteDragType.equals(entry.type)
                    ? theme().palette().buttonHover() : headerEntry
                    ? theme().palette().panel() : theme().palette().button();
            Bounds itemBounds = new Bounds(8, y, sidebarWidth - 8, 17);
            UiPaint.roundedRect(context, itemBounds, background, theme().tokens().radii().small());
            if (headerEntry) {
                UiPaint.text(context, (collapsed ? "> " : "v ") + entry.category, 11, y + 5,
                        theme().palette().accent(), UiTextStyle.SMALL);
            } else {
                UiPaint.roundedOutline(context, itemBounds, theme().palette().border(),
                        theme().tokens().radii().small());
                UiPaint.text(context, entry.type, 17, y + 5, theme().palette().text(), UiTextStyle.SMALL);
            }
        }
        graphics.disableScissor();
        drawInspectorLabels(context, width - inspectorWidth + 7);
    }

    /**
     * Labels sit 10 pixels above each visible field, so they follow wherever layoutInspectorFields
     * last placed the field. The heading with the selected type, or "No selection", sits at
     * canvasY + 22.
     */
    private void drawInspectorLabels(UiContext context, int x) {
        int labelColor = theme().palette().mutedText();
        if (textField.visible) UiPaint.text(context, textLabel(), x, textField.getY() - 10, labelColor, UiTextStyle.SMALL);
        if (colorField.visible) UiPaint.text(context, selected != null && selected.usesItemStack()
            ? "Item ID" : "Color ARGB", x, colorField.getY() - 10, labelColor, UiTextStyle.SMALL);
        if (itemSlotBackgroundField.visible) UiPaint.text(context, "Background color",
                x, itemSlotBackgroundField.getY() - 10, labelColor, UiTextStyle.SMALL);
        if (xField.visible || yField.visible) {
            // The Y and Height labels are offset by half of the inspector width computed here, not
            // from the field's own x.
            int half = Math.max(36, (inspectorWidth - 16) / 2);
            UiPaint.text(context, "X", x, xField.getY() - 10, labelColor, UiTextStyle.SMALL);
            UiPaint.text(context, "Y", x + half + 5, yField.getY() - 10, labelColor, UiTextStyle.SMALL);
        }
        if (widthField.visible || heightField.visible) {
            int half = Math.max(36, (inspectorWidth - 16) / 2);
            UiPaint.text(context, "Width", x, widthField.getY() - 10, labelColor, UiTextStyle.SMALL);
            UiPaint.text(context, "Height", x + half + 5, heightField.getY() - 10, labelColor, UiTextStyle.SMALL);
        }
        if (gapField.visible) UiPaint.text(context, "Gap", x, gapField.getY() - 10, labelColor, UiTextStyle.SMALL);
        if (rangeField.visible) UiPaint.text(context, rangeLabel(), x, rangeField.getY() - 10, labelColor, UiTextStyle.SMALL);
        if (sliderValueField.visible) {
            UiPaint.text(context, "Value", x, sliderValueField.getY() - 10, labelColor, UiTextStyle.SMALL);
            UiPaint.text(context, "Upper", sliderUpperValueField.getX(),
                    sliderUpperValueField.getY() - 10, labelColor, UiTextStyle.SMALL);
        }
        if (selected != null) UiPaint.text(context, selected.type.toUpperCase(), x,
                canvasY + 22, theme().palette().accent(), UiTextStyle.HEADING);
        else UiPaint.text(context, "No selection", x, canvasY + 22, theme().palette().mutedText(), UiTextStyle.HEADING);
    }

    /**
     * The order of checks matches the value refreshInspector puts into the range field, so
     * item-count types are tested before tables and grid columns.
     */
    private String rangeLabel() {
        if (selected == null) return "Value";
        return selected.type.equals("slider") ? "Min, max, step"
                : selected.type.equals("progressbar") ? "Min, max, value"
                : selected.supportsItemCount() ? "Stack count"
                : selected.type.equals("table") ? "Table columns"
                : selected.supportsColumns() ? "Grid columns" : "Value";
    }

    private String textLabel() {
        if (selected == null) return "Text";
        if (selected.type.equals("itemcard")) return "Item label";
        if (selected.type.equals("table")) return "Headers (CSV)";
        if (selected.type.equals("radial")) return "Segments (CSV)";
        if (selected.type.equals("curvechart")) return "Points (x:y:slope; ...)";
        return "Text / label";
    }

    /**
     * Outlines every mapped component, drawing the selected one in the focus colour. The selected
     * one also gets an 8-pixel handle straddling its bottom-right corner, over the same area where
     * editorMouseClicked starts a resize.
     */
    private void drawCanvasDebug(UiContext context) {
        if (previewMode) return;
        UiPaint.roundedOutline(context, root().bounds(), theme().palette().border(), theme().tokens().radii().large());
        for (Map.Entry<PlaygroundNode, UiComponent> entry : componentMap.entrySet()) {
            UiComponent component = entry.getValue();
            Bounds bounds = component.bounds();
            int color = entry.getKey() == selected ? theme().palette().focus() : UiPaint.withAlpha(theme().palette().mutedText(), 0.5);
            UiPaint.roundedOutline(context, bounds, color, theme().tokens().radii().medium());
        }
        UiComponent selectedComponent = selected == null ? null : componentMap.get(selected);
        if (!previewMode && selectedComponent != null) {
            Bounds bounds = selectedComponent.bounds();
            UiPaint.roundedRect(context, new Bounds(bounds.right() - 5, bounds.bottom() - 5, 8, 8),
                    theme().palette().focus(), theme().tokens().radii().small());
            // Position is measured from the canvas corner on screen and so includes any pan; a
            // component at x 120 on a canvas at 84 reads 36.
            String dimensions = (bounds.x() - canvasX) + ", " + (bounds.y() - canvasY)
                    + "  " + bounds.width() + "×" + bounds.height();
            // Text is kept from rising above the canvas top edge when the component sits at the
            // very top.
            UiPaint.text(context, dimensions, bounds.x(), Math.max(canvasY, bounds.y() - 10),
                    theme().palette().focus(), UiTextStyle.SMALL);
        }
    }

    /**
     * Checks run in priority order: an open select popup, a modal, toasts, middle-button panning,
     * palette clicks in edit mode, then the canvas. Only clicks that match none of these reach the
     * superclass.
     */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        markPointerInput();
        if (openSelect() != null) return super.mouseClicked(mouseX, mouseY, button);
        if (modal() != null) return super.mouseClicked(mouseX, mouseY, button);
        if (handleToastClick(mouseX, mouseY, button)) {
            clearPreviewFocus();
            pressedPreviewComponent = null;
            return true;
        }
        if (button == 2 && inCanvas(mouseX, mouseY)) {
            panningPreview = true;
            lastPanX = (int) mouseX;
            lastPanY = (int) mouseY;
            pressedPreviewComponent = null;
            return true;
        }
        if (button == 0 && !previewMode && inPalette(mouseX, mouseY)) {
            setFocused(null);
            setDragging(false);
            // The row is the distance below the list top divided by 20; a click 45 pixels below
            // the list top is row 2, and the scroll offset is added to get the entry index.
            int visibleIndex = (int) ((mouseY - canvasY - 22.0) / 20.0);
            int entryIndex = paletteScrollOffset + visibleIndex;
            List<PaletteEntry> paletteEntries = paletteEntries();
            if (entryIndex >= 0 && entryIndex < paletteEntries.size()) {
                PaletteEntry entry = paletteEntries.get(entryIndex);
                if (entry.type == null) {
                    // add returns false when the category was already collapsed, so a header click
                    // toggles between collapsed and expanded.
                    if (!collapsedPaletteCategories.add(entry.category)) {
                        collapsedPaletteCategories.remove(entry.category);
                    }
                    // Collapsing shortens the list, so the offset is clamped again to keep the
                    // last rows on screen.
                    paletteScrollOffset = Math.min(paletteScrollOffset, maxPaletteScrollOffset());
                    return true;
                }
                // Only the type is recorded here; mouseReleased creates the node if the pointer
                // ends over the canvas.
                paletteDragType = entry.type;
                lastMouseX = (int) mouseX;
                lastMouseY = (int) mouseY;
                return true;
            }
        }
        if (inCanvas(mouseX, mouseY)) {
            setFocused(null);
            setDragging(false);
            if (previewMode) return previewMouseClicked(mouseX, mouseY, button);
            return editorMouseClicked(mouseX, mouseY, button);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Only the left button selects; other buttons are consumed with no effect. A miss clears the
     * selection. A hit records everything mouseDragged and mouseReleased need: the node, whether
     * this is a resize, and the grab offset.
     */
    private boolean editorMouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return true;
        PlaygroundNode hit = nodeAt(mouseX, mouseY);
        if (hit == null) { selected = null; refreshInspector(); return true; }
        selected = hit;
        UiComponent component = componentMap.get(hit);
        Bounds bounds = component.bounds();
        // The resize zone is the last 7 pixels on both axes; bounds with right 200 and bottom 100
        // resize from x 193 and y 93 onward.
        resizing = mouseX >= bounds.right() - 7 && mouseY >= bounds.bottom() - 7;
        draggingNode = hit;
        hasDragged = false;
        dragOffsetX = (int) mouseX - bounds.x();
        dragOffsetY = (int) mouseY - bounds.y();
        lastMouseX = (int) mouseX;
        lastMouseY = (int) mouseY;
        refreshInspector();
        return true;
    }

    /**
     * The topmost live component under the pointer takes focus if it is focusable. It becomes the
     * pressed component only if it handled the click, so drags and the release go only to a
     * component that accepted the press.
     */
    private boolean previewMouseClicked(double mouseX, double mouseY, int button) {
        UiComponent target = canvas.hitTest(mouseX, mouseY);
        clearPreviewFocus();
        if (target == null) { pressedPreviewComponent = null; return true; }
        if (target.isFocusable()) {
            focusedPreviewComponent = target;
            focusComponent(focusedPreviewComponent);
        }
        pressedPreviewComponent = target.mouseClicked(mouseX, mouseY, button) ? target : null;
        return true;
    }

    /**
     * Order matters: a modal takes everything, then middle-button panning, then a pressed preview
     * component, then palette or node dragging in edit mode; with none of these active the event
     * goes to the superclass.
     */
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button,
                                          double deltaX, double deltaY) {
        if (modal() != null) return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
        if (panningPreview && button == 2) {
            int nextX = (int) mouseX;
            int nextY = (int) mouseY;
            applyPreviewPan(nextX - lastPanX, nextY - lastPanY);
            lastPanX = nextX;
            lastPanY = nextY;
            return true;
        }
        if (previewMode && pressedPreviewComponent != null
                && pressedPreviewComponent.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)) return true;
        if (paletteDragType == null && draggingNode == null) {
            return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
        }
        // Distance is summed over both axes from the previous event, so a single one-pixel move
        // still counts as a click.
        if (Math.abs((int) mouseX - lastMouseX) + Math.abs((int) mouseY - lastMouseY) > 1) hasDragged = true;
        // During a palette drag nothing changes until release. Resizing adds the movement since
        // the previous event to the size, clamped to 12 through 8192, with dividers allowed down
        // to 1 pixel tall.
        if (paletteDragType == null && selected != null) {
            if (resizing) {
                int dx = (int) mouseX - lastMouseX;
                int dy = (int) mouseY - lastMouseY;
                selected.width = Math.max(12, Math.min(8192, selected.width + dx));
                selected.height = Math.max(selected.type.equals("divider") ? 1 : 12,
                        Math.min(8192, selected.height + dy));
            } else if (selected.parent != null && selected.parent.isAbsolute()) {
                Bounds parentBounds = componentMap.get(selected.parent).bounds();
                // The pan is added only to children of the root, so only those positions have it
                // subtracted.
                int panOffsetX = selected.parent == document.root ? previewPanX : 0;
                int panOffsetY = selected.parent == document.root ? previewPanY : 0;
                // Example: pointer at 150, parent left edge 84, pan 10 and grab offset 20 give x =
                // 150 - 84 - 10 - 20 = 36.
                selected.x = clamp((int) mouseX - parentBounds.x() - panOffsetX - dragOffsetX, -100000, 100000);
                selected.y = clamp((int) mouseY - parentBounds.y() - panOffsetY - dragOffsetY, -100000, 100000);
            }
            // Rebuilding on every drag event keeps the outlines and the resize handle under the
            // pointer.
            rebuildCanvas();
        }
        lastMouseX = (int) mouseX;
        lastMouseY = (int) mouseY;
        return true;
    }

    /**
     * A released palette drag adds its node when over the canvas. A node drag that moved and was
     * not a resize is dropped into the container under the pointer, or into the root when the
     * pointer is still on the canvas.
     */
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (modal() != null) return super.mouseReleased(mouseX, mouseY, button);
        if (panningPreview && button == 2) {
            panningPreview = false;
            return true;
        }
        if (paletteDragType != null) {
            if (inCanvas(mouseX, mouseY)) addNode(paletteDragType, (int) mouseX, (int) mouseY);
            paletteDragType = null;
            return true;
        }
        if (draggingNode != null) {
            if (!resizing && hasDragged) {
                PlaygroundNode destination = dropContainerAt(mouseX, mouseY, draggingNode);
                if (destination == null && inCanvas(mouseX, mouseY)) destination = document.root;
                // Refusing targets inside the dragged node keeps the tree free of cycles, since
                // the hit search can return one of the node's own descendants.
                if (destination != null && destination != draggingNode && !draggingNode.contains(destination)) {
                    reparent(draggingNode, destination, (int) mouseX, (int) mouseY);
                }
            }
            draggingNode = null;
            resizing = false;
            hasDragged = false;
            refreshInspector();
            return true;
        }
        if (pressedPreviewComponent != null) {
            UiComponent target = pressedPreviewComponent;
            pressedPreviewComponent = null;
            target.mouseReleased(mouseX, mouseY, button);
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Each scroll event moves the palette by one entry whatever its size, because only the sign of
     * scrollY is used; scrolling up lowers the offset.
     */
    @Override public boolean mouseScrolled(double mouseX, double mouseY,
                                           double scrollX, double scrollY) {
        if (modal() != null) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (!previewMode && inPalette(mouseX, mouseY) && scrollY != 0.0) {
            paletteScrollOffset = clamp(paletteScrollOffset - (int) Math.signum(scrollY),
                    0, maxPaletteScrollOffset());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The modal gets every key first. In preview, Tab cycles focus, with Shift reversing the
     * direction. Delete removes the selection in edit mode unless an EditBox has focus, where the
     * field keeps the key.
     */
    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        markKeyboardInput();
        if (modal() != null) {
            return super.keyPressed(key, scan, modifiers);
        }
        if (previewMode) {
            // Shift is read from the GLFW modifier bits and reverses the cycling direction.
            if (key == GLFW.GLFW_KEY_TAB) { movePreviewFocus((modifiers & GLFW.GLFW_MOD_SHIFT) != 0); return true; }
            if (focusedPreviewComponent != null
                    && focusedPreviewComponent.keyPressed(key, scan, modifiers)) return true;
        }
        if (key == GLFW.GLFW_KEY_DELETE && !(getFocused() instanceof EditBox) && !previewMode && selected != null) {
            removeSelected(); return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    /**
     * In preview the focused component sees typed characters first; anything it does not take goes
     * to the superclass.
     */
    @Override public boolean charTyped(char character, int modifiers) {
        if (modal() != null) {
            return super.charTyped(character, modifiers);
        }
        if (previewMode && focusedPreviewComponent != null
                && focusedPreviewComponent.charTyped(character, modifiers)) return true;
        return super.charTyped(character, modifiers);
    }

    /**
     * Focus order is the order visitFocusable reports. With nothing focused indexOf gives -1, so
     * forward picks the first and backward the last; with four components, forward from index 3
     * wraps to 0.
     */
    private void movePreviewFocus(boolean backwards) {
        List<UiComponent> focusable = new ArrayList<>();
        canvas.visitFocusable(focusable::add);
        if (focusable.isEmpty()) { clearPreviewFocus(); return; }
        int current = focusable.indexOf(focusedPreviewComponent);
        int next = backwards
                ? (current <= 0 ? focusable.size() - 1 : current - 1)
                : (current + 1) % focusable.size();
        clearPreviewFocus();
        focusedPreviewComponent = focusable.get(next);
        focusedPreviewComponent.setFocused(true);
    }

    /**
     * Clears both the component's own focus flag and the screen-level toolkit focus.
     */
    private void clearPreviewFocus() {
        if (focusedPreviewComponent != null) focusedPreviewComponent.setFocused(false);
        focusedPreviewComponent = null;
        focusComponent(null);
    }

    /**
     * The node is placed 24 pixels left of and 12 above the pointer, relative to the container
     * under it, with the pan removed for the root. Inside a flow container the position is zeroed
     * because the container places it. The node is appended last and becomes the selection.
     */
    private void addNode(String type, int mouseX, int mouseY) {
        PlaygroundNode parent = dropContainerAt(mouseX, mouseY, null);
        if (parent == null) parent = document.root;
        Bounds parentBounds = componentMap.get(parent).bounds();
        int panOffsetX = parent == document.root ? previewPanX : 0;
        int panOffsetY = parent == document.root ? previewPanY : 0;
        PlaygroundNode node = PlaygroundNode.create(type,
                mouseX - parentBounds.x() - panOffsetX - 24,
                mouseY - parentBounds.y() - panOffsetY - 12);
        if (!parent.isAbsolute()) { node.x = 0; node.y = 0; }
        parent.addChild(node, parent.children.size());
        selected = node;
        rebuildCanvas();
        refreshInspector();
        status = "Adicionado: " + node.type;
    }

    /**
     * Nothing happens when the target is not a container, the node is the root, or the node would
     * stay in the same absolute parent, since dragging already moved it there. Dropping back into
     * the same flow container removes and re-adds the node, which moves it to the end.
     */
    private void reparent(PlaygroundNode node, PlaygroundNode newParent, int mouseX, int mouseY) {
        if (!newParent.isContainer() || node == document.root) return;
        PlaygroundNode oldParent = node.parent;
        if (oldParent == newParent && newParent.isAbsolute()) return;
        // The parent is changed only when the node was really removed from its old parent.
        if (oldParent != null && oldParent.removeChild(node)) {
            if (newParent.isAbsolute()) {
                Bounds target = componentMap.get(newParent).bounds();
                int panOffsetX = newParent == document.root ? previewPanX : 0;
                int panOffsetY = newParent == document.root ? previewPanY : 0;
                // The node is centred on the pointer using its current on-screen size, which must
                // be read from componentMap before rebuildCanvas replaces it; a 40-wide node
                // dropped at x 200 into a parent at 84 gets x 96, less any pan.
                node.x = mouseX - target.x() - panOffsetX - componentMap.get(node).bounds().width() / 2;
                node.y = mouseY - target.y() - panOffsetY - componentMap.get(node).bounds().height() / 2;
            } else { node.x = 0; node.y = 0; }
            newParent.addChild(node, newParent.children.size());
            selected = node;
            rebuildCanvas();
        }
    }

    /**
     * The ignored node itself is never returned, though its children can be. A null result stands
     * for either the root or a point outside the canvas, and both callers fall back to the root.
     */
    private PlaygroundNode dropContainerAt(double mouseX, double mouseY, PlaygroundNode ignored) {
        PlaygroundNode hit = nodeAt(document.root, mouseX, mouseY, ignored);
        // Walk up from the hit node to the nearest enclosing container.
        while (hit != null && !hit.isContainer()) hit = hit.parent;
        return hit;
    }

    private PlaygroundNode nodeAt(double x, double y) {
        return nodeAt(document.root, x, y, null);
    }

    /**
     * Children are tried from last to first, so the one drawn on top wins. A child outside its
     * parent's bounds is never found, because the parent's bounds are checked first. The root
     * itself is never returned.
     */
    private PlaygroundNode nodeAt(PlaygroundNode node, double x, double y, PlaygroundNode ignored) {
        UiComponent component = componentMap.get(node);
        if (component == null || !component.bounds().contains(x, y)) return null;
        for (int index = node.children.size() - 1; index >= 0; index--) {
            PlaygroundNode child = nodeAt(node.children.get(index), x, y, ignored);
            if (child != null) return child;
        }
        if (node == ignored) return null;
        return node == document.root ? null : node;
    }

    /**
     * Half-open bounds: the right and bottom edges are outside.
     */
    private boolean inCanvas(double x, double y) {
        return x >= canvasX && x < canvasX + canvasWidth
                && y >= canvasY && y < canvasY + canvasHeight;
    }

    /**
     * In preview sidebarWidth is zero, so no point is inside the palette.
     */
    private boolean inPalette(double x, double y) {
        int top = canvasY + 22;
        int bottom = canvasY + canvasHeight - PALETTE_BOTTOM_PADDING;
        return x >= 8 && x < sidebarWidth && y >= top && y < bottom;
    }

    /**
     * Counts rows whose 17-pixel box fits; a 154-pixel list gives (154 - 17) / 20 + 1 = 7 rows,
     * and there is always at least one.
     */
    private int visiblePaletteSlots() {
        int listHeight = canvasHeight - 22 - PALETTE_BOTTOM_PADDING;
        return Math.max(1, (listHeight - 17) / 20 + 1);
    }

    /**
     * The palette has 6 headers and 41 types, 47 entries when nothing is collapsed; with 7 visible
     * rows the offset can reach 40.
     */
    private int maxPaletteScrollOffset() {
        return Math.max(0, paletteEntries().size() - visiblePaletteSlots());
    }

    /**
     * Built fresh on each call from the categories and the collapsed set; a header entry is one
     * whose type is null.
     */
    private List<PaletteEntry> paletteEntries() {
        List<PaletteEntry> entries = new ArrayList<>();
        for (PaletteCategory category : PALETTE_CATEGORIES) {
            entries.add(new PaletteEntry(category.name, null));
            if (!collapsedPaletteCategories.contains(category.name)) {
                for (String type : category.types) entries.add(new PaletteEntry(category.name, type));
            }
        }
        return entries;
    }

    private record PaletteCategory(String name, List<String> types) {}
    record BuiltInLayout(String id, String label) {}
    /**
     * A null type marks a category header row.
     */
    private record PaletteEntry(String category, String type) {}

    /**
     * The font falls back to the game's font because the constructor calls this before init has
     * set the screen's font, and the sizes are raised to at least 1 for the same reason.
     */
    private void rebuildCanvas() {
        document.normalize();
        componentMap = rebuildIntoStableRoot();
        canvas.layout(font == null ? Minecraft.getInstance().font : font, theme(),
                new Bounds(canvasX, canvasY, Math.max(1, canvasWidth), Math.max(1, canvasHeight)));
    }

    /**
     * Builds the new preview into a scratch root before replacing the
     * visible children of the stable canvas.
     */
    private Map<PlaygroundNode, UiComponent> rebuildIntoStableRoot() {
        // The first callback handles component actions and the second handles selection changes
        // from toggles, radios and chips.
        Map<PlaygroundNode, UiComponent> rebuiltMap = PlaygroundComponentFactory.newComponentMap();
        AbsoluteLayout rebuiltRoot = (AbsoluteLayout) PlaygroundComponentFactory.build(
            document.root,
            rebuiltMap,
            node -> {
                // Every action counts toward the preview click counter, the dialog and toast demo
                // nodes included.
                clickCount++;
                if (node.type.equals("modal-demo")) {
                    showModalDemo();
                    return;
                }
                if (node.type.equals("toast-demo")) {
                    toastHost().info(Component.literal("Workshop notification"));
                    return;
                }
                if (node.type.equals("itemcard")) {
                    // In grids, enforce single-selection; otherwise toggle the card independently.
                    if (node.parent != null && node.parent.type.equals("itemgrid")) {
                        for (PlaygroundNode sibling : node.parent.children) {
                            if (sibling.type.equals("itemcard")) sibling.selected = sibling == node;
                        }
                    } else node.selected = !node.selected;
                    status = "Item selecionado (" + clickCount + "): " + node.itemId;
                    // rebuildCanvas replaces every live component, so drop the stale focus first.
                    clearPreviewFocus();
                    rebuildCanvas();
                    refreshInspector();
                } else if (node.type.equals("itemslot")) {
                    // An empty item ID on a slot means its filter was cleared, which the status
                    // line reports.
                    status = node.itemId.isBlank() ? "Filtro de item limpo."
                            : "Filtro de item definido: " + node.itemId;
                    refreshInspector();
                } else status = "Ação acionada (" + clickCount + "): " + node.text;
            },
            (node, nowSelected) -> {
                // The new state is written straight into the node without a rebuild, since the
                // live component already shows it.
                node.selected = nowSelected;
                clickCount++;
                status = node.type.equals("toggle")
                        ? "Toggle " + node.text + (nowSelected ? " ativado" : " desativado")
                        : node.type.equals("radio")
                        ? "Radio " + node.text + " selecionado"
                        : "Chip " + node.text + (nowSelected ? " selecionado" : " desmarcado");
            });
        // Move the rebuilt children into the stable canvas root, offset by the current pan.
        List<UiComponent> newChildren = new ArrayList<>(rebuiltRoot.children());
        Map<UiComponent, Bounds> newPlacements = new IdentityHashMap<>();
        // Capture placements before the children move to the canvas.
        for (UiComponent child : newChildren) newPlacements.put(child, rebuiltRoot.placementOf(child));
        // A copy is iterated because removing children from the list being walked would disturb
        // the loop.
        for (UiComponent child : new ArrayList<>(canvas.children())) canvas.remove(child);
        for (UiComponent child : newChildren) {
            Bounds placement = newPlacements.get(child);
            // A child placed at 10, 20 with pan 5, -3 goes to 15, 17.
            canvas.addAt(child, new Bounds(placement.x() + previewPanX,
                    placement.y() + previewPanY, placement.width(), placement.height()));
        }
        // Mapping the root to the canvas lets hit tests, drops and reparenting use the canvas
        // bounds as the root's bounds.
        rebuiltMap.put(document.root, canvas);
        return rebuiltMap;
    }

    /** Shifts the existing canvas children in place instead of rebuilding them. */
    private void applyPreviewPan(int deltaX, int deltaY) {
        // Only the change that survives clamping is applied; with the pan at 99998 and a delta of
        // 5 the pan stops at 100000 and children move 2 pixels.
        if (deltaX == 0 && deltaY == 0) return;

        int nextX = clamp(previewPanX + deltaX, -100000, 100000);
        int nextY = clamp(previewPanY + deltaY, -100000, 100000);
        int appliedX = nextX - previewPanX;
        int appliedY = nextY - previewPanY;
        previewPanX = nextX;
        previewPanY = nextY;

        for (UiComponent child : canvas.children()) {
            Bounds placement = canvas.placementOf(child);
            canvas.setPlacement(child, new Bounds(placement.x() + appliedX,
                    placement.y() + appliedY, placement.width(), placement.height()));
        }
        // Only placements change, so the existing components and the node map stay valid and no
        // rebuild is needed.
        canvas.layout(font, theme(), new Bounds(canvasX, canvasY, canvasWidth, canvasHeight));
    }

    /**
     * Reached only from the toolbar, after init has created nameField.
     */
    private void newDocument() {
        document = PlaygroundDocument.empty("untitled");
        selected = null;
        clickCount = 0;
        nameField.setValue(document.name);
        rebuildCanvas();
        refreshInspector();
        status = "Novo layout.";
    }

    /**
     * The name is sanitised first; "My layout!" is saved as "My_layout_.json". A blank name makes
     * safeName throw, which the outer catch turns into a status message. If the pointer file
     * cannot be written, the JSON file is already on disk and only the startup default stays
     * unchanged.
     */
    private void saveDocument() {
        try {
            document.name = safeName(nameField.getValue());
            document.normalize();
            Path directory = playgroundDirectory();
            Files.createDirectories(directory);
            // Files.newBufferedWriter writes UTF-8, matching Files.newBufferedReader in
            // readDocument.
            try (Writer writer = Files.newBufferedWriter(directory.resolve(document.name + ".json"))) {
                GSON.toJson(document, writer);
            }
            try {
                Files.writeString(directory.resolve("last-layout.txt"), document.name, StandardCharsets.UTF_8);
            } catch (IOException exception) {
                status = "Salvo, mas não atualizei o layout padrão: " + shortMessage(exception);
                return;
            }
            status = "Salvo: " + document.name + ".json";
        } catch (IOException | IllegalArgumentException exception) {
            status = "Falha ao salvar: " + shortMessage(exception);
        }
    }

    /**
     * Opens the picker with this screen and the name currently typed in the toolbar.
     */
    private void openLoadPicker() {
        Minecraft.getInstance().setScreen(new UiPlaygroundLoadScreen(this, nameField.getValue()));
    }

    /**
     * On any failure the document is set back to the one shown before, so a bad file leaves the
     * editor unchanged. On success the selection and click counter are reset and the inspector
     * refilled.
     */
    boolean loadSavedLayout(String requestedName) {
        PlaygroundDocument previous = document;
        try {
            String name = safeName(requestedName);
            Path path = playgroundDirectory().resolve(name + ".json");
            if (!Files.isRegularFile(path)) {
                status = "Arquivo não encontrado: " + name + ".json";
                return false;
            }
            document = readDocument(path);
            document.name = name;
            nameField.setValue(document.name);
            selected = null;
            clickCount = 0;
            rebuildCanvas();
            refreshInspector();
            status = "Carregado: " + document.name + ".json";
            return true;
        } catch (IOException | JsonParseException | IllegalArgumentException exception) {
            document = previous;
            status = "Falha ao carregar: " + shortMessage(exception);
            return false;
        }
    }

    /**
     * Returns the fixed list built with List.of, so callers cannot change it.
     */
    static List<BuiltInLayout> builtInLayouts() {
        return BUILT_IN_LAYOUTS;
    }

    /**
     * Looks the id up in BUILT_IN_LAYOUTS; an unknown id only sets the status. The resource is
     * read as UTF-8 and normalized, and the name is taken from the JSON instead of from the id.
     */
    boolean loadBuiltInLayout(String layoutId) {
        BuiltInLayout layout = BUILT_IN_LAYOUTS.stream()
                .filter(candidate -> candidate.id().equals(layoutId))
                .findFirst()
                .orElse(null);
        if (layout == null) {
            status = "Layout de exemplo desconhecido: " + layoutId;
            return false;
        }

        String resource = BUILT_IN_LAYOUT_DIRECTORY + layout.id() + ".json";
        // The leading slash in the directory makes the resource name absolute, resolved from the
        // classpath root.
        try (InputStream stream = UiPlaygroundScreen.class.getResourceAsStream(resource)) {
            if (stream == null) throw new IOException("Recurso ausente: " + resource);
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                document = GSON.fromJson(reader, PlaygroundDocument.class);
            }
            if (document == null) throw new JsonParseException("Documento vazio");
            document.normalize();
            nameField.setValue(document.name);
            selected = null;
            clickCount = 0;
            rebuildCanvas();
            refreshInspector();
            status = "Exemplo carregado: " + layout.label();
            return true;
        } catch (IOException | JsonParseException | IllegalArgumentException exception) {
            status = "Falha ao carregar exemplo: " + shortMessage(exception);
            return false;
        }
    }

    /**
     * Exposes the last status message so the load screen can show why a load failed.
     */
    String loadStatus() { return status; }

    /**
     * Called from the constructor. The pointer file wins when it names a layout that is still
     * among the saved ones; otherwise the file with the newest modification time is used. Any read
     * or parse failure falls back to an empty untitled document with the reason in the status
     * line.
     */
    private void loadLastSavedDocument() {
        Path directory = playgroundDirectory();
        try {
            if (!Files.isDirectory(directory)) return;
            List<String> names = savedLayoutNames();
            if (names.isEmpty()) return;
            String lastSaved = null;

            Path pointer = directory.resolve("last-layout.txt");
            if (Files.isRegularFile(pointer)) {
                try {
                    lastSaved = safeName(Files.readString(pointer, StandardCharsets.UTF_8));
                } catch (IOException | IllegalArgumentException ignored) {
                    // A missing or hand-edited pointer is advisory; recover from stored files.
                }
            }

            // Candidates are in sorted order and the comparison is strictly greater, so on equal
            // modification times the earlier name is kept.
            if (lastSaved == null || !names.contains(lastSaved)) {
                lastSaved = names.get(0);
                long newestModification = Long.MIN_VALUE;
                for (String name : names) {
                    long modified = Files.getLastModifiedTime(directory.resolve(name + ".json")).toMillis();
                    if (modified > newestModification) {
                        newestModification = modified;
                        lastSaved = name;
                    }
                }
            }

            document = readDocument(directory.resolve(lastSaved + ".json"));
            document.name = lastSaved;
            status = "Último layout salvo carregado: " + lastSaved + ".json";
        } catch (IOException | JsonParseException | IllegalArgumentException exception) {
            document = PlaygroundDocument.empty("untitled");
            status = "Falha ao carregar último layout: " + shortMessage(exception);
        }
    }

    /**
     * Keeps regular files ending in .json in any letter case, strips the extension, and keeps only
     * names made of the same characters safeName produces. "Foo.JSON" lists as "Foo", while "my
     * layout.json" is skipped because of the space. The result is sorted ignoring case.
     */
    static List<String> savedLayoutNames() throws IOException {
        Path directory = playgroundDirectory();
        if (!Files.isDirectory(directory)) return List.of();

        try (Stream<Path> paths = Files.list(directory)) {
            return paths
                    .filter(Files::isRegularFile)
                    .map(path -> path.getFileName().toString())
                    .filter(fileName -> fileName.toLowerCase(Locale.ROOT).endsWith(".json"))
                    .map(fileName -> fileName.substring(0, fileName.length() - ".json".length()))
                    .filter(name -> name.matches("[A-Za-z0-9_-]+"))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
        }
    }

    /**
     * The size check runs before parsing, so files over 2,000,000 bytes are never read. An empty
     * file parses to null and is reported as an empty document.
     */
    private static PlaygroundDocument readDocument(Path path) throws IOException {
        if (Files.size(path) > 2_000_000L) throw new IllegalArgumentException("Arquivo maior que 2 MB");
        try (Reader reader = Files.newBufferedReader(path)) {
            PlaygroundDocument loaded = GSON.fromJson(reader, PlaygroundDocument.class);
            if (loaded == null) throw new JsonParseException("Documento vazio");
            loaded.normalize();
            return loaded;
        }
    }

    /**
     * Each character outside letters, digits, underscore and hyphen becomes an underscore after
     * trimming, so " a b " becomes "a_b". A null or blank value throws IllegalArgumentException,
     * which every caller catches.
     */
    private static String safeName(String value) {
        String name = value == null ? "" : value.trim();
        name = name.replaceAll("[^A-Za-z0-9_-]", "_");
        if (name.isBlank() || name.equals(".") || name.equals("..")) {
            throw new IllegalArgumentException("Use um nome simples para o layout");
        }
        return name;
    }

    /**
     * Falls back to the exception's simple class name when there is no message, so the status line
     * is never left empty.
     */
    private static String shortMessage(Exception exception) {
        String message = exception.getMessage();
        return message == null ? exception.getClass().getSimpleName() : message;
    }

    /**
     * Saves live under config/r_ui_lib/ui-playground inside the game directory.
     */
    private static Path playgroundDirectory() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config/r_ui_lib/ui-playground");
    }

    /**
     * Order matters: after the flag flips, transient input state is reset, the panels are
     * recomputed for the new widths, and the canvas is rebuilt to fit them. Progress bars then
     * start at the minimum, matching the tick reset. The inspector and the mode button label are
     * updated last.
     */
    private void toggleMode() {
        previewMode = !previewMode;
        panningPreview = false;
        progressPreviewTicks = 0;
        setFocused(null);
        clearPreviewFocus();
        pressedPreviewComponent = null;
        paletteDragType = null;
        updateCanvasLayout(width, height);
        rebuildCanvas();
        if (previewMode) updatePreviewProgressBars(0.0);
        refreshInspector();
        modeButtonUpdate();
        // Keep the inspector action buttons inactive while previewing.
        for (Renderable renderable : renderables) {
            if (renderable instanceof Button button) {
                String label = button.getMessage().getString();
                if (label.equals("Apply") || label.equals("Remove") || label.equals("Style")) {
                    button.active = !previewMode;
                }
            }
        }
        status = previewMode
                ? "Preview: interaja; botão do meio arrasta o canvas."
                : "Edição: arraste componentes; botão do meio arrasta o canvas.";
    }

    /**
     * The button is found by its current label, and a one-letter label means the narrow toolbar,
     * so the replacement keeps the same style.
     */
    private void modeButtonUpdate() {
        for (Renderable renderable : renderables) {
            if (renderable instanceof Button button
                    && (button.getMessage().getString().equals("Preview")
                    || button.getMessage().getString().equals("Edit")
                    || button.getMessage().getString().equals("P")
                    || button.getMessage().getString().equals("E"))) {
                boolean narrow = button.getMessage().getString().length() == 1;
                button.setMessage(Component.literal(previewMode ? (narrow ? "E" : "Edit")
                        : (narrow ? "P" : "Preview")));
            }
        }
    }

    /**
     * Visibility is set in layers: every inspector widget follows the mode first, then each field
     * follows whether the selected type uses it, and preview finally locks everything. The type
     * lists for text here must match those in applyInspector.
     */
    private void refreshInspector() {
        if (textField == null) { return; }
        for (AbstractWidget widget : inspectorWidgets) widget.visible = !previewMode;
        boolean hasSelection = selected != null;
        nameField.setEditable(!previewMode);
        textField.setValue(hasSelection && (selected.type.equals("label")
            || selected.type.equals("button") || selected.type.equals("iconbutton") || selected.type.equals("panel")
                || selected.type.equals("card") || selected.type.equals("divider")
                || selected.type.equals("toggle") || selected.type.equals("chip")
                || selected.type.equals("radio") || selected.type.equals("textfield")
                || selected.type.equals("searchfield")
                || selected.type.equals("itemcard")
                || selected.type.equals("table")
                || selected.type.equals("radial")
                || selected.type.equals("curvechart")) ? selected.text : "");
        // For item-based nodes the colour field holds the item ID instead; otherwise the colour is
        // shown as eight hex digits, so -1 appears as FFFFFFFF.
        colorField.setValue(!hasSelection ? "FFFFFFFF"
            : selected.usesItemStack() ? selected.itemId : String.format("%08X", selected.color));
        itemSlotBackgroundField.setValue(hasSelection && selected.type.equals("itemslot")
                && selected.itemSlotBackground != null
                ? selected.itemSlotBackground : "theme");
        xField.setValue(hasSelection ? Integer.toString(selected.x) : "0");
        yField.setValue(hasSelection ? Integer.toString(selected.y) : "0");
        widthField.setValue(hasSelection ? Integer.toString(selected.width) : "0");
        heightField.setValue(hasSelection ? Integer.toString(selected.height) : "0");
        gapField.setValue(hasSelection ? Integer.toString(selected.gap) : "0");
        // Sliders show min, max, step; progress bars show min, max, value; item-count and column
        // nodes show a single integer.
        rangeField.setValue(!hasSelection ? "0, 100, 1"
                : selected.type.equals("slider")
                ? formatNumber(selected.minimum) + ", " + formatNumber(selected.maximum)
                + ", " + formatNumber(selected.step)
                : selected.type.equals("progressbar")
                ? formatNumber(selected.minimum) + ", " + formatNumber(selected.maximum)
                + ", " + formatNumber(selected.value)
                : selected.supportsItemCount()
                ? Integer.toString(selected.itemCount)
                : selected.supportsColumns() ? Integer.toString(selected.columns) : "0, 100, 1");
        boolean rangeEditable = hasSelection && (selected.type.equals("slider")
            || selected.type.equals("progressbar")
                || selected.supportsItemCount() || selected.supportsColumns());
        rangeField.setEditable(rangeEditable);
        boolean sliderEditable = hasSelection && selected.type.equals("slider");
        sliderValueField.setValue(sliderEditable ? formatNumber(selected.value) : "0");
        sliderUpperValueField.setValue(sliderEditable && selected.upperValue != null
                ? formatNumber(selected.upperValue) : "");
        sliderValueField.setEditable(sliderEditable && !previewMode);
        sliderUpperValueField.setEditable(sliderEditable && !previewMode);
        sliderValueField.visible = sliderEditable && !previewMode;
        sliderUpperValueField.visible = sliderEditable && !previewMode;
        boolean textEditable = hasSelection && (selected.type.equals("label")
                || selected.type.equals("button") || selected.type.equals("iconbutton") || selected.type.equals("panel")
                || selected.type.equals("card") || selected.type.equals("divider") || selected.type.equals("toggle")
                || selected.type.equals("chip") || selected.type.equals("radio") || selected.type.equals("textfield")
                || selected.type.equals("searchfield") || selected.type.equals("itemcard")
                || selected.type.equals("table") || selected.type.equals("radial")
                || selected.type.equals("curvechart"));
        textField.setEditable(textEditable);
        textField.visible = textEditable && !previewMode;
        boolean colorEditable = hasSelection && (selected.type.equals("label") || selected.usesItemStack());
        colorField.setEditable(colorEditable);
        colorField.visible = colorEditable && !previewMode;
        boolean itemSlotBackgroundEditable = hasSelection && selected.type.equals("itemslot");
        itemSlotBackgroundField.setEditable(itemSlotBackgroundEditable);
        itemSlotBackgroundField.visible = itemSlotBackgroundEditable && !previewMode;
        boolean gapEditable = hasSelection && selected.isContainer() && !selected.isAbsolute();
        gapField.setEditable(gapEditable);
        gapField.visible = gapEditable && !previewMode;
        // X and Y are editable only under a parent that positions children absolutely; elsewhere
        // the container decides the position.
        boolean positionEditable = hasSelection && selected.parent != null && selected.parent.isAbsolute();
        xField.setEditable(positionEditable);
        yField.setEditable(positionEditable);
        xField.visible = positionEditable && !previewMode;
        yField.visible = positionEditable && !previewMode;
        widthField.setEditable(hasSelection);
        heightField.setEditable(hasSelection);
        widthField.visible = hasSelection && !previewMode;
        heightField.visible = hasSelection && !previewMode;
        if (horizontalAlignmentButton != null) {
            Alignment horizontal = hasSelection ? selected.horizontalAlignment : Alignment.START;
            Alignment vertical = hasSelection ? selected.verticalAlignment : Alignment.STRETCH;
            horizontalAlignmentButton.setMessage(Component.literal(alignmentLabel("H", horizontal)));
            verticalAlignmentButton.setMessage(Component.literal(alignmentLabel("V", vertical)));
            boolean selectable = hasSelection && (selected.type.equals("toggle") || selected.type.equals("radio")
                    || selected.type.equals("chip") || selected.type.equals("card"));
            // One button serves four purposes, picked in this order: progress bar number format,
            // spacer flexibility, selected state for toggles, radios, chips and cards, and
            // otherwise the enabled flag. toggleEnabled follows the same order.
            enabledButton.setMessage(Component.literal(selected != null && selected.type.equals("progressbar")
                    ? "Format: " + (selected.percentage ? "Percent" : "Value")
                    : selected != null && selected.type.equals("spacer")
                    ? "Flex: " + (selected.flexible ? "Yes" : "No")
                    : selectable ? "Selected: " + (selected.selected ? "Yes" : "No")
                    : "Enabled: " + (hasSelection && selected.enabled ? "Yes" : "No")));
            // Alignment controls apply only to containers that support alignment.
            boolean alignedContainer = hasSelection && selected.supportsAlignment();
            boolean gapContainer = hasSelection && selected.isContainer() && !selected.isAbsolute();
            horizontalAlignmentButton.visible = alignedContainer && !previewMode;
            verticalAlignmentButton.visible = alignedContainer && !previewMode;
            horizontalAlignmentButton.active = alignedContainer && !previewMode;
            verticalAlignmentButton.active = alignedContainer && !previewMode;
            gapField.visible = gapContainer && !previewMode;
            rangeField.visible = rangeEditable && !previewMode;
            enabledButton.visible = hasSelection && (selected.type.equals("button")
                    || selected.type.equals("iconbutton")
                    || selected.type.equals("slider") || selected.type.equals("progressbar")
                    || selected.usesItemStack() || selected.type.equals("spacer") || selectable) && !previewMode;
            enabledButton.active = enabledButton.visible && !previewMode;
        }
        // Preview makes every field and button read-only even if the rules above made them
        // editable.
        if (previewMode) { nameField.setEditable(false); textField.setEditable(false);
            colorField.setEditable(false); itemSlotBackgroundField.setEditable(false);
            xField.setEditable(false);
            yField.setEditable(false);
            widthField.setEditable(false); heightField.setEditable(false); gapField.setEditable(false);
            if (horizontalAlignmentButton != null) {
                horizontalAlignmentButton.active = false;
                verticalAlignmentButton.active = false;
                enabledButton.active = false;
            } }
        // Apply, Remove and Style are found by their label text, as in toggleMode and
        // layoutInspectorFields, so changing those labels means changing all three places.
        for (Renderable renderable : renderables) {
            if (renderable instanceof Button button) {
                String label = button.getMessage().getString();
                if (label.equals("Apply") || label.equals("Remove") || label.equals("Style")) {
                    button.visible = !previewMode && hasSelection;
                    button.active = !previewMode && hasSelection;
                }
            }
        }
        layoutInspectorFields();
    }

    /** Stacks the visible inspector fields, one 32-pixel row each, below the selection heading. */
    private void layoutInspectorFields() {
        // Example with canvasY 36: rows start at 72, the first visible field goes to 83 with its
        // label at 73, and the next visible field goes to 115.
        int y = canvasY + 36;
        if (textField.visible) {
            textField.setY(y + 11);
            y += 32;
        }
        if (colorField.visible) {
            colorField.setY(y + 11);
            y += 32;
        }
        if (itemSlotBackgroundField.visible) {
            itemSlotBackgroundField.setY(y + 11);
            y += 32;
        }
        if (xField.visible || yField.visible) {
            xField.setY(y + 11);
            yField.setY(y + 11);
            y += 32;
        }
        if (widthField.visible || heightField.visible) {
            widthField.setY(y + 11);
            heightField.setY(y + 11);
            y += 32;
        }
        if (gapField.visible) {
            gapField.setY(y + 11);
            y += 32;
        }
        if (rangeField.visible) {
            rangeField.setY(y + 11);
            y += 32;
        }
        if (sliderValueField.visible) {
            sliderValueField.setY(y + 11);
            sliderUpperValueField.setY(y + 11);
            y += 32;
        }

        // Clusters stay immediately below the fields; action buttons are the final row.
        y += 2;
        if (horizontalAlignmentButton.visible) {
            horizontalAlignmentButton.setY(y);
            verticalAlignmentButton.setY(y);
            y += 22;
        }
        if (enabledButton.visible) {
            enabledButton.setY(y);
            y += 22;
        }
        // The action row always sits 38 pixels above the screen bottom, whatever fields are shown
        // above it.
        int actionY = height - 38;
        for (Renderable renderable : renderables) {
            if (renderable instanceof Button button) {
                String label = button.getMessage().getString();
                if (label.equals("Apply")) {
                    button.setY(actionY);
                } else if (label.equals("Remove") || label.equals("Style")) {
                    button.setY(actionY);
                }
            }
        }
    }

    /**
     * A narrow inspector shows only the first letter, so START reads "H:S"; wider inspectors show
     * "H: " followed by the alignment's string form.
     */
    private String alignmentLabel(String axis, Alignment alignment) {
        return inspectorWidth < 140 ? axis + ":" + alignment.name().charAt(0)
                : axis + ": " + alignment;
    }

    /**
     * Every field is parsed and checked into local values before anything is written, so one
     * invalid entry leaves the node untouched and only the status line reports the problem. Number
     * format errors are IllegalArgumentException subclasses, so the single catch covers them.
     */
    private void applyInspector() {
        if (selected == null) return;
        try {
            String nextText = textField.getValue();
            int nextColor = selected.color;
            String nextItemId = selected.itemId;
            String nextItemSlotBackground = selected.itemSlotBackground;
            if (selected.usesItemStack()) {
                nextItemId = colorField.getValue().trim();
                if ((selected.type.equals("itemcard") || selected.type.equals("itempreview"))
                        && !PlaygroundComponentFactory.itemExists(nextItemId)) {
                    throw new IllegalArgumentException("Unknown item ID: " + nextItemId);
                }
                // An empty item ID clears the slot filter.
                if (selected.type.equals("itemslot")
                        && !nextItemId.isEmpty()
                        && !PlaygroundComponentFactory.itemExists(nextItemId)) {
                    throw new IllegalArgumentException("Unknown item ID: " + nextItemId);
                }
            } else if (selected.type.equals("label") && !colorField.getValue().isBlank()) {
                // A leading hash is dropped before parsing; "#FF00FF00" is stored as the int
                // -16711936, while six digits such as "FF0000" give a colour with zero alpha.
                String color = colorField.getValue().replace("#", "");
                if (color.length() > 8) throw new IllegalArgumentException("Use até oito dígitos ARGB");
                nextColor = (int) Long.parseLong(color, 16);
            }
            if (selected.type.equals("itemslot")) {
                nextItemSlotBackground = itemSlotBackgroundField.getValue().trim();
                // Validates the background before any property is changed.
                PlaygroundComponentFactory.parseItemSlotBackground(nextItemSlotBackground);
                if (nextItemSlotBackground.isBlank()) nextItemSlotBackground = "theme";
            }
            // Curve points are checked here too, since normalize would reject them on every rebuild.
            if (selected.type.equals("curvechart")) PlaygroundComponentFactory.parseCurvePoints(nextText);
            int nextX = selected.x;
            int nextY = selected.y;
            if (selected.parent != null && selected.parent.isAbsolute()) {
                nextX = parseBoundedInt(xField.getValue(), -100000, 100000);
                nextY = parseBoundedInt(yField.getValue(), -100000, 100000);
            }
            // Width accepts 12 through 8192; height accepts the same, except that dividers may be
            // 1 pixel tall.
            int nextWidth = parseBoundedInt(widthField.getValue(), 12, 8192);
            int nextHeight = parseBoundedInt(heightField.getValue(), selected.type.equals("divider") ? 1 : 12, 8192);
            int nextGap = selected.gap;
            int nextColumns = selected.columns;
            int nextItemCount = selected.itemCount;
            double nextMinimum = selected.minimum;
            double nextMaximum = selected.maximum;
            double nextValue = selected.value;
            Double nextUpperValue = selected.upperValue;
            double nextStep = selected.step;
            if (selected.isContainer() && !selected.isAbsolute()) nextGap = parseBoundedInt(gapField.getValue(), 0, 4096);
            if (selected.type.equals("slider") || selected.type.equals("progressbar")) {
                // Splitting with -1 keeps trailing empty parts, so "0,100," yields three parts and
                // fails on the empty third one instead of being counted as two.
                String[] range = rangeField.getValue().split(",", -1);
                if (range.length != 3) throw new IllegalArgumentException(selected.type.equals("slider")
                        ? "Use min, max, step" : "Use min, max, value");
                nextMinimum = parseFiniteDouble(range[0]);
                nextMaximum = parseFiniteDouble(range[1]);
                double third = parseFiniteDouble(range[2]);
                if (selected.type.equals("slider")) nextStep = third; else nextValue = third;
                // Sliders and progress bars both need max above min, and only sliders also reject
                // a negative step.
                if (nextMaximum <= nextMinimum || selected.type.equals("slider") && nextStep < 0) {
                    throw new IllegalArgumentException("Min deve ser menor que max; step não pode ser negativo");
                }
            }
            if (selected.type.equals("slider")) {
                nextValue = parseFiniteDouble(sliderValueField.getValue());
                nextUpperValue = sliderUpperValueField.getValue().isBlank() ? null
                        : parseFiniteDouble(sliderUpperValueField.getValue());
                // A throwaway Slider is built from the new range; whatever value and upper value
                // it reports after construction and setValues are the ones stored.
                Slider slider = new Slider(nextMinimum, nextMaximum, nextValue, nextStep, ignored -> {});
                if (nextUpperValue != null) slider.setValues(nextValue, nextUpperValue);
                nextValue = slider.value();
                nextUpperValue = slider.upperValue();
            }
            // Column and item counts both come from the shared range field and accept 1 through
            // 64.
            if (selected.supportsColumns()) nextColumns = parseBoundedInt(rangeField.getValue(), 1, 64);
            if (selected.supportsItemCount()) nextItemCount = parseBoundedInt(rangeField.getValue(), 1, 64);
            if (selected.type.equals("label") || selected.type.equals("button")
                    || selected.type.equals("iconbutton") || selected.type.equals("panel")
                    || selected.type.equals("card") || selected.type.equals("divider")
                    || selected.type.equals("toggle") || selected.type.equals("chip")
                    || selected.type.equals("radio") || selected.type.equals("textfield")
                    || selected.type.equals("searchfield") || selected.type.equals("itemcard")
                    || selected.type.equals("table") || selected.type.equals("radial")
                    || selected.type.equals("curvechart")) {
                selected.text = nextText;
            }
            selected.itemId = nextItemId;
            selected.itemSlotBackground = nextItemSlotBackground;
            selected.itemCount = nextItemCount;
            selected.columns = nextColumns;
            selected.color = nextColor;
            selected.x = nextX;
            selected.y = nextY;
            selected.width = nextWidth;
            selected.height = nextHeight;
            selected.gap = nextGap;
            if (selected.type.equals("slider")) {
                selected.minimum = nextMinimum; selected.maximum = nextMaximum;
                selected.step = nextStep; selected.value = nextValue;
                selected.upperValue = nextUpperValue;
            } else if (selected.type.equals("progressbar")) {
                selected.minimum = nextMinimum;
                selected.maximum = nextMaximum;
                // The stored value is clamped into the new range; with min 0 and max 100, an
                // entered 150 is saved as 100.
                selected.value = Math.max(nextMinimum, Math.min(nextMaximum, nextValue));
            }
            rebuildCanvas();
            refreshInspector();
            status = "Propriedades aplicadas.";
        } catch (IllegalArgumentException exception) {
            status = "Valor inválido: " + shortMessage(exception);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on text such as "12px", and callers catch it
     * together with the range error as IllegalArgumentException.
     */
    private static int parseBoundedInt(String value, int minimum, int maximum) {
        int parsed = Integer.parseInt(value.trim());
        if (parsed < minimum || parsed > maximum) {
            throw new IllegalArgumentException("Valor permitido: " + minimum + " a " + maximum);
        }
        return parsed;
    }

    /**
     * Double.parseDouble accepts "NaN" and "Infinity", so the explicit finite check is what
     * rejects them.
     */
    private static double parseFiniteDouble(String value) {
        double parsed = Double.parseDouble(value.trim());
        if (!Double.isFinite(parsed)) throw new IllegalArgumentException("Use valores numéricos finitos");
        return parsed;
    }

    /**
     * Prints without exponent or trailing zeros: 5.0 becomes "5", 0.250 becomes "0.25" and 1e10
     * becomes "10000000000".
     */
    private static String formatNumber(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Steps to the next Alignment constant in declaration order, wrapping from the last back to
     * the first.
     */
    private void cycleAlignment(boolean horizontal) {
        if (selected == null) return;
        Alignment current = horizontal ? selected.horizontalAlignment : selected.verticalAlignment;
        Alignment[] values = Alignment.values();
        Alignment next = values[(current.ordinal() + 1) % values.length];
        if (horizontal) selected.horizontalAlignment = next;
        else selected.verticalAlignment = next;
        rebuildCanvas();
        refreshInspector();
    }

    /**
     * Flips whichever flag the inspector button currently names, following the same type order
     * used to label it.
     */
    private void toggleEnabled() {
        if (selected == null) return;
        if (selected.type.equals("progressbar")) selected.percentage = !selected.percentage;
        else if (selected.type.equals("spacer")) selected.flexible = !selected.flexible;
        else if (selected.type.equals("toggle") || selected.type.equals("chip")
                || selected.type.equals("radio") || selected.type.equals("card")) selected.selected = !selected.selected;
        else selected.enabled = !selected.enabled;
        rebuildCanvas();
        refreshInspector();
    }

    /**
     * Removing a node also takes its whole subtree off the canvas; the root, or a node with no
     * parent, is never removed.
     */
    private void removeSelected() {
        if (selected == null || selected == document.root || selected.parent == null) return;
        selected.parent.removeChild(selected);
        selected = null;
        rebuildCanvas();
        refreshInspector();
        status = "Componente removido.";
    }

    /**
     * Reports this screen as a pause screen to the game.
     */
    @Override public boolean isPauseScreen() { return true; }
}
