/*
 * Checks that Panel insets its child by Insets(2, 3, 4, 5), taken as top, right, bottom and left,
 * and which component a hit test returns near each edge.
 */
package com.cyvavio.ruilib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.Font;

class PanelPaddingTest {
    @Test
    void paddingInsetsContentAndHitTestsKeepOnlyTheLeftAndTopEdges() {
        ItemSlot child = new ItemSlot();
        Panel panel = new Panel(child, new Insets(2, 3, 4, 5));
        panel.layout(new Font(), UiTheme.DARK, new Bounds(10, 20, 100, 50));

        // x is 10 + 5, y is 20 + 2, the width is 100 - 3 - 5 = 92 and the height is 50 - 2 - 4 =
        // 44.
        assertEquals(new Bounds(15, 22, 92, 44), child.bounds());
        assertSame(child, panel.hitTest(15, 22));
        // Bounds are half-open: the child covers x 15 up to 107 and y 22 up to 66, the padding
        // belongs to the panel, and x 110 or y 70 is outside the panel.
        assertSame(child, panel.hitTest(106.9, 65.9));
        assertSame(panel, panel.hitTest(107, 40));
        assertSame(panel, panel.hitTest(50, 66));
        assertSame(panel, panel.hitTest(14.9, 21.9));
        assertNull(panel.hitTest(110, 40));
        assertNull(panel.hitTest(50, 70));
    }
}
