/*
 * Builds a live widget tree from a tree of PlaygroundNode descriptions by mapping each node's type
 * string to a widget configured from that node's fields. build handles one node and recurses
 * through addChildren for containers, recording each built widget in the caller's map keyed by its
 * node. Widget callbacks write user edits back into the node (text, value, selectedTab, color,
 * itemId, selected), and many of them then report the node through onButtonClick or
 * onSelectionChange. The curve helpers convert between a curve chart's stored "x:y:slope" text and
 * point lists, and the item helpers turn registry ids into items.
 */
package com.cyvavio.ruilib.client.playground;

import com.cyvavio.ruilib.ui.AbsoluteLayout;
import com.cyvavio.ruilib.ui.Alignment;
import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.Button;
import com.cyvavio.ruilib.ui.Card;
import com.cyvavio.ruilib.ui.Chip;
import com.cyvavio.ruilib.ui.ClipStack;
import com.cyvavio.ruilib.ui.ColorPicker;
import com.cyvavio.ruilib.ui.ColorSwatch;
import com.cyvavio.ruilib.ui.Column;
import com.cyvavio.ruilib.ui.CurveChart;
import com.cyvavio.ruilib.ui.CurveMath;
import com.cyvavio.ruilib.ui.CurvePoint;
import com.cyvavio.ruilib.ui.Divider;
import com.cyvavio.ruilib.ui.Grid;
import com.cyvavio.ruilib.ui.HorizontalScrollView;
import com.cyvavio.ruilib.ui.IconButton;
import com.cyvavio.ruilib.ui.InfoBox;
import com.cyvavio.ruilib.ui.Insets;
import com.cyvavio.ruilib.ui.InventoryGrid;
import com.cyvavio.ruilib.ui.ItemCard;
import com.cyvavio.ruilib.ui.ItemGrid;
import com.cyvavio.ruilib.ui.ItemPreview;
import com.cyvavio.ruilib.ui.ItemSlot;
import com.cyvavio.ruilib.ui.Label;
import com.cyvavio.ruilib.ui.Panel;
import com.cyvavio.ruilib.ui.ProgressBar;
import com.cyvavio.ruilib.ui.RadialMenu;
import com.cyvavio.ruilib.ui.RadialSegment;
import com.cyvavio.ruilib.ui.Radio;
import com.cyvavio.ruilib.ui.RadioGroup;
import com.cyvavio.ruilib.ui.Row;
import com.cyvavio.ruilib.ui.ScrollView;
import com.cyvavio.ruilib.ui.SearchField;
import com.cyvavio.ruilib.ui.SegmentedControl;
import com.cyvavio.ruilib.ui.Select;
import com.cyvavio.ruilib.ui.SelectableCard;
import com.cyvavio.ruilib.ui.Slider;
import com.cyvavio.ruilib.ui.Spacer;
import com.cyvavio.ruilib.ui.Stack;
import com.cyvavio.ruilib.ui.Stepper;
import com.cyvavio.ruilib.ui.Table;
import com.cyvavio.ruilib.ui.TableColumn;
import com.cyvavio.ruilib.ui.Tabs;
import com.cyvavio.ruilib.ui.TextField;
import com.cyvavio.ruilib.ui.Toggle;
import com.cyvavio.ruilib.ui.UiColor;
import com.cyvavio.ruilib.ui.UiComponent;
import com.cyvavio.ruilib.ui.UiContainer;
import com.cyvavio.ruilib.ui.UiIcons;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
final class PlaygroundComponentFactory {
    /**
     * Shared by parseCurvePoints validation and the chart's setPointCountRange, so text that
     * parses always fits what the editor allows.
     */
    static final int MAX_CURVE_POINTS = 32;

    private PlaygroundComponentFactory() {}

