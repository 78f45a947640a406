/*
 * Loads every built-in playground layout into one screen, one after another, and checks what lands
 * on the canvas. For the ids listed in CATEGORIES, the canvas's top-level children must match the
 * listed class names in order and no two placements may overlap. A layout with any other id must
 * be a single Panel whose tree holds at least the listed widget types.
 */
package com.cyvavio.ruilib.client.playground;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.ruilib.TestClient;
import com.cyvavio.ruilib.ui.AbsoluteLayout;
import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.UiComponent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaygroundBuiltInLayoutsTest {
    /** Top-level component classes of each category layout, one per palette type, in file order. */
    private static final Map<String, List<String>> CATEGORIES = Map.of(
            "basic", List.of("Label", "InfoBox", "Button", "IconButton", "Toggle", "Chip", "Radio"),
            "input", List.of("Select", "ColorSwatch", "TextField", "SearchField", "Slider", "Stepper",
                    "RadioGroup", "SegmentedControl", "ColorPicker"),
            "layout", List.of("Panel", "Card", "Divider", "Row", "Column", "Stack", "AbsoluteLayout", "Grid", "Spacer"),
            "data", List.of("ItemCard", "ItemSlot", "ItemPreview", "InventoryGrid", "SelectableCard", "Tabs",
                    "Table", "CurveChart", "ItemGrid"),
            "status", List.of("ProgressBar", "Button", "Button", "RadialMenu"),
            "scroll", List.of("ScrollView", "ClipStack", "HorizontalScrollView"));

    @Test
    void everyBuiltInLayoutLoadsAndBuilds(@TempDir Path tempDir) throws Exception {
        TestClient client = new TestClient(tempDir);
        UiPlaygroundScreen screen = new UiPlaygroundScreen();
        client.minecraft.setScreen(screen);
        // Seven built-ins against six ids in CATEGORIES means at least one layout goes through the
        // single-Panel branch.
        assertEquals(7, UiPlaygroundScreen.builtInLayouts().size());
        for (UiPlaygroundScreen.BuiltInLayout layout : UiPlaygroundScreen.builtInLayouts()) {
            // The status text doubles as the failure message; after a successful load it reads
            // "Exemplo carregado: " followed by the layout's label.
            assertTrue(screen.loadBuiltInLayout(layout.id()), screen.loadStatus());
            assertEquals("Exemplo carregado: " + layout.label(), screen.loadStatus());
            // The root is read again after each load and not kept from an earlier one.
            AbsoluteLayout canvas = (AbsoluteLayout) screen.root();
            List<String> top = new ArrayList<>();
            canvas.children().forEach(child -> top.add(child.getClass().getSimpleName()));
            if (CATEGORIES.containsKey(layout.id())) {
                assertEquals(CATEGORIES.get(layout.id()), top, layout.id());
                // Every ordered pair is tested with strict comparisons on half-open rectangles, so
                // two placements that only share an edge pass, as x 0..20 and x 20..40 do.
                for (UiComponent a : canvas.children()) for (UiComponent b : canvas.children()) {
                    Bounds p = canvas.placementOf(a), q = canvas.placementOf(b);
                    assertFalse(a != b && p.x() < q.right() && q.x() < p.right() && p.y() < q.bottom() && q.y() < p.bottom(),
                            layout.id() + ": " + p + " overlaps " + q);
                }
            } else {
                assertEquals(List.of("Panel"), top);
                Set<String> all = new HashSet<>();
                canvas.visitComponents(component -> all.add(component.getClass().getSimpleName()));
                assertTrue(all.containsAll(List.of("Label", "Toggle", "Slider", "ProgressBar", "Row", "Button", "IconButton")), all.toString());
            }
        }
    }
}
