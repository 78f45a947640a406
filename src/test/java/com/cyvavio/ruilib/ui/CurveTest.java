/*
 * Puts a CurveChart on a UiScreen and edits its points with the mouse and keys, checking snapping,
 * the slope range, limits, the minimum gap and the lists reported through setOnCommit; the last
 * test checks CurveMath and CurveViewport on their own. open() must run before x(), y() and key(),
 * since they read the chart and screen it stores. x() and y() map data values to GUI points
 * through the chart's current viewport and plot bounds, so each click is aimed where a value is
 * drawn.
 */
package com.cyvavio.ruilib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.ruilib.TestClient;
import com.cyvavio.ruilib.TestFrame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

class CurveTest {
    @TempDir Path dir;
    private UiScreen screen;
    private CurveChart chart;

    /** A 240x150 chart at (20, 20) over x and y 0..10: its plot is (37, 25, 216, 132). */
    private List<List<CurvePoint>> open(CurveChart curveChart) throws Exception {
        TestClient client = new TestClient(dir);
        // Each commit appends the full point list, so the list size counts commits and
        // commits.get(i) is the curve after commit i.
        List<List<CurvePoint>> commits = new ArrayList<>();
        chart = curveChart.setOnCommit(commits::add);
        AbsoluteLayout root = new AbsoluteLayout();
        root.addAt(chart, new Bounds(20, 20, 240, 150));
        screen = new UiScreen(Component.literal("Curve"), root);
        client.minecraft.setScreen(screen);
        return commits;
    }