    /**
     * Creates the widget for one node and, through addChildren, for its whole subtree; an unknown
     * type string throws IllegalArgumentException. The node is put in components before its
     * children are built, so a parent's entry exists while its descendants are being created.
     */
    static UiComponent build(
            PlaygroundNode node,
            Map<PlaygroundNode, UiComponent> components,
            Consumer<PlaygroundNode> onButtonClick,
            BiConsumer<PlaygroundNode, Boolean> onSelectionChange
    ) {
        UiComponent component = switch (node.type) {
            case "row" -> new Row(node.gap, safeAlignment(node.horizontalAlignment), safeAlignment(node.verticalAlignment));
            // Column receives the vertical alignment before the horizontal one, which is the
            // reverse of Row's argument order; keep this pairing if either constructor changes.
            case "column" -> new Column(node.gap, safeAlignment(node.verticalAlignment), safeAlignment(node.horizontalAlignment));
            case "stack" -> new Stack(safeAlignment(node.horizontalAlignment), safeAlignment(node.verticalAlignment));
            // A null padding passes null insets instead of Insets.all, so the panel gets no
            // explicit padding value from the node.
            case "panel" -> new Panel(new Column(node.gap), node.padding == null ? null : Insets.all(node.padding))
                    .setBackground(node.background)
                    .setSurface(node.surface);
            case "scroll" -> new ScrollView(node.gap).setSurface(node.surface);
            case "grid" -> new Grid(node.columns, node.gap);
            // The slot and stack given to the click handler are ignored; only the node is
            // reported.
            case "itemgrid" -> new ItemGrid(node.columns, node.gap, (slot, stack) -> onButtonClick.accept(node));
            case "absolute" -> new AbsoluteLayout();
            // A flexible spacer ignores width and height here, and its preferred size is cleared
            // again further down.
            case "spacer" -> node.flexible ? Spacer.flex() : Spacer.fixed(node.width, node.height);
            case "clip" -> new ClipStack();
            case "card" -> new Card(Component.literal(node.text), new Column(node.gap)).setSelected(node.selected);
            // The card's callback flips node.selected itself and then reports the new value, so
            // the node stays the source of truth across rebuilds.
            case "selectablecard" -> new SelectableCard(new Column(node.gap), node.selected, () -> {
                node.selected = !node.selected;
                onSelectionChange.accept(node, node.selected);
            });
            // Only this exact colour value builds the label without an explicit colour; any other
            // value is passed to the label constructor.
            case "label" -> (node.color == 0xFFF0F3F7
                    ? new Label(Component.literal(node.text))
                    : new Label(Component.literal(node.text), node.color))
                    .setOverflow(node.overflow, node.maxLines);
            case "button" -> new Button(Component.literal(node.text), () -> onButtonClick.accept(node));
            // Icon choice goes in order: iconName if set, else iconSymbol, else the first
            // character of the text. For example, text "Save" gives "S", and blank text gives "?".
            case "iconbutton" -> !node.iconName.isBlank()
                    ? new IconButton(Component.literal(node.text), UiIcons.valueOf(node.iconName), () -> onButtonClick.accept(node)).setSelected(node.selected)
                    : !node.iconSymbol.isBlank()
                    ? new IconButton(Component.literal(node.text), IconButton.Symbol.valueOf(node.iconSymbol), () -> onButtonClick.accept(node))
                    : new IconButton(Component.literal(node.text), Component.literal(node.text.isBlank() ? "?" : node.text.substring(0, 1)), () -> onButtonClick.accept(node));
            case "select" -> createSelect(node);
            // The third option's enabled flag follows node.enabled. floorMod keeps the starting
            // index in 0..2 even for out-of-range values, so -1 becomes 2 and 5 becomes 2.
            case "segmented" -> new SegmentedControl<>(
                    List.of(
                            new SegmentedControl.Option<>(0, Component.literal("Free")),
                            new SegmentedControl.Option<>(1, Component.literal("Block")),
                            new SegmentedControl.Option<>(2, Component.literal("Color"), node.enabled)
                    ),
                    Math.floorMod(node.selectedTab, 3),
                    value -> {
                        node.selectedTab = value;
                        onButtonClick.accept(node);
                    }
            );
            // Chip and toggle report the new boolean, while radio always reports true because
            // clicking a radio only ever selects it.
            case "chip" -> new Chip(Component.literal(node.text), node.selected, value -> onSelectionChange.accept(node, value));
            case "toggle" -> new Toggle(Component.literal(node.text), node.selected, value -> onSelectionChange.accept(node, value));
            case "radio" -> new Radio(Component.literal(node.text), node.selected, () -> onSelectionChange.accept(node, true));
            case "radiogroup" -> new RadioGroup<>(
                    List.of(
                    new RadioGroup.Option<>(0, Component.literal("Free")),
                    new RadioGroup.Option<>(1, Component.literal("Block"), Component.literal("default"), true),
                    new RadioGroup.Option<>(2, Component.literal("Color"), Component.literal("soon"), false)
                    ),
                    Math.floorMod(node.selectedTab, 3),
                    value -> {
                        node.selectedTab = value;
                        onButtonClick.accept(node);
                    }
            );
            case "tabs" -> new Tabs().setPlacement(node.tabPlacement);
            case "curvechart" -> createCurveChart(node, onButtonClick);
            case "table" -> createTable(node, onButtonClick);
            case "textfield" -> textField(node, false);
            case "searchfield" -> textField(node, true);
            case "slider" -> createSlider(node);
            // Without the percentage flag the doubles are truncated to int and the step is at
            // least 1, so a step of 0.5 becomes 1. With the flag set, a fixed option list is shown
            // with no initial choice, and the chosen value is not stored in the node.
            case "stepper" -> !node.percentage
                    ? Stepper.ofRange(Component.literal(node.text), (int) node.minimum, (int) node.maximum,
                    (int) Math.max(1, node.step), (int) node.value, value -> Component.literal(value + " m"),
                    value -> { node.value = value; onButtonClick.accept(node); })
                    : Stepper.ofOptions(Component.literal(node.text),
                    List.of("Front", "Rear", "Left", "Right"), null, Component::literal,
                    Component.literal("Not set"), true, value -> onButtonClick.accept(node));
            // A formatter is set only for non-percentage bars that show their value; it rounds
            // half up to a whole number, so 2.5 shows "3". Other bars get null.
            case "progressbar" -> new ProgressBar(node.minimum, node.maximum, node.value)
                    .setPercentage(node.percentage)
                        .setFormatter(!node.percentage && node.showValue
                                ? value -> Component.literal(BigDecimal.valueOf(value.doubleValue()).setScale(0, RoundingMode.HALF_UP).toPlainString())
                                : null);
            case "divider" -> new Divider(Divider.Orientation.HORIZONTAL);
            case "colorswatch" -> new ColorSwatch(node.color, node.selected, () -> onButtonClick.accept(node));
            // The first callback stores the picked colour and then notifies; the second callback
            // only notifies.
            case "colorpicker" -> new ColorPicker(node.color, color -> {
                node.color = color;
                onButtonClick.accept(node);
            }, () -> onButtonClick.accept(node));
            case "infobox" -> new InfoBox(Component.literal(node.text));
            case "inventory" -> createInventory(node);
            case "itemcard" -> createItemCard(node, onButtonClick);
            case "itemslot" -> createItemSlot(node, onButtonClick);
            // ResourceLocation.parse throws on a malformed id. The width is clamped to 1..512, so
            // 0 becomes 1 and 600 becomes 512.
            case "itempreview" -> new ItemPreview(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(node.itemId))),
                    Math.max(1, Math.min(512, node.width)));
            case "hscroll" -> new HorizontalScrollView(node.gap);
            case "radial" -> createRadialMenu(node, onButtonClick);
            // Both demo types build plain buttons; what they open is left to the click handler.
            case "modal-demo", "toast-demo" -> new Button(Component.literal(node.text), () -> onButtonClick.accept(node));
            default -> throw new IllegalArgumentException("Unsupported component type: " + node.type);
        };
        // These steps run for every type after construction.
        component.setEnabled(node.enabled);
        // Only the iconName branch set the selected state while constructing, so it is applied
        // here to every icon button.
        if (component instanceof IconButton iconButton) {
            iconButton.setSelected(node.selected);
        }
        // A flexible spacer gets no preferred size so that width and height fields cannot pin it
        // to a fixed size.
        if (node.type.equals("spacer") && node.flexible) {
            component.setPreferredSize(null, null);
        } else {
            component.setPreferredSize(node.width, node.height);
        }
        components.put(node, component);
        // Panels and cards take their children in the inner Column created in the switch, not in
        // the wrapper itself; the casts rely on contentComponent returning that container.
        if (component instanceof Panel panel) {
            addChildren(node, components, onButtonClick, onSelectionChange, (UiContainer) panel.contentComponent());
        } else if (component instanceof SelectableCard card) {
            addChildren(node, components, onButtonClick, onSelectionChange, (UiContainer) card.contentComponent());
        } else if (component instanceof Card card) {
            addChildren(node, components, onButtonClick, onSelectionChange, (UiContainer) card.contentComponent());
        } else if (component instanceof UiContainer container) {
            addChildren(node, components, onButtonClick, onSelectionChange, container);
        }
        // The node's text becomes a tooltip except on icon buttons and on nodes that use an item
        // stack.
        if (!node.text.isBlank() && !node.type.equals("iconbutton") && !node.usesItemStack()) {
            component.tooltip(Component.literal(node.text));
        }
        return component;
    }

    /**
     * Each comma-separated piece of the text becomes an option valued by its position, so "A, B"
     * gives 0 "A" and 1 "B". Text such as "," splits into nothing, and the single "Option" entry
     * is used instead. The starting index wraps by floorMod, so 3 with two options selects 1. A
     * selection change is stored without notifying.
     */
    private static UiComponent createSelect(PlaygroundNode node) {
        List<Select.Option<Integer>> options = new ArrayList<>();
        String[] labels = node.text.split(",");
        for (int i = 0; i < labels.length; i++) {
            options.add(new Select.Option<>(i, Component.literal(labels[i].trim())));
        }
        if (options.isEmpty()) {
            options.add(new Select.Option<>(0, Component.literal("Option")));
        }
        return new Select<>(options, Math.floorMod(node.selectedTab, options.size()), value -> node.selectedTab = value);
    }

    /**
     * Fills an 18-slot container with fixed sample stacks; the node's fields are not used.
     */
    private static UiComponent createInventory(PlaygroundNode node) {
        SimpleContainer items = new SimpleContainer(18);
        items.setItem(0, new ItemStack(Items.DIAMOND, 32));
        items.setItem(2, new ItemStack(Items.IRON_INGOT, 12));
        items.setItem(10, new ItemStack(Items.MUSIC_DISC_PIGSTEP));
        return new InventoryGrid(items);
    }

    /**
     * Builds each child and places it according to the container kind: an absolute layout uses the
     * child's x, y, width and height as bounds; tabs use the child's text as the title plus an
     * optional icon; any other container simply appends the child.
     */
    private static void addChildren(
            PlaygroundNode node,
            Map<PlaygroundNode, UiComponent> components,
            Consumer<PlaygroundNode> onButtonClick,
            BiConsumer<PlaygroundNode, Boolean> onSelectionChange,
            UiContainer container
    ) {
        for (PlaygroundNode childNode : node.children) {
            UiComponent child = build(childNode, components, onButtonClick, onSelectionChange);
            if (container instanceof AbsoluteLayout absolute) {
                absolute.addAt(child, new Bounds(childNode.x, childNode.y, childNode.width, childNode.height));
            } else if (container instanceof Tabs tabs) {
                tabs.addTab(Component.literal(childNode.text),
                        childNode.iconName.isBlank() ? null : UiIcons.valueOf(childNode.iconName),
                        child);
            } else {
                container.add(child);
            }
        }
        // The stored tab index is clamped to the existing children, so 5 with three tabs selects 2
        // and -1 selects 0. Later tab switches are written back to node.selectedTab.
        if (container instanceof Tabs tabs && !node.children.isEmpty()) {
            tabs.select(Math.max(0, Math.min(node.selectedTab, node.children.size() - 1)));
            tabs.setOnSelectionChanged(index -> node.selectedTab = index);
        }
    }

    /**
     * The map compares keys by reference, so two nodes with equal field values still keep separate
     * entries.
     */
    static Map<PlaygroundNode, UiComponent> newComponentMap() {
        return new IdentityHashMap<>();
    }

    /**
     * Each edit is written straight back into node.text with no notification, so the text survives
     * a rebuild.
     */
    private static TextField textField(PlaygroundNode node, boolean search) {
        TextField field = search ? new SearchField() : new TextField();
        field.setValue(node.text);
        field.setResponder(value -> node.text = value);
        return field;
    }

    /**
     * The single-value callback does nothing. Edits arrive through the range callback, which
     * stores both ends. A second handle value is applied only when upperValue is non-null.
     */
    private static Slider createSlider(PlaygroundNode node) {
        Slider slider = new Slider(node.minimum, node.maximum, node.value, node.step, value -> {
        });
        if (node.upperValue != null) {
            slider.setValues(node.value, node.upperValue);
        }
        return slider.setOnRangeChange((lower, upper) -> {
            node.value = lower;
            node.upperValue = upper;
        });
    }

    /**
     * A missing or malformed id throws IllegalArgumentException. Blank or null text falls back to
     * the stack's hover name for the label.
     */
    private static ItemCard createItemCard(PlaygroundNode node, Consumer<PlaygroundNode> onClick) {
        Item item = resolveItem(node.itemId).orElseThrow(() -> new IllegalArgumentException(
                "Unknown item: " + node.itemId));
        ItemStack stack = new ItemStack(item, node.itemCount);
        Component label = Component.literal(node.text == null || node.text.isBlank()
                ? stack.getHoverName().getString()
                : node.text);
        return new ItemCard(stack, label, node.selected, () -> onClick.accept(node));
    }

    /**
     * A blank or null id gives an empty slot; any other id must resolve or the method throws.
     */
    private static ItemSlot createItemSlot(PlaygroundNode node, Consumer<PlaygroundNode> onChanged) {
        ItemStack stack = node.itemId == null || node.itemId.isBlank()
                ? ItemStack.EMPTY
                : new ItemStack(resolveItem(node.itemId).orElseThrow(() -> new IllegalArgumentException(
                "Unknown item: " + node.itemId)));
        ItemSlot itemSlot = new ItemSlot(stack);
        UiColor background = parseItemSlotBackground(node.itemSlotBackground);
        if (background != null) {
            itemSlot.setBackgroundColor(background);
        }
        // A changed item is written back as its registry key string, or "" when the slot is
        // emptied, so the next build rebuilds the same stack.
        return itemSlot.setOnItemChanged(next -> {
            node.itemId = next.isEmpty()
                    ? ""
                    : BuiltInRegistries.ITEM.getKey(next.getItem()).toString();
            onChanged.accept(node);
        });
    }

    /**
     * Returns null, meaning keep the default background, for null, blank, "theme" or "default" in
     * any case. A leading "#" or exactly 6 or 8 hex digits goes to UiColor.hex, so "ff8800" is
     * hex. Any other text, such as "red", goes to UiColor.named.
     */
    static UiColor parseItemSlotBackground(String value) {
        if (value == null) {
            return null;
        }
        String color = value.trim();
        if (color.isBlank() || color.equalsIgnoreCase("theme") || color.equalsIgnoreCase("default")) {
            return null;
        }
        if (color.startsWith("#") || color.matches("(?i)[0-9a-f]{6}([0-9a-f]{2})?")) {
            return UiColor.hex(color);
        }
        return UiColor.named(color);
    }

    /**
     * Headers come from the comma-separated text, with the -1 limit keeping trailing empty
     * entries. The column count is clamped to 1..16, and a missing or blank header becomes "Column
     * n". For example, "Name,,Qty" with 4 columns gives Name, Column 2, Qty, Column 4.
     */
    private static Table<String[]> createTable(PlaygroundNode node, Consumer<PlaygroundNode> onClick) {
        String[] configuredHeaders = node.text == null ? new String[0] : node.text.split(",", -1);
        int columnCount = Math.max(1, Math.min(16, node.columns));
        Table<String[]> table = new Table<>();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            // The loop index is copied to a local the cell lambda can capture.
            int index = columnIndex;
            String title = index < configuredHeaders.length
                    ? configuredHeaders[index].trim()
                    : "Column " + (index + 1);
            if (title.isEmpty()) {
                title = "Column " + (index + 1);
            }
            table.addColumn(TableColumn.preferred(Component.literal(title), Alignment.START,
                    row -> Component.literal(row[index])));
        }
        List<String[]> rows = new ArrayList<>();
        String[] sampleNames = {
                "Copper Ore", "Iron Plate", "Brass Ingot", "Zinc Nugget",
                "Andesite Alloy", "Precision Mechanism", "Train Schedule", "Empty Basin"
        };
        // Builds eight sample rows. The second column is (row + 1) * 8, so row 2 shows 24. The
        // third column reads Ready on rows 0, 3 and 6. Any further columns show the row number.
        for (int rowIndex = 0; rowIndex < sampleNames.length; rowIndex++) {
            String[] row = new String[columnCount];
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                row[columnIndex] = switch (columnIndex) {
                    case 0 -> sampleNames[rowIndex];
                    case 1 -> Integer.toString((rowIndex + 1) * 8);
                    case 2 -> rowIndex % 3 == 0 ? "Ready" : "Queued";
                    default -> "Row " + (rowIndex + 1);
                };
            }
            rows.add(row);
        }
        // A row click reports only the node; the row index and data are not used.
        return table.setRows(rows).setOnRowClicked((index, row) -> onClick.accept(node));
    }

    /**
     * Text that fails to parse falls back to the points of a freshly created curve chart node, so
     * a half-typed value still builds a chart. A committed edit is stored as formatted text before
     * the caller is notified.
     */
    private static CurveChart createCurveChart(PlaygroundNode node, Consumer<PlaygroundNode> onCommit) {
        List<CurvePoint> points;
        try {
            points = parseCurvePoints(node.text);
        } catch (IllegalArgumentException invalidWhileTyping) {
            points = parseCurvePoints(PlaygroundNode.create("curvechart", 0, 0).text);
        }
        return new CurveChart(points)
                .setPointCountRange(2, MAX_CURVE_POINTS)
                .setOnCommit(edited -> {
                    node.text = formatCurvePoints(edited);
                    onCommit.accept(node);
                });
    }

    /**
     * Entries are split on ';', and blank entries are skipped. Each entry needs two or three ':'
     * parts, and the slope defaults to 0. For example, "0:0; 1:1:0.5" gives (0,0,0) and (1,1,0.5).
     * Bad numbers or a count outside 2..MAX_CURVE_POINTS throw IllegalArgumentException, and the
     * result is returned sorted by CurveMath.sorted.
     */
    static List<CurvePoint> parseCurvePoints(String text) {
        List<CurvePoint> points = new ArrayList<>();
        for (String entry : (text == null ? "" : text).split(";")) {
            if (entry.isBlank()) {
                continue;
            }
            String[] parts = entry.trim().split(":");
            if (parts.length < 2 || parts.length > 3) {
                throw new IllegalArgumentException("Curve points use x:y or x:y:slope separated by ';'");
            }
            try {
                points.add(new CurvePoint(
                        Double.parseDouble(parts[0].trim()),
                        Double.parseDouble(parts[1].trim()),
                        parts.length == 3 ? Double.parseDouble(parts[2].trim()) : 0.0
                ));
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException("Curve point values must be numbers", exception);
            }
        }
        if (points.size() < 2 || points.size() > MAX_CURVE_POINTS) {
            throw new IllegalArgumentException("Curve chart needs 2 to " + MAX_CURVE_POINTS + " points");
        }
        return CurveMath.sorted(points);
    }

    /**
     * Writes every point as x:y:slope joined by "; ", passing 3, 4 and 6 as the precision
     * arguments to CurveMath.format. The trimming in parseCurvePoints accepts this output, and an
     * empty list gives "".
     */
    static String formatCurvePoints(List<CurvePoint> points) {
        StringBuilder text = new StringBuilder();
        for (CurvePoint point : points) {
            if (!text.isEmpty()) {
                text.append("; ");
            }
            text.append(CurveMath.format(point.x(), 3)).append(':')
                    .append(CurveMath.format(point.y(), 4)).append(':')
                    .append(CurveMath.format(point.slope(), 6));
        }
        return text.toString();
    }

    /**
     * Each non-blank comma-separated label becomes an enabled segment that reports the node; empty
     * labels such as the middle one in "A,,B" are dropped.
     */
    private static RadialMenu createRadialMenu(PlaygroundNode node, Consumer<PlaygroundNode> onClick) {
        RadialMenu menu = new RadialMenu();
        String[] labels = node.text == null ? new String[0] : node.text.split(",", -1);
        for (String label : labels) {
            String cleanLabel = label.trim();
            if (!cleanLabel.isEmpty()) {
                menu.addSegment(new RadialSegment(Component.literal(cleanLabel), true, () -> onClick.accept(node)));
            }
        }
        return menu;
    }

    /**
     * Returns false instead of throwing when the id is null or malformed, because tryParse yields
     * null in that case.
     */
    static boolean itemExists(String itemId) {
        ResourceLocation id = itemId == null ? null : ResourceLocation.tryParse(itemId);
        return id != null && resolveItem(id).isPresent();
    }

    /**
     * The string overload turns a null or malformed id into an empty Optional before the registry
     * is looked up.
     */
    private static Optional<Item> resolveItem(String itemId) {
        ResourceLocation id = itemId == null ? null : ResourceLocation.tryParse(itemId);
        return id == null ? Optional.empty() : resolveItem(id);
    }

    private static Optional<Item> resolveItem(ResourceLocation id) {
        return BuiltInRegistries.ITEM.getOptional(id);
    }

    /**
     * A null alignment falls back to START, so the layout constructors never receive null.
     */
    private static Alignment safeAlignment(Alignment alignment) {
        return alignment == null ? Alignment.START : alignment;
    }

}
