/*
 * Holds a playground layout document: a format version, a name and a tree of PlaygroundNode
 * objects whose root must be an absolute layout. normalize checks and repairs the tree in one
 * depth-first walk. It fills null fields with defaults, clamps numeric fields into range, rejects
 * anything it cannot repair with IllegalArgumentException, and rebuilds each node's transient
 * parent link. It should run after the fields have been filled from outside and before the tree is
 * used.
 */
package com.cyvavio.ruilib.client.playground;

import com.cyvavio.ruilib.ui.Alignment;
import com.cyvavio.ruilib.ui.IconButton;
import com.cyvavio.ruilib.ui.Slider;
import com.cyvavio.ruilib.ui.SurfaceVariant;
import com.cyvavio.ruilib.ui.Tabs;
import com.cyvavio.ruilib.ui.UiIcons;
import com.cyvavio.ruilib.ui.UiText;

import java.util.ArrayList;

import net.minecraft.resources.ResourceLocation;

final class PlaygroundDocument {
    /**
     * normalize rejects any document whose version differs from this value, so changing it makes
     * every stored version-1 document fail to load.
     */
    static final int CURRENT_VERSION = 1;

    int version = CURRENT_VERSION;
    String name = "untitled";
    /**
     * PlaygroundNode.create gives an absolute node a default size of 150x90, which the empty
     * factory overrides.
     */
    PlaygroundNode root = PlaygroundNode.create("absolute", 0, 0);

    /**
     * Unlike the field initializer, this sets the root's size to 0x0, so a fresh document starts
     * with a zero-sized root at (0, 0).
     */
    static PlaygroundDocument empty(String name) {
        PlaygroundDocument document = new PlaygroundDocument();
        document.name = name;
        document.root = PlaygroundNode.create("absolute", 0, 0);
        document.root.width = 0;
        document.root.height = 0;
        return document;
    }

    void normalize() {
        // Version and root are checked before any node is touched, so a rejected document is left
        // without any partial repairs.
        if (version != CURRENT_VERSION) throw new IllegalArgumentException("Unsupported playground document version: " + version);
        if (name == null || name.isBlank()) name = "untitled";
        if (root == null || !root.isAbsolute()) throw new IllegalArgumentException("Document root must be an absolute layout");
        // The walk starts at depth 0 with no parent, and the one-element array acts as a node
        // counter that every recursive call increments.
        normalizeNode(root, null, 0, new int[] {0});
    }

