/*
 * Drives RadialMenu through a UiScreen's press, drag and release events, and checks the
 * RadialGeometry helpers on their own. A gesture starts with a press inside the circle, and the
 * drag angle picks the hovered segment. The release runs that segment's action only if the segment
 * is enabled and the pointer lies between the dead zone and the outer radius. The geometry test
 * pins down segment numbering, the radius rules and argument checks using small numbers.
 */
package com.cyvavio.ruilib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.ruilib.TestClient;
import com.cyvavio.ruilib.TestFrame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class RadialMenuTest {
    @TempDir Path dir;

    /**
     * A 144 px menu at (100, 40): centre (172, 112), outer radius 71, dead zone 19.88. Four
     * segments clockwise from the top: upper right, lower right, lower left (disabled), upper left.
     */
    @Test
    void dragSelectsTheSegmentUnderTheReleaseAngle() throws Exception {
        TestClient client = new TestClient(dir);
        List<String> chosen = new ArrayList<>();
        // addSegment returns the menu, so segments chain in order; the third one is built
        // disabled.
        RadialMenu menu = new RadialMenu()
                .addSegment(new RadialSegment(Component.literal("Build"), new ItemStack(Items.STONE), () -> chosen.add("Build")))
                .addSegment(new RadialSegment(Component.literal("Eat"), true, () -> chosen.add("Eat")))
                .addSegment(new RadialSegment(Component.literal("Locked"), false, () -> chosen.add("Locked")))
                .addSegment(new RadialSegment(Component.literal("A very long segment label"), true, () -> chosen.add("Long")));
        AbsoluteLayout root = new AbsoluteLayout();
        root.addAt(menu, new Bounds(100, 40, 144, 144));
        UiScreen screen = new UiScreen(Component.literal("Radial"), root);
        client.minecraft.setScreen(screen);

        // A press at the exact centre starts a gesture with no segment hovered.
        screen.mouseClicked(172, 112, 0);
        assertEquals(-1, menu.hoveredSegment()); // the dead zone
        // (220, 104) is 48 px right of and 8 px above the centre, in the upper-right quarter,
        // which is segment 0.
        screen.mouseDragged(220, 104, 0, 48, -8);
        assertEquals(0, menu.hoveredSegment());
        // The hovered segment is painted in the accent colour, and the disabled one down-left of
        // centre at (150, 135) in the disabled colour.
        TestFrame frame = TestFrame.settled(screen, 0, 0);
        assertEquals(UiTheme.DARK.palette().accent(), frame.at(220, 104));
        assertEquals(UiTheme.DARK.palette().disabled(), frame.at(150, 135));
        assertTrue(frame.text.containsAll(List.of("S", "Build", "Eat", "Locked")));
        String shortened = frame.text.stream().filter(s -> s.startsWith("A very")).findFirst().orElseThrow();
        // The long label is cut to fit within 51 px and ends in an ellipsis.
        assertTrue(shortened.endsWith("…") && client.minecraft.font.width(shortened) <= 51, shortened);
        // Releasing over segment 0 runs Build.
        screen.mouseReleased(220, 104, 0);

        // Of these four gestures only the last, 22 px left of and 22 px above the centre in the
        // upper-left quarter, runs an action; (172, 30) is 82 px out, beyond the 71 px radius.
        gesture(screen, 150, 135); // the disabled segment
        gesture(screen, 172, 30); // dragged out of the circle
        gesture(screen, 175, 110); // back to the dead zone
        gesture(screen, 150, 90);
        // A press inside the bounds but outside the circle starts no gesture.
        screen.mouseClicked(102, 42, 0); // a corner of the bounds, outside the circle
        assertFalse(menu.isGestureActive());
        // After close, a gesture runs nothing, so only Build and Long were chosen.
        menu.close();
        gesture(screen, 200, 90);
        assertEquals(List.of("Build", "Long"), chosen);
    }

    @Test
    void geometryRules() {
        RadialGeometry.Point center = new RadialGeometry.Point(0, 0);
        // Inner radius 2, outer radius 20, four segments: straight up is 0, just left of up is 3,
        // just below the right axis is 1 and just left of down is 2; (1, 1) is in the dead zone,
        // (15, 15) is about 21.2 out, and a count of zero gives -1.
        assertEquals(List.of(0, 3, 1, 2, -1, -1, -1), List.of(
                RadialGeometry.segmentAt(0, -10, center, 2, 20, 4),
                RadialGeometry.segmentAt(-0.01, -10, center, 2, 20, 4),
                RadialGeometry.segmentAt(10, 0.01, center, 2, 20, 4),
                RadialGeometry.segmentAt(-0.01, 10, center, 2, 20, 4),
                RadialGeometry.segmentAt(1, 1, center, 2, 20, 4),
                RadialGeometry.segmentAt(15, 15, center, 2, 20, 4),
                RadialGeometry.segmentAt(0, -10, center, 2, 20, 0)));
        // Both 30 / 2 - 1 = 14 here and 144 / 2 - 1 = 71 for the menu match half the smaller side
        // less 1.
        assertEquals(14.0, RadialGeometry.outerRadius(new Bounds(0, 0, 40, 30)));
        assertEquals(List.of(9.0, 0.0), List.of(RadialGeometry.innerRadius(10, 2), RadialGeometry.innerRadius(10, -1)));
        // Segment 0 is centred at -π/4 because angles grow clockwise with y pointing down; an
        // index equal to the count is rejected.
        assertEquals(-Math.PI / 4, RadialGeometry.segmentCenterAngle(0, 4), 1e-12);
        assertThrows(IllegalArgumentException.class, () -> RadialGeometry.segmentCenterAngle(4, 4));
    }

    /**
     * Presses at the menu centre, drags using the offset from there, and releases at the target
     * point.
     */
    private static void gesture(UiScreen screen, int x, int y) {
        screen.mouseClicked(172, 112, 0);
        screen.mouseDragged(x, y, 0, x - 172, y - 112);
        screen.mouseReleased(x, y, 0);
    }
}