    @Test
    void chartEditsPointsByMouseAndKeyboardWithSnapping() throws Exception {
        List<List<CurvePoint>> commits = open(new CurveChart(List.of(new CurvePoint(2, 2), new CurvePoint(8, 6)),
                new CurveViewport(0, 10, 0, 10)).setSnap(0.5, 0.5).setSlopeRange(-1, 1));
        assertEquals(new Bounds(37, 25, 216, 132), chart.plotBounds());
        // Dragging point 0 from (2, 2) to (3.2, 2.9) snaps to the 0.5 grid, giving (3, 3), and is
        // committed once on release.
        screen.mouseClicked(x(2), y(2), 0);
        screen.mouseDragged(x(3.2), y(2.9), 0, 0, 0);
        screen.mouseReleased(x(3.2), y(2.9), 0);
        assertEquals(List.of(List.of(new CurvePoint(3, 3), new CurvePoint(8, 6))), commits);
        screen.mouseClicked(x(3) + 18, y(3), 0); // the flat slope's right handle
        // The handle drag goes 20 px up over only 2 px across, much steeper than the -1..1 slope
        // range allows.
        screen.mouseDragged(x(3) + 20, y(3) - 20, 0, 2, -20);
        screen.mouseReleased(x(3) + 20, y(3) - 20, 0);
        assertEquals(1, chart.points().get(0).slope()); // clamped to the slope range

        key(GLFW.GLFW_KEY_RIGHT, 0); // Right: one snap step
        key(GLFW.GLFW_KEY_UP, GLFW.GLFW_MOD_SHIFT); // Shift+Up: ten
        key(GLFW.GLFW_KEY_MINUS, 0); // Minus: 5% of height/width
        // From (3, 3) with slope 1: Right adds one 0.5 step to x, giving 3.5; Shift+Up adds ten
        // 0.5 steps to y, giving 8; Minus takes 5% of 10/10 off the slope, giving 0.95.
        assertEquals(new CurvePoint(3.5, 8, 0.95), chart.points().get(0));
        assertTrue(TestFrame.of(screen, (int) Math.round(x(3.5)), (int) Math.round(y(8))).text
                .containsAll(List.of("x: 3.5", "y: 8", "dy/dx: 0.95")));
        key(GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_MOD_CONTROL); // Ctrl+Right: the next point
        key(GLFW.GLFW_KEY_DELETE, 0); // Delete: refused at the minimum of two
        assertEquals(2, chart.points().size());
        // Ctrl+Right moved the selection to index 1, and the refused Delete left it there.
        assertEquals(1, chart.selectedIndex());

        // Two presses at one spot form a double-click; x 5.2 snaps to 5 and y comes from the
        // curve, not from the click, so it is compared with commits.get(4), the curve after the
        // Minus key.
        screen.mouseClicked(x(5.2), y(1), 0);
        screen.mouseClicked(x(5.2), y(1), 0); // double-click: a point at the snapped x, on the curve
        assertEquals(5, chart.points().get(1).x());
        assertEquals(CurveMath.hermite(commits.get(4), 5), chart.points().get(1).y(), 1e-9);
        // A right click on the new point removes it; drag, slope, three keys, insert and removal
        // make the seven commits.
        screen.mouseClicked(x(5), y(chart.points().get(1).y()), 1);
        assertEquals(2, chart.points().size());
        assertEquals(7, commits.size());
        // Window column 2 * x(5) is mapped back to a data x at its pixel center, and the row is
        // the curve's value there, floored at scale 2; that pixel must have the Dark accent colour
        // of the stroke.
        int column = (int) Math.round(2 * x(5)); // the curve's stroke, in window pixels
        double sampled = chart.viewport().toDataX((column + 0.5) / 2, chart.plotBounds());
        assertEquals(UiTheme.DARK.palette().accent(),
                TestFrame.of(screen, 0, 0).image.getRGB(column, (int) Math.floor(2 * y(chart.valueAt(sampled)))));
        // Ctrl+Right selects a point again so Escape has a selection to drop; only the second
        // Escape closes the screen.
        key(GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_MOD_CONTROL);
        key(GLFW.GLFW_KEY_ESCAPE, 0); // Escape drops the selection first
        assertEquals(-1, chart.selectedIndex());
        assertSame(screen, Minecraft.getInstance().screen);
        key(GLFW.GLFW_KEY_ESCAPE, 0);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void viewportLimitsAndGapsBoundEdits() throws Exception {
        // Without a viewport the chart adds a tenth of each span on each side: x 0..10 becomes
        // -1..11 and y 0..5 becomes -0.5..5.5.
        CurveChart framed = new CurveChart(List.of(new CurvePoint(0, 0), new CurvePoint(10, 5)));
        assertEquals(new CurveViewport(-1, 11, -0.5, 5.5), framed.viewport());
        List<List<CurvePoint>> commits = open(new CurveChart(List.of(new CurvePoint(2, 2), new CurvePoint(8, 6)),
                new CurveViewport(0, 10, 0, 10)).setLimits(1, 9, 0, 7).setMinimumGap(0.5));
        // The drag target (9.5, 9.5) is held on x by the next point at 8 less the 0.5 gap, giving
        // 7.5, and on y by the upper limit 7.
        screen.mouseClicked(x(2), y(2), 0);
        screen.mouseDragged(x(9.5), y(9.5), 0, 0, 0); // past the next point and the y limit
        screen.mouseReleased(x(9.5), y(9.5), 0);
        assertEquals(new CurvePoint(7.5, 7), chart.points().get(0));
        screen.mouseClicked(x(0.5), y(1), 0);
        screen.mouseClicked(x(0.5), y(1), 0); // outside the x limits: no point
        assertEquals(2, chart.points().size());
        chart.setViewport(0, 100, 0, 10); // relaid out: x ticks every 20
        assertTrue(TestFrame.of(screen, 0, 0).text.contains("80"));
        // Neither the refused insert nor setViewport commits; only the drag did.
        assertEquals(1, commits.size());

        // setPoints rejects an empty list and two points with the same x, and a viewport whose x
        // bounds are equal is rejected too.
        assertThrows(IllegalArgumentException.class, () -> chart.setPoints(List.of()));
        assertThrows(IllegalArgumentException.class, () -> chart.setPoints(List.of(new CurvePoint(1, 0), new CurvePoint(1, 1))));
        assertThrows(IllegalArgumentException.class, () -> new CurveViewport(0, 0, 0, 1));
    }

    @Test
    void curveMathRules() {
        // Between (0, 0, slope 1) and (2, 2, slope 0) the midpoint is 0.25 * 2 * 1 + 0.5 * 2 =
        // 1.25; outside the points the curve keeps the end values 0 and 2.
        List<CurvePoint> sloped = List.of(new CurvePoint(0, 0, 1), new CurvePoint(2, 2, 0));
        assertEquals(List.of(1.25, 0.0, 2.0), List.of(CurveMath.hermite(sloped, 1), CurveMath.hermite(sloped, -1),
                CurveMath.hermite(sloped, 5)));
        List<CurvePoint> peak = List.of(new CurvePoint(0, 0), new CurvePoint(1, 10), new CurvePoint(3, 0));
        // At x 2, halfway down the segment from (1, 10) to (3, 0), the value is 5 and the slope is
        // (0 - 10) / 2 = -5.
        assertEquals(5.0, CurveMath.linear(peak, 2));
        assertEquals(-5.0, CurveMath.derivative(CurveModel.LINEAR, peak, 2, 0), 1e-9);
        List<CurvePoint> four = List.of(new CurvePoint(0, 0), new CurvePoint(1, 0), new CurvePoint(2, 0), new CurvePoint(3, 0));
        // For points at x 0 to 3 the result is the left point's index: 1.5 gives 1, 2 gives 1
        // because a point's own x stays in the segment to its left, and 9 past the end gives the
        // last segment, 2.
        assertEquals(List.of(1, 1, 2), List.of(CurveMath.segmentStart(four, 1.5), CurveMath.segmentStart(four, 2),
                CurveMath.segmentStart(four, 9)));
        // Moving point 1 of peak: 9.5 stops 0.5 before the point at 3, giving 2.5; -3 ends at 0.0,
        // both the previous point and the range start; with gap 2 the window between 0 and 3 is
        // empty and the result is 1.0.
        assertEquals(List.of(2.5, 0.0, 1.0), List.of(CurveMath.clampX(peak, 1, 9.5, 0.5, 0, 10),
                CurveMath.clampX(peak, 1, -3, -1, 0, 10), CurveMath.clampX(peak, 1, 2, 2, 0, 10)));
        // The index a new point would take, or -1: 2 falls between x 1 and 3, giving 2; 2.8 is
        // within the 0.5 gap of 3; 1 matches an existing x; 4 after the last point gives 3.
        assertEquals(List.of(2, -1, -1, 3), List.of(CurveMath.insertionIndex(peak, 2, 0.5),
                CurveMath.insertionIndex(peak, 2.8, 0.5), CurveMath.insertionIndex(peak, 1, 0), CurveMath.insertionIndex(peak, 4, 0)));
        // snap rounds to a multiple of the step, so 7.3 with step 2 gives 8; step 0 leaves the
        // value unchanged.
        assertEquals(List.of(8.0, 7.3), List.of(CurveMath.snap(7.3, 2), CurveMath.snap(7.3, 0)));
        // Both results are the next 1, 2 or 5 step at or above span / count: 0.9 / 4 = 0.225 gives
        // 0.5 and 100 / 6 ≈ 16.7 gives 20; a zero span gives 1.0.
        assertEquals(List.of(0.5, 20.0, 1.0), List.of(CurveMath.niceStep(0.9, 4), CurveMath.niceStep(100, 6),
                CurveMath.niceStep(0, 4)));
        // The ticks must equal the decimal literals exactly, so any accumulated floating-point
        // error would fail; a NaN step yields no ticks.
        assertEquals(List.of(-0.2, -0.1, 0.0, 0.1, 0.2, 0.3), CurveMath.ticks(-0.2, 0.3, 0.1));
        assertEquals(List.of(), CurveMath.ticks(0, 1, Double.NaN));
        // decimals gives 2 places for 0.25 and 0 for 50; format drops trailing zeros and prints
        // -0.001 at 2 places as "0", with no minus sign.
        assertEquals(List.of(2, 0), List.of(CurveMath.decimals(0.25), CurveMath.decimals(50)));
        assertEquals(List.of("2.5", "100", "0"), List.of(CurveMath.format(2.5, 2), CurveMath.format(100, 3),
                CurveMath.format(-0.001, 2)));
        CurveViewport view = new CurveViewport(0, 10, 0, 10);
        Bounds plot = new Bounds(0, 0, 100, 50);
        // On a 100x50 plot of 0..10, one x unit is 10 px and one y unit is 5 px measured downward,
        // so a data slope of 1 is -5 / 10 = -0.5 on screen.
        assertEquals(-0.5, view.toScreenSlope(1, plot));
        assertEquals(10.0, view.toDataSlope(0.2, -5, plot)); // under a pixel counts as one
    }

    /**
     * Converts data values to GUI points on the chart's current plot, which changes when the
     * viewport is set again.
     */
    private double x(double value) {
        return chart.viewport().toScreenX(value, chart.plotBounds());
    }

    private double y(double value) {
        return chart.viewport().toScreenY(value, chart.plotBounds());
    }

    private void key(int key, int modifiers) {
        screen.keyPressed(key, 0, modifiers);
    }
}