    // count is a single-element counter shared across the whole recursive walk
    private static void normalizeNode(PlaygroundNode node, PlaygroundNode parent, int depth, int[] count) {
        // The root is depth 0, so nodes down to depth 32 are accepted and the first node at depth
        // 33 throws.
        if (depth > 32) throw new IllegalArgumentException("Layout is nested too deeply");
        if (node == null || node.type == null) throw new IllegalArgumentException("Layout contains an empty node");
        // The counter is incremented before the test and nodes are counted in pre-order, root
        // included, so the 512th node passes and the 513th throws.
        if (++count[0] > 512) throw new IllegalArgumentException("Layout has more than 512 components");
        // A missing list is replaced before isContainer and the selectedTab clamp below read
        // children.size().
        if (node.children == null) node.children = new ArrayList<>();
        if (!isSupportedType(node.type)) throw new IllegalArgumentException("Unsupported component type: " + node.type);
        if (!node.isContainer() && !node.children.isEmpty()) throw new IllegalArgumentException("Only layout containers can have children");
        if (node.surface == null) node.surface = SurfaceVariant.DEFAULT;
        if (node.overflow == null) node.overflow = UiText.Overflow.VISIBLE;
        // maxLines is forced into 1..32, so 0 becomes 1 and 100 becomes 32.
        node.maxLines = Math.max(1, Math.min(32, node.maxLines));
        // A null padding is kept as null, meaning unset; any other value is clamped to 0..128.
        if (node.padding != null) node.padding = Math.max(0, Math.min(128, node.padding));
        if (node.tabPlacement == null) node.tabPlacement = Tabs.Placement.TOP;
        if (node.iconName == null) node.iconName = "";
        // The result is discarded, and the call only checks that the name is one valueOf
        // recognises; a blank name skips the check.
        if (!node.iconName.isBlank()) UiIcons.valueOf(node.iconName);
        if (node.iconSymbol == null) node.iconSymbol = "";
        if (!node.iconSymbol.isBlank()) IconButton.Symbol.valueOf(node.iconSymbol);
        // Text that is missing falls back to the type name, so a null text on a "button" node
        // becomes "button".
        if (node.text == null) node.text = node.type;
        if (node.horizontalAlignment == null) node.horizontalAlignment = Alignment.START;
        if (node.verticalAlignment == null) node.verticalAlignment = Alignment.STRETCH;
        // The tab index is clamped to 0..children-1 and is 0 when there are no children; for
        // example, 5 with three children becomes 2, and -1 becomes 0.
        node.selectedTab = Math.max(0, Math.min(node.selectedTab, Math.max(0, node.children.size() - 1)));
        // x and y are widened to long before Math.abs, because Math.abs(Integer.MIN_VALUE) on an
        // int stays negative and would slip past the limit.
        if (node.width < 0 || node.width > 8192 || node.height < 0 || node.height > 8192 || node.gap < 0 || node.gap > 4096 || Math.abs((long) node.x) > 100000L || Math.abs((long) node.y) > 100000L) {
            throw new IllegalArgumentException("Component dimensions or position are outside supported limits");
        }
        if (node.supportsColumns() && (node.columns < 1 || node.columns > 64)) throw new IllegalArgumentException("Grid columns must be between 1 and 64");
        if (node.usesItemStack()) {
            // An item card must carry an ID that ResourceLocation.tryParse accepts, while an item
            // slot may also have a null or blank ID, which means an empty slot.
            if (node.type.equals("itemcard") && (node.itemId == null || ResourceLocation.tryParse(node.itemId) == null)) throw new IllegalArgumentException("Item card requires a valid namespaced item ID");
            if (node.type.equals("itemslot") && node.itemId != null && !node.itemId.isBlank() && ResourceLocation.tryParse(node.itemId) == null) throw new IllegalArgumentException("Item slot item ID must be empty or a valid namespaced ID");
            // Only item cards have their count clamped, to 1..64.
            if (node.supportsItemCount()) node.itemCount = Math.max(1, Math.min(64, node.itemCount));
            if (node.text == null || node.text.isBlank()) node.text = node.itemId;
        }
        if (node.type.equals("slider")) {
            // Let the slider clamp and snap the stored values
            Slider slider = new Slider(node.minimum, node.maximum, node.value, node.step, ignored -> {});
            // The upper value is passed only when one is stored, and both stored values are then
            // replaced by what the slider reports.
            if (node.upperValue != null) slider.setValues(node.value, node.upperValue);
            node.value = slider.value();
            node.upperValue = slider.upperValue();
        }
        if (node.type.equals("progressbar")) {
            if (!Double.isFinite(node.minimum) || !Double.isFinite(node.maximum) || !Double.isFinite(node.value)) throw new IllegalArgumentException("ProgressBar values must be finite");
            // The value is clamped only when the range is non-empty: with 0..100, a value of 150
            // becomes 100, and with minimum >= maximum it is left alone.
            if (node.maximum > node.minimum) node.value = Math.max(node.minimum, Math.min(node.maximum, node.value));
        }
        // The curve text is parsed and then re-formatted, so the stored text always takes the
        // formatter's form.
        if (node.type.equals("curvechart")) node.text = PlaygroundComponentFactory.formatCurvePoints(PlaygroundComponentFactory.parseCurvePoints(node.text));
        // The parent link is set before recursing, so every child's parent refers to a node that
        // has already been normalized.
        node.parent = parent;
        for (PlaygroundNode child : node.children) normalizeNode(child, node, depth + 1, count);
    }

    /**
     * Accepts exactly the type names that PlaygroundNode.create builds, so a new component type
     * has to be added in both places.
     */
    private static boolean isSupportedType(String type) {
        return type.equals("label") || type.equals("button") || type.equals("iconbutton") || type.equals("divider")
                || type.equals("toggle") || type.equals("chip") || type.equals("radio") || type.equals("radiogroup") || type.equals("segmented") || type.equals("stepper")
                || type.equals("textfield") || type.equals("searchfield") || type.equals("slider") || type.equals("select") || type.equals("infobox")
                || type.equals("progressbar") || type.equals("radial") || type.equals("itemcard") || type.equals("itempreview")
                || type.equals("colorswatch") || type.equals("colorpicker") || type.equals("itemslot") || type.equals("inventory")
                || type.equals("panel") || type.equals("card") || type.equals("selectablecard")
                || type.equals("row") || type.equals("column") || type.equals("stack") || type.equals("absolute")
                || type.equals("spacer") || type.equals("tabs") || type.equals("scroll") || type.equals("hscroll")
                || type.equals("clip") || type.equals("grid") || type.equals("itemgrid") || type.equals("table")
                || type.equals("curvechart") || type.equals("modal-demo") || type.equals("toast-demo");
    }
}
