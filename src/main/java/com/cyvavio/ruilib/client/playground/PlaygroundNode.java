/*
 * Mutable node of a playground layout tree. One flat class carries every property that any
 * component type might use, and fields a type does not use stay at their defaults. create stamps
 * text and size defaults for each type. The capability predicates group types for
 * PlaygroundDocument's normalization. addChild and removeChild keep the parent back-reference in
 * step with the children list. The parent field is transient and is rebuilt by normalization.
 */
package com.cyvavio.ruilib.client.playground;

import com.cyvavio.ruilib.ui.Alignment;
import com.cyvavio.ruilib.ui.SurfaceVariant;
import com.cyvavio.ruilib.ui.Tabs;
import com.cyvavio.ruilib.ui.UiText;

import java.util.ArrayList;
import java.util.List;

final class PlaygroundNode {
    String type = "label";
    String text = "Label";
    String iconSymbol = "";
    String iconName = "";
    Tabs.Placement tabPlacement = Tabs.Placement.TOP;
    SurfaceVariant surface = SurfaceVariant.DEFAULT;
    UiText.Overflow overflow = UiText.Overflow.VISIBLE;
    int maxLines = 1;
    /**
     * Nullable, so "no background" is distinct from any colour value; normalization leaves it
     * unchanged.
     */
    Integer background;
    /**
     * Nullable: normalization keeps null as unset and clamps any other value to 0..128.
     */
    Integer padding;
    boolean showValue = true;
    int color = -986121;
    boolean enabled = true;
    boolean selected;
    boolean flexible;
    boolean percentage;
    /**
     * An index into children, which normalization clamps to a valid position or to 0.
     */
    int selectedTab;
    int columns = 3;
    int itemCount = 1;
    String itemId = "minecraft:diamond";
    String itemSlotBackground = "theme";
    /**
     * minimum, maximum, value and step are shared by the numeric components; normalization passes
     * them through a Slider for "slider" nodes and clamps value for "progressbar" nodes.
     */
    double minimum;
    double maximum = 100;
    double value = 50;
    /**
     * Stays null unless set, and normalization hands it to the slider only when it is non-null.
     */
    Double upperValue;
    double step = 1;
    int x;
    int y;
    int width = 100;
    int height = 20;
    int gap = 8;
    Alignment horizontalAlignment = Alignment.START;
    Alignment verticalAlignment = Alignment.STRETCH;

    /**
     * Only container types may hold children, and normalization rejects a non-container with a
     * non-empty list.
     */
    List<PlaygroundNode> children = new ArrayList<>();
    /**
     * Not persisted; normalization and addChild/removeChild restore it.
     */
    transient PlaygroundNode parent;

    /**
     * Fields start at the class defaults, and the switch then overrides text, size and a few
     * type-specific values. An unknown type throws, and no node is returned.
     */
    static PlaygroundNode create(String type, int x, int y) {
        PlaygroundNode node = new PlaygroundNode();
        node.type = type;
        node.x = x;
        node.y = y;
        switch (type) {
            case "label" -> { node.text = "Text"; node.width = 80; node.height = 12; }
            case "button" -> { node.text = "Button"; node.width = 100; node.height = 22; }
            case "iconbutton" -> { node.text = "Settings"; node.width = 24; node.height = 22; }
            case "divider" -> { node.text = "Horizontal"; node.width = 120; node.height = 1; }
            case "radio" -> { node.text = "Radio"; node.width = 112; node.height = 16; }
            case "radiogroup" -> { node.text = "Mode"; node.width = 160; node.height = 54; }
            // The stepper is the only type whose range and value defaults change here: 0..32
            // starting at 4.
            case "stepper" -> { node.text = "Range"; node.width = 160; node.height = 12; node.maximum = 32; node.value = 4; }
            case "segmented" -> { node.text = "Mode"; node.width = 240; node.height = 26; }
            case "toggle" -> { node.text = "Toggle"; node.width = 112; node.height = 22; }
            case "chip" -> { node.text = "Chip"; node.width = 64; node.height = 20; }
            case "textfield" -> { node.text = ""; node.width = 140; node.height = 22; }
            case "searchfield" -> { node.text = ""; node.width = 140; node.height = 22; }
            case "slider" -> { node.text = "Slider"; node.width = 160; node.height = 22; }
            case "progressbar" -> { node.text = "Progress"; node.width = 180; node.height = 18; }
            case "select" -> { node.text = "First,Second,Third"; node.width = 140; node.height = 20; }
            case "radial" -> { node.text = "North, East, South, West"; node.width = 144; node.height = 144; }
            case "itemcard" -> { node.text = "Diamond"; node.itemId = "minecraft:diamond"; node.width = 116; node.height = 32; }
            case "itempreview" -> { node.width = 64; node.height = 64; }
            case "colorswatch" -> { node.width = 28; node.height = 28; }
            case "colorpicker" -> { node.width = 220; node.height = 210; }
            case "itemslot" -> { node.text = ""; node.itemId = ""; node.itemCount = 1; node.width = 24; node.height = 24; }
            case "inventory" -> { node.text = "Inventory picker"; node.width = 200; node.height = 44; }
            case "infobox" -> { node.text = "Help"; node.width = 12; node.height = 12; }
            // "card" gets the text "Card", while both "panel" and "selectablecard" get "Panel".
            case "panel", "card", "selectablecard" -> { node.text = type.equals("card") ? "Card" : "Panel"; node.width = 160; node.height = 90; }
            case "tabs" -> { node.text = "Tabs"; node.width = 180; node.height = 110; }
            case "hscroll" -> { node.width = 240; node.height = 80; }
            case "table" -> { node.text = "Name, Amount, Status"; node.width = 220; node.height = 112; node.columns = 3; }
            // This default must stay readable by PlaygroundComponentFactory.parseCurvePoints,
            // because normalization re-parses every curve chart's text.
            case "curvechart" -> { node.text = "-38:1.5:-0.006; 63:1:-0.004; 280:0.4:-0.0016; 320:0:-0.02"; node.width = 320; node.height = 180; }
            case "grid", "itemgrid" -> { node.text = type.equals("grid") ? "Grid" : "ItemGrid"; node.width = 180; node.height = 120; node.columns = 3; node.gap = 4; }
            case "scroll", "clip" -> { node.text = type.equals("scroll") ? "ScrollView" : "ClipStack"; node.width = 150; node.height = 90; }
            case "spacer" -> { node.text = "Spacer"; node.width = 16; node.height = 16; }
            case "modal-demo", "toast-demo" -> { node.text = type.equals("modal-demo") ? "Open dialog" : "Show notification"; node.width = 130; node.height = 20; }
            // The first letter is capitalised, so "absolute" becomes "Absolute" and "row" becomes
            // "Row".
            case "row", "column", "stack", "absolute" -> { node.text = type.substring(0, 1).toUpperCase() + type.substring(1); node.width = 150; node.height = 90; }
            default -> throw new IllegalArgumentException("Unsupported component type: " + type);
        }
        return node;
    }

    /**
     * Lists the 13 types allowed to hold children, and normalization throws if any other type has
     * them.
     */
    boolean isContainer() {
        return type.equals("selectablecard")
                || type.equals("panel")
                || type.equals("card")
                || type.equals("row")
                || type.equals("column")
                || type.equals("stack")
                || type.equals("absolute")
                || type.equals("tabs")
                || type.equals("hscroll")
                || type.equals("scroll")
                || type.equals("clip")
                || type.equals("grid")
                || type.equals("itemgrid");
    }

    /**
     * For these three types, normalization validates itemId and uses it as fallback text.
     */
    boolean usesItemStack() {
        return type.equals("itempreview")
                || type.equals("itemcard")
                || type.equals("itemslot");
    }

    /**
     * Only item cards get their count clamped to 1..64, and item slots keep whatever count they
     * hold.
     */
    boolean supportsItemCount() {
        return type.equals("itemcard");
    }

    /**
     * For these types, normalization requires columns to be between 1 and 64.
     */
    boolean supportsColumns() {
        return type.equals("grid") || type.equals("itemgrid") || type.equals("table");
    }

    boolean supportsAlignment() {
        return type.equals("hscroll") || type.equals("row")
                || type.equals("column") || type.equals("stack");
    }

    boolean isAbsolute() { return type.equals("absolute"); }

    /**
     * Only the child's parent field and this list change, so the caller has to detach the child
     * from any previous parent first. The index is clamped, so -1 inserts at the front and an
     * oversized index appends.
     */
    void addChild(PlaygroundNode child, int index) {
        child.parent = this;
        children.add(Math.max(0, Math.min(index, children.size())), child);
    }

    /**
     * PlaygroundNode does not override equals, so List.remove matches by identity, and the parent
     * is cleared only when the child was actually present.
     */
    boolean removeChild(PlaygroundNode child) {
        if (children.remove(child)) {
            child.parent = null;
            return true;
        }
        return false;
    }

    /**
     * Tests by identity over the whole subtree, and a node counts as containing itself.
     */
    boolean contains(PlaygroundNode candidate) {
        if (this == candidate) return true;
        for (PlaygroundNode child : children) if (child.contains(candidate)) return true;
        return false;
    }
}
