/*
 * Draws an editable curve chart: layoutChildren derives the plot rectangle, tick values and tick
 * decimals from the viewport and font, and render then paints labels, grid lines, reference
 * curves, the model-evaluated curve and the point markers through the inner Raster, which works in
 * framebuffer pixels. Mouse and key handlers edit the list of CurvePoint values by putting a new
 * list in place, firing onChange for each accepted change and onCommit when an edit ends. The
 * selection index, drag target and grab offsets are shared by mouseClicked, mouseDragged and
 * mouseReleased, so a drag only moves anything after a press on a point or handle. Screen mapping,
 * hit tests and rendering all use the plot bounds stored by the last layout, so layout has to run
 * first.
 */
package com.cyvavio.ruilib.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Curve chart: live evaluated curve over axes and grid, with draggable points and slope handles. */
public final class CurveChart extends UiComponent {
    /**
     * Marker, halo and handle sizes are in GUI pixels; Raster multiplies them by the GUI scale
     * before filling framebuffer pixels.
     */
    private static final double POINT_RADIUS = 3.0;
    private static final double HALO_RADIUS = 7.0;
    private static final double HANDLE_RADIUS = 2.5;
    private static final double HANDLE_LENGTH = 18.0;
    /**
     * Compared as a squared distance in pointAt, so a point counts as hit when the cursor is
     * within 6 GUI pixels of its center (36 squared).
     */
    private static final double HIT_RADIUS = 6.0;
    private static final double CURVE_THICKNESS = 1.25;
    /**
     * Two left clicks count as a double-click when less than 350 ms apart and less than 4 pixels
     * apart on each axis.
     */
    private static final long DOUBLE_CLICK_NANOS = 350_000_000L;

    /**
     * Sorted by x in setPoints and never empty: setPoints rejects an empty list and removePoint
     * refuses once the size is at or below minimumPoints, which setPointCountRange keeps at 1 or
     * more.
     */
    private List<CurvePoint> points;
    private CurveModel model = CurveModel.HERMITE;
    private CurveViewport viewport;
    /**
     * Null means the viewport doubles as the editing limits; read it through limits().
     */
    private CurveViewport limits;
    private boolean editable = true;
    private boolean slopeHandles = true;
    private boolean addRemove = true;
    private boolean lockX;
    private boolean lockY;
    private int minimumPoints = 2;
    private int maximumPoints = 32;
    /**
     * Zero means effectiveGap derives the gap from the width of the limits.
     */
    private double minimumGap;
    private double snapX;
    private double snapY;
    /**
     * Unbounded by default; clampSlope still keeps results finite.
     */
    private double slopeMin = Double.NEGATIVE_INFINITY;
    private double slopeMax = Double.POSITIVE_INFINITY;
    private DoubleFunction<String> xFormatter;
    private DoubleFunction<String> yFormatter;
    private Component xLabel;
    private Component yLabel;
    private Integer curveColor;
    private Integer selectedPointColor;
    private Component xTooltipLabel;
    private Component yTooltipLabel;
    private Component slopeTooltipLabel;
    private final List<ReferenceCurve> referenceCurves = new ArrayList<>();
    /**
     * No-op listeners by default, so the edit paths can call them without null checks.
     */
    private Consumer<List<CurvePoint>> onChange = ignored -> {};
    private Consumer<List<CurvePoint>> onCommit = ignored -> {};

    /** Selected control point index; -1 for none. */
    private int selected = -1;
    /**
     * Set only by mouseClicked; cleared on release, by setPoints, removePoint, setEditable(false)
     * and setEnabled(false), so a drag never continues against a list or state it was not started
     * on.
     */
    private DragTarget dragTarget = DragTarget.NONE;
    /**
     * Screen offset from the cursor to the point center at press time; adding it back while
     * dragging keeps the point from jumping so its center sits under the cursor.
     */
    private double grabOffsetX;
    private double grabOffsetY;
    /**
     * Set by replaceSelected; mouseReleased fires onCommit only when it is true, so a click
     * without movement commits nothing.
     */
    private boolean changedDuringDrag;
    private long lastClickNanos;
    private double lastClickX;
    private double lastClickY;

    /**
     * Empty until the first layout; render draws nothing while the plot is 1 pixel or less on
     * either side.
     */
    private Bounds plot = Bounds.EMPTY;
    private int headerHeight;
    private List<Double> xTicks = List.of();
    private List<Double> yTicks = List.of();
    private int xDecimals;
    private int yDecimals;
    /**
     * Remembered from the last layout so setters can rerun it; null before the first layout, which
     * makes relayout a no-op.
     */
    private Font layoutFont;
    private UiTheme layoutTheme;

    private enum DragTarget { NONE, POINT, HANDLE }

    /**
     * A null color is resolved at render time to a tint mixed from the card and muted text colors.
     */
    private record ReferenceCurve(DoubleUnaryOperator function, Integer color) {}

    public CurveChart(List<CurvePoint> points, CurveViewport viewport) {
        // setPoints runs before the viewport is assigned; it does not use the viewport, so the
        // order is free here.
        setPoints(points);
        this.viewport = Objects.requireNonNull(viewport, "viewport");
    }

    /** Viewport framing the curve points with 10% margin on every side. */
    public CurveChart(List<CurvePoint> points) {
        setPoints(points);
        // Frames the sorted list stored by setPoints rather than the caller's list.
        this.viewport = framing(this.points);
    }

    /** Current control points, ordered by x. */
    public List<CurvePoint> points() {
        // Returns an immutable copy, so callers and listeners cannot change the chart's list.
        return List.copyOf(points);
    }

    /** Replaces the control points, sorted by x; drops an out-of-range selection. */
    public CurveChart setPoints(List<CurvePoint> points) {
        // CurveMath.sorted produces the stored list; an empty result is rejected so every later
        // points.get(0) and framing pass has data.
        List<CurvePoint> sorted = CurveMath.sorted(Objects.requireNonNull(points, "points"));
        if (sorted.isEmpty()) {
            throw new IllegalArgumentException("Curve chart requires at least one point");
        }
        this.points = sorted;
        // An index past the new size is dropped; for example, index 4 with a new list of 3 points
        // becomes -1. No listener fires here.
        if (selected >= sorted.size()) {
            selected = -1;
        }
        // Any drag in progress ends, so mouseDragged cannot write into the replaced list.
        dragTarget = DragTarget.NONE;
        return this;
    }

    public CurveModel model() {
        return model;
    }

    public CurveChart setModel(CurveModel model) {
        this.model = Objects.requireNonNull(model, "model");
        return this;
    }

    /** Evaluated curve value for data-space x. */
    public double valueAt(double x) {
        // Delegates to the current model with the live list; the tooltip and addPointAt use it to
        // read the curve.
        return model.evaluate(points, x);
    }

    public CurveViewport viewport() {
        return viewport;
    }

    public CurveChart setViewport(CurveViewport viewport) {
        this.viewport = Objects.requireNonNull(viewport, "viewport");
        // Ticks, tick decimals and the y-label gutter depend on the viewport, so layout is rerun
        // at once.
        relayout();
        return this;
    }

    public CurveChart setViewport(double xMin, double xMax, double yMin, double yMax) {
        return setViewport(new CurveViewport(xMin, xMax, yMin, yMax));
    }

    /** Editing limits; defaults to the viewport. */
    public CurveViewport limits() {
        // Used by drags, keyboard moves, point creation and effectiveGap for clamping.
        return limits == null ? viewport : limits;
    }

    public CurveChart setLimits(CurveViewport limits) {
        // Null is accepted and makes limits() fall back to the viewport; no relayout is needed
        // because layout does not read the limits.
        this.limits = limits;
        return this;
    }

    public CurveChart setLimits(double xMin, double xMax, double yMin, double yMax) {
        return setLimits(new CurveViewport(xMin, xMax, yMin, yMax));
    }

    /** Adds a non-interactive reference curve; a null color picks a muted card tint. */
    public CurveChart addReferenceCurve(DoubleUnaryOperator function, Integer color) {
        referenceCurves.add(new ReferenceCurve(Objects.requireNonNull(function, "function"), color));
        return this;
    }

    public CurveChart clearReferenceCurves() {
        referenceCurves.clear();
        return this;
    }

    public boolean isEditable() {
        return editable;
    }

    public CurveChart setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            // A drag in progress stops at once; the selection stays.
            dragTarget = DragTarget.NONE;
        }
        return this;
    }

    /** Hides slope handles and disables slope editing. */
    public CurveChart setSlopeHandles(boolean slopeHandles) {
        this.slopeHandles = slopeHandles;
        return this;
    }

    public CurveChart setAllowAddRemove(boolean addRemove) {
        this.addRemove = addRemove;
        return this;
    }

    public CurveChart setAxisLock(boolean lockX, boolean lockY) {
        this.lockX = lockX;
        this.lockY = lockY;
        return this;
    }

    /** Point-count bounds; removal below the minimum and creation over the maximum refuse. */
    public CurveChart setPointCountRange(int minimum, int maximum) {
        // The minimum must be at least 1 so removePoint can never empty the list.
        if (minimum < 1 || maximum < minimum) {
            throw new IllegalArgumentException("Curve chart point range requires 1 <= minimum <= maximum");
        }
        this.minimumPoints = minimum;
        this.maximumPoints = maximum;
        return this;
    }

    /** Minimum x gap between neighboring points; 0 derives a small gap from the x limits. */
    public CurveChart setMinimumGap(double minimumGap) {
        // Rejects NaN, infinities and negatives; zero is allowed and selects the derived gap.
        if (!Double.isFinite(minimumGap) || minimumGap < 0.0) {
            throw new IllegalArgumentException("Curve chart minimum gap must be finite and non-negative");
        }
        this.minimumGap = minimumGap;
        return this;
    }

    /** Snap steps for dragged/created/keyboard-moved points; 0 disables snapping on that axis. */
    public CurveChart setSnap(double xStep, double yStep) {
        if (!Double.isFinite(xStep) || !Double.isFinite(yStep) || xStep < 0.0 || yStep < 0.0) {
            throw new IllegalArgumentException("Curve chart snap steps must be finite and non-negative");
        }
        this.snapX = xStep;
        this.snapY = yStep;
        return this;
    }

    /** Slope bounds applied to handle drags, keyboard edits and created points. */
    public CurveChart setSlopeRange(double minimum, double maximum) {
        // Only NaN and an inverted range are refused; infinite bounds are allowed and handled by
        // clampSlope.
        if (Double.isNaN(minimum) || Double.isNaN(maximum) || maximum < minimum) {
            throw new IllegalArgumentException("Curve chart slope range requires minimum <= maximum");
        }
        this.slopeMin = minimum;
        this.slopeMax = maximum;
        return this;
    }

    /** Fires after add/remove and every accepted drag/keyboard move. */
    public CurveChart setOnChange(Consumer<List<CurvePoint>> onChange) {
        this.onChange = Objects.requireNonNull(onChange, "onChange");
        return this;
    }

    /** Fires at edit commit: main-button release, double-click creation, removal, keyboard move. */
    public CurveChart setOnCommit(Consumer<List<CurvePoint>> onCommit) {
        this.onCommit = Objects.requireNonNull(onCommit, "onCommit");
        return this;
    }

    public CurveChart setAxisLabels(Component xLabel, Component yLabel) {
        this.xLabel = xLabel;
        this.yLabel = yLabel;
        relayout();
        return this;
    }

    public CurveChart setFormatters(DoubleFunction<String> xFormatter, DoubleFunction<String> yFormatter) {
        this.xFormatter = xFormatter;
        this.yFormatter = yFormatter;
        relayout();
        return this;
    }

    /** Curve stroke color while enabled; null uses the palette accent. */
    public CurveChart setCurveColor(Integer curveColor) {
        this.curveColor = curveColor;
        return this;
    }

    /** Selected point center dot; null uses the primary text color. */
    public CurveChart setSelectedPointColor(Integer selectedPointColor) {
        this.selectedPointColor = selectedPointColor;
        return this;
    }

    /** Readouts for the x, y, and slope tooltip lines. */
    public CurveChart setTooltipLabels(Component xLabel, Component yLabel, Component slopeLabel) {
        this.xTooltipLabel = xLabel;
        this.yTooltipLabel = yLabel;
        this.slopeTooltipLabel = slopeLabel;
        return this;
    }

    /** Selected point index; -1 for none. */
    public int selectedIndex() {
        return selected;
    }

    public CurveChart setSelectedIndex(int index) {
        // Out-of-range indexes become -1; for example, index 5 with 3 points clears the selection.
        this.selected = index >= 0 && index < points.size() ? index : -1;
        return this;
    }

    /** Plot rectangle from the last layout pass. */
    public Bounds plotBounds() {
        return plot;
    }

    private void relayout() {
        // Does nothing before the first layoutChildren call, since no font or theme is known yet.
        if (layoutFont != null) {
            layoutChildren(layoutFont, layoutTheme);
        }
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // Default size of 240 by 150 GUI pixels, shrunk to the available space.
        return new UiSize(240, 150).constrain(maxWidth, maxHeight);
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        layoutFont = font;
        layoutTheme = theme;
        Bounds b = bounds();
        int line = UiText.height(font, theme);
        // A header row of one text line plus 3 pixels is reserved only when at least one axis
        // label is set.
        headerHeight = xLabel == null && yLabel == null ? 0 : line + 3;
        // Half a line is added below the header so the top y tick label, drawn centered on its
        // grid line, stays inside the component.
        int top = b.y() + headerHeight + line / 2 + 1;
        // Reserves one line plus 4 pixels below the plot for the x tick labels, which render draws
        // 3 pixels under the plot.
        int bottom = b.bottom() - line - 4;
        int plotHeight = Math.max(0, bottom - top);
        // Aims for one y tick per 26 pixels, at least 2; for example, a 130-pixel plot asks
        // CurveMath for about 5 steps.
        double yStep = CurveMath.niceStep(viewport.height(), Math.max(2, plotHeight / 26));
        this.yDecimals = CurveMath.decimals(yStep);
        this.yTicks = CurveMath.ticks(viewport.yMin(), viewport.yMax(), yStep);
        int gutter = 0;
        // The gutter is the widest formatted y tick label, so left-side labels fit between the
        // component edge and the plot.
        for (double v : yTicks) {
            gutter = Math.max(gutter, UiText.width(font, formatY(v, yDecimals), theme));
        }
        // The x end labels are measured with 0 decimals because the x step is not known yet; their
        // width feeds both the right margin and the x tick spacing.
        int widestX = Math.max(UiText.width(font, formatX(viewport.xMin(), 0), theme),
                UiText.width(font, formatX(viewport.xMax(), 0), theme));
        int left = b.x() + gutter + 5;
        // Leaves half the widest x label (at least 3 pixels) on the right so a label centered on
        // the right edge stays inside.
        int right = b.right() - Math.max(3, widestX / 2 + 1);
        int plotWidth = Math.max(0, right - left);
        // Tick spacing is at least 24 pixels or the label width plus 14; for example, a 200-pixel
        // plot with 20-pixel labels asks for 200 / 34 = 5 steps.
        double xStep = CurveMath.niceStep(viewport.width(), Math.max(2, plotWidth / Math.max(24, widestX + 14)));
        this.xDecimals = CurveMath.decimals(xStep);
        this.xTicks = CurveMath.ticks(viewport.xMin(), viewport.xMax(), xStep);
        plot = new Bounds(left, top, plotWidth, plotHeight);
    }

    private String formatX(double value, int decimals) {
        // A custom formatter ignores the decimals argument completely; only the default formatting
        // uses it.
        return xFormatter != null ? xFormatter.apply(value) : CurveMath.format(value, decimals);
    }

    private String formatY(double value, int decimals) {
        return yFormatter != null ? yFormatter.apply(value) : CurveMath.format(value, decimals);
    }

    @Override
    public void render(UiContext context) {
        // Skips drawing until layout has produced a usable plot area.
        if (plot.width() <= 1 || plot.height() <= 1) {
            return;
        }
        UiPalette palette = context.theme().palette();
        int line = UiText.height(context);
        int label = palette.mutedText();
        if (yLabel != null) {
            UiPaint.text(context, yLabel, plot.x(), bounds().y(), label);
        }
        if (xLabel != null) {
            UiPaint.text(context, xLabel, plot.right() - UiText.width(context, xLabel), bounds().y(), label);
        }
        // The skin may draw the inset plot surface itself; when it reports false, a flat
        // card-colored rectangle is used instead.
        if (!context.theme().skin().surface(context, plot, SurfaceVariant.INSET, WorkshopSkin.PLOT)) {
            UiPaint.rect(context, plot, palette.card());
        }
        // Pixel-style skins use fixed grid and axis colors; other skins mix colors from the
        // palette.
        int grid = context.theme().skin().pixelated()
                ? WorkshopSkin.PLOT_GRID : UiPaint.mixColor(palette.card(), palette.divider(), 0.7);
        int axis = context.theme().skin().pixelated()
                ? -725279 : UiPaint.mixColor(palette.card(), palette.mutedText(), 0.75);
        // Ticks that map outside the plot are skipped; a tick at exactly 0 is drawn in the axis
        // color instead of the grid color.
        for (double tx : xTicks) {
            int px = (int) Math.round(viewport.toScreenX(tx, plot));
            if (px >= plot.x() && px < plot.right()) {
                UiPaint.rect(context, new Bounds(px, plot.y(), 1, plot.height()), tx == 0.0 ? axis : grid);
                String text = formatX(tx, xDecimals);
                UiPaint.textCentered(context, text, px, plot.bottom() + 3, label);
            }
        }
        for (double ty : yTicks) {
            int py = (int) Math.round(viewport.toScreenY(ty, plot));
            if (py >= plot.y() && py < plot.bottom()) {
                UiPaint.rect(context, new Bounds(plot.x(), py, plot.width(), 1), ty == 0.0 ? axis : grid);
                String text = formatY(ty, yDecimals);
                // Right-aligned y labels end 4 pixels left of the plot and are centered vertically
                // on their grid line.
                UiPaint.text(context, text, plot.x() - 4 - UiText.width(context, text), py - line / 2, label);
            }
        }
        UiPaint.outline(context, plot, palette.border());
        // The raster clips curve strokes to the plot; begin and end sit in try/finally so the pose
        // stack stays balanced when drawing throws.
        Raster raster = new Raster(context, plot);
        context.graphics().drawManaged(() -> {
            raster.begin();
            try {
                for (ReferenceCurve reference : referenceCurves) {
                    int color = reference.color() != null
                            ? reference.color() : UiPaint.mixColor(palette.card(), palette.mutedText(), 0.55);
                    raster.curve(reference.function(), color, CURVE_THICKNESS);
                }
                // A disabled chart draws its curve and points in the muted text color; otherwise
                // the custom curve color or the accent is used.
                int color = !isEnabled() ? palette.mutedText()
                        : curveColor != null ? curveColor : palette.accent();
                // The edited curve is a little thicker than the reference curves and drawn after
                // them, so it stays on top.
                raster.curve(x -> model.evaluate(points, x), color, CURVE_THICKNESS + 0.25);
                renderPoints(context, raster, color);
            } finally {
                raster.end();
            }
        });
    }

    /**
     * Paints in three passes, halos, then the slope handle, then the point markers, so markers
     * cover the handle stem and halos sit under both.
     */
    private void renderPoints(UiContext context, Raster raster, int curve) {
        UiPalette palette = context.theme().palette();
        // Hover is only tracked while no drag is active, so the halo stays on the dragged point
        // instead of following the cursor.
        int hoverIndex = isEnabled() && dragTarget == DragTarget.NONE
                ? pointAt(context.mouseX(), context.mouseY()) : -1;
        for (int i = 0; i < points.size(); i++) {
            CurvePoint point = points.get(i);
            double sx = viewport.toScreenX(point.x(), plot);
            double sy = viewport.toScreenY(point.y(), plot);
            boolean active = i == hoverIndex || i == selected || dragTarget == DragTarget.POINT && i == selected;
            // Each point has its own animation key; the halo grows from 3 to 7 pixels as the
            // weight rises, e.g. weight 0.5 gives radius 5 at alpha 0.15.
            double weight = animate(context, "halo:" + i, active ? 1.0 : 0.0);
            // Pixel-style skins draw no halos at all.
            if (plotContainsLoosely(sx, sy) && weight > 0.01 && !context.theme().skin().pixelated()) {
                // The selected point of a focused chart shows its halo in the focus color.
                int color = isFocused() && i == selected ? palette.focus() : curve;
                raster.disk(sx, sy, POINT_RADIUS + (HALO_RADIUS - POINT_RADIUS) * weight,
                        UiPaint.withAlpha(color, 0.3 * weight));
            }
        }
        // The slope handle appears only for a selected point on an editable, enabled chart with
        // handles turned on, the same conditions handleAt uses apart from the enabled check.
        if (editable && slopeHandles && isEnabled() && selected >= 0) {
            CurvePoint point = points.get(selected);
            double sx = viewport.toScreenX(point.x(), plot);
            double sy = viewport.toScreenY(point.y(), plot);
            // The stem runs from the point minus the half-stem offset to the point plus it, so it
            // is centered on the point.
            double[] offset = handleOffset(point);
            int stem = UiPaint.mixColor(palette.card(), palette.text(), 0.6);
            if (context.theme().skin().pixelated()) {
                // Dashed stem for pixel skins: steps 0, 2, ..., 14 draw eight dashes, each
                // covering one sixteenth of the full stem, with equal gaps between them.
                for (int step = 0; step < 16; step += 2) {
                    double from = step / 16.0;
                    double to = (step + 1) / 16.0;
                    raster.line(sx - offset[0] + 2.0 * offset[0] * from, sy - offset[1] + 2.0 * offset[1] * from,
                            sx - offset[0] + 2.0 * offset[0] * to, sy - offset[1] + 2.0 * offset[1] * to,
                            -725279, 1.0);
                }
            } else {
                raster.line(sx - offset[0], sy - offset[1], sx + offset[0], sy + offset[1], stem, 0.75);
            }
            // Sign -1 and then +1 places a handle knob at each end of the stem.
            for (int sign = -1; sign <= 1; sign += 2) {
                double hx = sx + offset[0] * sign;
                double hy = sy + offset[1] * sign;
                if (context.theme().skin().pixelated()) {
                    raster.square(hx, hy, HANDLE_RADIUS, -658713);
                } else {
                    raster.disk(hx, hy, HANDLE_RADIUS, curve);
                    raster.disk(hx, hy, 1.5, palette.card());
                }
            }
        }
        // The selected point's inner dot uses the custom color when one is set, else the primary
        // text color.
        int center = selectedPointColor != null ? selectedPointColor : palette.text();
        for (int i = 0; i < points.size(); i++) {
            CurvePoint point = points.get(i);
            double sx = viewport.toScreenX(point.x(), plot);
            double sy = viewport.toScreenY(point.y(), plot);
            if (plotContainsLoosely(sx, sy)) {
                if (context.theme().skin().pixelated()) {
                    raster.square(sx, sy, POINT_RADIUS, context.theme().palette().border());
                    raster.square(sx, sy, POINT_RADIUS - 1.0,
                            i == selected ? context.theme().palette().focus() : -658713);
                } else {
                    raster.disk(sx, sy, POINT_RADIUS, curve);
                }
                // The inner dot grows to radius 2 as its animation weight reaches 1, and only for
                // the selected point while editing is possible.
                double weight = animate(context, "edit:" + i, i == selected && editable && isEnabled() ? 1.0 : 0.0);
                if (weight > 0.01 && !context.theme().skin().pixelated()) {
                    raster.disk(sx, sy, (POINT_RADIUS - 1.0) * weight, center);
                }
            }
        }
    }

    private boolean plotContainsLoosely(double sx, double sy) {
        // Points up to one halo radius outside the plot are still drawn so their partly visible
        // halos and markers appear at the edge; fillClipped trims them.
        return sx >= plot.x() - HALO_RADIUS && sx <= plot.right() + HALO_RADIUS
                && sy >= plot.y() - HALO_RADIUS && sy <= plot.bottom() + HALO_RADIUS;
    }

    /** Screen-space half-stem for a point's slope handle, normalized by the slope. */
    private double[] handleOffset(CurvePoint point) {
        // Normalizing the screen-space direction (1, slope) to length 18 keeps the stem the same
        // length at any slope; slope 0 gives (18, 0) and slope 1 gives about (12.73, 12.73).
        double slopePx = viewport.toScreenSlope(point.slope(), plot);
        double norm = Math.sqrt(1.0 + slopePx * slopePx);
        return new double[]{HANDLE_LENGTH / norm, HANDLE_LENGTH * slopePx / norm};
    }

    /** Nearest point index within the hit radius of the cursor, or -1. */
    private int pointAt(double mouseX, double mouseY) {
        int bestIndex = -1;
        double bestDistance = HIT_RADIUS * HIT_RADIUS;
        for (int i = 0; i < points.size(); i++) {
            CurvePoint point = points.get(i);
            double dx = viewport.toScreenX(point.x(), plot) - mouseX;
            double dy = viewport.toScreenY(point.y(), plot) - mouseY;
            double distance = dx * dx + dy * dy;
            if (distance <= bestDistance) {
                bestIndex = i;
                bestDistance = distance;
            }
        }
        return bestIndex;
    }

    /** Slope handle hit test for the current selection. */
    private boolean handleAt(double mouseX, double mouseY) {
        // Only the selected point's handle can be hit, and only when handles can be edited.
        if (!editable || !slopeHandles || selected < 0) {
            return false;
        }
        CurvePoint point = points.get(selected);
        double sx = viewport.toScreenX(point.x(), plot);
        double sy = viewport.toScreenY(point.y(), plot);
        double[] offset = handleOffset(point);
        // The knob hit zone is 5.5 pixels around each stem end, larger than the drawn knob radius
        // of 2.5.
        double radiusSq = 5.5 * 5.5;
        for (int sign = -1; sign <= 1; sign += 2) {
            double dx = sx + offset[0] * sign - mouseX;
            double dy = sy + offset[1] * sign - mouseY;
            if (dx * dx + dy * dy <= radiusSq) {
                return true;
            }
        }
        return false;
    }

    @Override
    public UiComponent hitTest(double mouseX, double mouseY) {
        // Children take the hit first; otherwise the chart only claims the cursor over a point or
        // a handle knob, and a disabled chart claims nothing.
        UiComponent component = super.hitTest(mouseX, mouseY);
        if (component != null || !isEnabled()) {
            return component;
        }
        return pointAt(mouseX, mouseY) >= 0 || handleAt(mouseX, mouseY) ? this : null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isEnabled() || hitTest(mouseX, mouseY) == null) {
            return false;
        }
        // Right-clicking a point removes it when editing and add/remove are allowed; removePoint
        // still refuses at the minimum count.
        if (button == 1) {
            int index = pointAt(mouseX, mouseY);
            if (index >= 0 && editable && addRemove) {
                setFocused(true);
                removePoint(index);
                return true;
            }
            return false;
        }
        if (button != 0) {
            return false;
        }
        // A left click focuses the chart before anything else so keyboard editing works right
        // after.
        setFocused(true);
        long now = System.nanoTime();
        // Both the time window and the 4-pixel distance window must hold for the click to count as
        // a double-click.
        boolean doubleClick = now - lastClickNanos < DOUBLE_CLICK_NANOS
                && Math.abs(mouseX - lastClickX) < 4.0 && Math.abs(mouseY - lastClickY) < 4.0;
        lastClickNanos = doubleClick ? 0 : now;
        lastClickX = mouseX;
        lastClickY = mouseY;
        // The handle is tested before points, so a knob lying over a neighboring point grabs the
        // handle.
        if (handleAt(mouseX, mouseY)) {
            dragTarget = DragTarget.HANDLE;
            changedDuringDrag = false;
            return true;
        }
        int index = pointAt(mouseX, mouseY);
        if (index >= 0) {
            // Selection changes even on a read-only chart so keyboard navigation works; a drag
            // only starts when editable.
            selected = index;
            if (editable) {
                CurvePoint point = points.get(index);
                grabOffsetX = viewport.toScreenX(point.x(), plot) - mouseX;
                grabOffsetY = viewport.toScreenY(point.y(), plot) - mouseY;
                dragTarget = DragTarget.POINT;
                changedDuringDrag = false;
            }
            return true;
        }
        // Creating a point takes a double-click inside the plot with editing and add/remove
        // allowed; the new point's x comes from the cursor.
        if (doubleClick && editable && addRemove && plot.contains(mouseX, mouseY)) {
            addPointAt(viewport.toDataX(mouseX, plot));
            return true;
        }
        // Any other left click on the chart clears the selection.
        selected = -1;
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only a left-button drag with a selected point on an enabled, editable chart does
        // anything.
        if (!isEnabled() || !editable || button != 0 || selected < 0) {
            return false;
        }
        if (dragTarget == DragTarget.POINT) {
            CurvePoint point = points.get(selected);
            CurveViewport bounds = limits();
            double x = point.x();
            double y = point.y();
            if (!lockX) {
                // The grabbed position is snapped first and clamped after, so the limits and
                // neighbor gap win over the snap grid.
                x = CurveMath.snap(viewport.toDataX(mouseX + grabOffsetX, plot), snapX);
                x = CurveMath.clampX(points, selected, x, effectiveGap(), bounds.xMin(), bounds.xMax());
            }
            if (!lockY) {
                y = CurveMath.snap(viewport.toDataY(mouseY + grabOffsetY, plot), snapY);
                // The y value is clamped into the limits; with limits 0 to 1, a drag to 1.4 stores
                // 1.0. A locked axis keeps the point's old coordinate.
                y = Math.max(bounds.yMin(), Math.min(bounds.yMax(), y));
            }
            replaceSelected(point.withPosition(x, y));
            return true;
        }
        if (dragTarget == DragTarget.HANDLE) {
            CurvePoint point = points.get(selected);
            double pixelDx = mouseX - viewport.toScreenX(point.x(), plot);
            double pixelDy = mouseY - viewport.toScreenY(point.y(), plot);
            // Within 2 pixels of the point center the drag direction is unreliable, so the slope
            // is left unchanged there.
            if (pixelDx * pixelDx + pixelDy * pixelDy < 4.0) {
                return true;
            }
            // The cursor vector from the point sets the slope through the viewport's scale, then
            // clampSlope bounds it.
            replaceSelected(point.withSlope(clampSlope(viewport.toDataSlope(pixelDx, pixelDy, plot))));
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only a left-button release that ends a drag is consumed.
        if (dragTarget == DragTarget.NONE || button != 0) {
            return false;
        }
        dragTarget = DragTarget.NONE;
        if (changedDuringDrag) {
            // Listeners get a copy of the final list, and only when the drag actually moved
            // something.
            onCommit.accept(points());
        }
        changedDuringDrag = false;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys only act on an enabled chart that has focus.
        if (!isEnabled() || !isFocused()) {
            return false;
        }
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if (ctrl && (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT)) {
            int direction = keyCode == GLFW.GLFW_KEY_LEFT ? -1 : 1;
            // Ctrl with Left or Right cycles the selection with wraparound; with 3 points and
            // index 0, Left gives floorMod(-1, 3) = 2, and with no selection Right picks the first
            // point and Left the last.
            selected = selected < 0
                    ? (direction > 0 ? 0 : points.size() - 1)
                    : Math.floorMod(selected + direction, points.size());
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && selected >= 0) {
            selected = -1;
            return true;
        }
        // Navigation and Escape work on read-only charts; everything below needs editing.
        if (!editable) {
            return false;
        }
        if ((keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) && selected >= 0 && addRemove) {
            removePoint(selected);
            return true;
        }
        // With nothing selected, an arrow key first selects point 0 instead of moving anything.
        if (selected < 0) {
            if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT
                    || keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
                selected = 0;
                return true;
            }
            return false;
        }
        double multiplier = shift ? 10.0 : 1.0;
        CurvePoint point = points.get(selected);
        CurveViewport bounds = limits();
        // One press moves one snap step, or one plot pixel in data units when snapping is off; a
        // 2-wide viewport on a 200-pixel plot moves 0.01 per press, or 0.1 with Shift.
        double stepX = (snapX > 0 ? snapX : viewport.width() / Math.max(1, plot.width())) * multiplier;
        double stepY = (snapY > 0 ? snapY : viewport.height() / Math.max(1, plot.height())) * multiplier;
        CurvePoint next;
        switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT -> {
                if (lockX) {
                    // A locked axis still consumes the key, so it does not reach other handlers.
                    return true;
                }
                double x = point.x() + (keyCode == GLFW.GLFW_KEY_LEFT ? -stepX : stepX);
                next = point.withPosition(
                        CurveMath.clampX(points, selected, CurveMath.snap(x, snapX), effectiveGap(), bounds.xMin(), bounds.xMax()),
                        point.y());
            }
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN -> {
                if (lockY) {
                    return true;
                }
                double y = CurveMath.snap(point.y() + (keyCode == GLFW.GLFW_KEY_UP ? stepY : -stepY), snapY);
                next = point.withPosition(point.x(), Math.max(bounds.yMin(), Math.min(bounds.yMax(), y)));
            }
            // Equal and keypad plus raise the slope; minus and keypad minus lower it.
            case GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_KP_ADD, GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_KP_SUBTRACT -> {
                if (!slopeHandles) {
                    return false;
                }
                // Slope step: 5% of the viewport's height-to-width ratio.
                double unit = viewport.height() / viewport.width() * 0.05 * multiplier;
                boolean increase = keyCode == GLFW.GLFW_KEY_EQUAL || keyCode == GLFW.GLFW_KEY_KP_ADD;
                next = point.withSlope(clampSlope(point.slope() + (increase ? unit : -unit)));
            }
            default -> {
                return false;
            }
        }
        // A move blocked by the limits or the gap leaves the point equal, so no events fire;
        // otherwise each press commits at once and clears the drag flag that replaceSelected set.
        if (!next.equals(point)) {
            replaceSelected(next);
            onCommit.accept(points());
            changedDuringDrag = false;
        }
        return true;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling ends any drag; the selection stays.
        if (!enabled) {
            dragTarget = DragTarget.NONE;
        }
    }

    @Override
    public Tooltip tooltipAt(double mouseX, double mouseY) {
        // Before layout there are no plot coordinates, so only the component's plain tooltip
        // applies.
        if (plot.width() <= 0) {
            return tooltip();
        }
        // While dragging, the readout follows the selected point even if the cursor has moved off
        // it.
        int index = dragTarget != DragTarget.NONE ? selected : pointAt(mouseX, mouseY);
        String xName = xTooltipLabel != null ? xTooltipLabel.getString()
                : xLabel != null ? xLabel.getString() : "x";
        String yName = yTooltipLabel != null ? yTooltipLabel.getString()
                : yLabel != null ? yLabel.getString() : "y";
        String slopeName = slopeTooltipLabel != null ? slopeTooltipLabel.getString() : "dy/dx";
        // Readouts show one more x decimal and two more y decimals than the tick labels; ticks
        // with 1 decimal give 2-digit x values.
        int xDigits = xDecimals + 1;
        int yDigits = yDecimals + 2;
        if (index >= 0) {
            CurvePoint point = points.get(index);
            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal(xName + ": " + formatX(point.x(), xDigits)));
            lines.add(Component.literal(yName + ": " + formatY(point.y(), yDigits)));
            // The slope line is left out for the linear model and when slope handles are off.
            if (slopeHandles && model != CurveModel.LINEAR) {
                lines.add(Component.literal(slopeName + ": " + CurveMath.format(point.slope(), 5)));
            }
            return new Tooltip(lines);
        }
        // Over empty plot area, the readout gives the cursor's x and the curve value there.
        if (plot.contains(mouseX, mouseY)) {
            double dataX = viewport.toDataX(mouseX, plot);
            return Tooltip.of(
                    Component.literal(xName + ": " + formatX(dataX, xDigits)),
                    Component.literal(yName + ": " + formatY(valueAt(dataX), yDigits)));
        }
        return tooltip();
    }

    /** Creates a point on the curve at a snapped x, sloped by the local derivative. */
    private void addPointAt(double x) {
        // Creation stops silently at the maximum count, outside the x limits, or when
        // CurveMath.insertionIndex returns a negative slot.
        if (points.size() >= maximumPoints) {
            return;
        }
        CurveViewport bounds = limits();
        double snappedX = CurveMath.snap(x, snapX);
        if (snappedX < bounds.xMin() || snappedX > bounds.xMax()) {
            return;
        }
        int insertAt = CurveMath.insertionIndex(points, snappedX, effectiveGap());
        if (insertAt < 0) {
            return;
        }
        // The new point starts on the curve, clamped into the y limits, so adding it changes the
        // shape as little as possible.
        double value = Math.max(bounds.yMin(), Math.min(bounds.yMax(), valueAt(snappedX)));
        // The derivative step is a quarter of the minimum gap; with limits 0 to 10 and no set gap,
        // that is 0.01 / 4 = 0.0025.
        double slope = clampSlope(CurveMath.derivative(model, points, snappedX, effectiveGap() / 4.0));
        List<CurvePoint> next = new ArrayList<>(points);
        next.add(insertAt, new CurvePoint(snappedX, value, slope));
        points = next;
        // The new point becomes the selection; onChange fires before onCommit, each with its own
        // copy.
        selected = insertAt;
        onChange.accept(points());
        onCommit.accept(points());
    }

    /** Removes a point, refusing below the configured minimum count. */
    private void removePoint(int index) {
        // With a minimum of 2 and 2 points nothing is removed; bad indexes are ignored too.
        if (points.size() <= minimumPoints || index < 0 || index >= points.size()) {
            return;
        }
        List<CurvePoint> next = new ArrayList<>(points);
        next.remove(index);
        points = next;
        // The selection follows its point: removing index 1 while index 3 is selected moves the
        // selection to 2, and removing the selected point clears it.
        if (selected == index) {
            selected = -1;
        } else if (selected > index) {
            selected--;
        }
        dragTarget = DragTarget.NONE;
        onChange.accept(points());
        onCommit.accept(points());
    }

    /** Replaces the selected point during an accepted move (change now, commit on release). */
    private void replaceSelected(CurvePoint point) {
        // An unchanged point fires nothing and does not mark the drag as changed.
        if (point.equals(points.get(selected))) {
            return;
        }
        List<CurvePoint> next = new ArrayList<>(points);
        next.set(selected, point);
        points = next;
        changedDuringDrag = true;
        onChange.accept(points());
    }

    /** Clamps slope to the configured range, treating non-finite input as the largest finite value. */
    private double clampSlope(double slope) {
        // Infinite and NaN slopes become the largest finite value of the same sign bit, so a
        // finite bound can clamp them; with range -4 to 4, +infinity gives 4.
        if (!Double.isFinite(slope)) {
            slope = Math.copySign(Double.MAX_VALUE, slope);
        }
        double clamped = Math.max(slopeMin, Math.min(slopeMax, slope));
        // An infinite result, possible only when both bounds are the same infinity, falls back to
        // 0.
        return Double.isFinite(clamped) ? clamped : 0.0;
    }

    /** Minimum x gap: configured, or a 0.1% slice of the limits. */
    private double effectiveGap() {
        // With limits 0 to 10 and no set gap, neighboring points stay at least 0.01 apart.
        return minimumGap > 0.0 ? minimumGap : limits().width() * 0.001;
    }

    /** Viewport framing the points with a 10% margin, degenerating to unit ranges. */
    private static CurveViewport framing(List<CurvePoint> points) {
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (CurvePoint point : points) {
            minX = Math.min(minX, point.x());
            maxX = Math.max(maxX, point.x());
            minY = Math.min(minY, point.y());
            maxY = Math.max(maxY, point.y());
        }
        // A zero span falls back to 1; points x 0 to 4 all at y 2 frame x -0.4 to 4.4 and y 1.9 to
        // 2.1.
        double spanX = maxX - minX > 0.0 ? maxX - minX : 1.0;
        double spanY = maxY - minY > 0.0 ? maxY - minY : 1.0;
        return new CurveViewport(
                minX - spanX * 0.1, maxX + spanX * 0.1,
                minY - spanY * 0.1, maxY + spanY * 0.1);
    }

    /** Pixel-center framebuffer raster with plot-rect clipping, opacity, and scissor-free strokes. */
    private final class Raster {
        /**
         * Coordinates are GUI units times the GUI scale; begin scales the pose by the inverse so
         * every fill lands on whole framebuffer pixels.
         */
        private final UiContext context;
        private final GuiGraphics graphics;
        private final Bounds clip;
        private final double scale;
        private final int clipLeft;
        private final int clipTop;
        private final int clipRight;
        private final int clipBottom;

        private Raster(UiContext context, Bounds clip) {
            this.context = context;
            this.graphics = context.graphics();
            this.clip = clip;
            // The GUI scale is read once per render and never drops below 1.
            this.scale = Math.max(1.0, Minecraft.getInstance().getWindow().getGuiScale());
            // Clip edges round inward, so strokes never cover the plot outline; at scale 2, a plot
            // starting at x 10 clips from framebuffer column 20.
            this.clipLeft = (int) Math.ceil(clip.x() * scale);
            this.clipTop = (int) Math.ceil(clip.y() * scale);
            this.clipRight = (int) Math.floor(clip.right() * scale);
            this.clipBottom = (int) Math.floor(clip.bottom() * scale);
        }

        /**
         * Must be paired with end, which pops the scaling pose pushed here.
         */
        private void begin() {
            graphics.pose().pushPose();
            graphics.pose().scale((float) (1.0 / scale), (float) (1.0 / scale), 1.0F);
        }

        private void end() {
            graphics.pose().popPose();
        }

        /** Pixel-grid stamp: rounds the center to whole logical pixels. */
        private void square(double cx, double cy, double radius, int color) {
            // Centers snap to whole GUI pixels first; cx 10.4 with radius 3 at scale 2 gives left
            // round(7 * 2) = 14 and side 12.
            int left = (int) Math.round((Math.round(cx) - radius) * scale);
            int top = (int) Math.round((Math.round(cy) - radius) * scale);
            int side = Math.max(1, (int) Math.round(radius * 2.0 * scale));
            fillClipped(left, top, left + side, top + side, color);
        }

        /** Fills an exact framebuffer-pixel rectangle with the context opacity, without clipping. */
        private void fill(int x0, int y0, int x1, int y1, int color) {
            // Empty or inverted rectangles are skipped; the color's alpha is combined with the
            // context opacity.
            if (x1 > x0 && y1 > y0) {
                graphics.fill(x0, y0, x1, y1, UiPaint.withAlpha(color, context.opacity()));
            }
        }

        private void fillClipped(int x0, int y0, int x1, int y1, int color) {
            // Clipping to the plot edges can leave an empty rectangle, which fill then skips.
            fill(Math.max(x0, clipLeft), Math.max(y0, clipTop),
                    Math.min(x1, clipRight), Math.min(y1, clipBottom), color);
        }

        /** One stroke per plot pixel column; vertical jumps fill the swept pixel run. */
        private void curve(DoubleUnaryOperator function, int color, double thicknessGui) {
            // Each framebuffer column is sampled at its center, mapped back to GUI units and then
            // to data x, so the curve follows the plot pixel by pixel.
            int width = Math.max(1, (int) Math.round(thicknessGui * scale));
            double half = width / 2.0;
            int offset = width / 2;
            double previousPy = Double.NaN;
            for (int px = clipLeft; px < clipRight; px++) {
                double dataX = viewport.toDataX((px + 0.5) / scale, clip);
                double value;
                try {
                    value = function.applyAsDouble(dataX);
                } catch (RuntimeException exception) {
                    value = Double.NaN;
                }
                if (!Double.isFinite(value)) {
                    // Resetting the previous height breaks the stroke, so no vertical bridge is
                    // drawn across a gap.
                    previousPy = Double.NaN;
                    continue;
                }
                double py = viewport.toScreenY(value, clip) * scale;
                double from = Double.isNaN(previousPy) ? py : previousPy;
                // Each column fills from the previous height to the current one, widened by half
                // the stroke; width 3 with heights 40.2 then 47.8 fills rows 39 to 48 over columns
                // px-1 to px+1.
                int top = (int) Math.floor(Math.min(from, py) - half + 0.5);
                int bottom = (int) Math.floor(Math.max(from, py) + half + 0.5);
                fillClipped(px - offset, top, px - offset + width, Math.max(bottom, top + 1), color);
                previousPy = py;
            }
        }

        /** DDA segment; every point stamps a pixel-floored width x width block. */
        private void line(double x1, double y1, double x2, double y2, int color, double thicknessGui) {
            // Not clipped to the plot, unlike curve and square, since it fills directly.
            int width = Math.max(1, (int) Math.round(thicknessGui * scale));
            double sx1 = x1 * scale;
            double sy1 = y1 * scale;
            double sx2 = x2 * scale;
            double sy2 = y2 * scale;
            // The step count is the longer axis length in framebuffer pixels, so stamps are at
            // most one pixel apart; a zero-length line stamps once.
            int steps = (int) Math.ceil(Math.max(Math.abs(sx2 - sx1), Math.abs(sy2 - sy1)));
            for (int step = 0; step <= steps; step++) {
                double t = steps == 0 ? 0.0 : (double) step / steps;
                int px = (int) Math.floor(sx1 + (sx2 - sx1) * t - width / 2.0 + 0.5);
                int py = (int) Math.floor(sy1 + (sy2 - sy1) * t - width / 2.0 + 0.5);
                fill(px, py, px + width, py + width, color);
            }
        }

        /** Filled disk as per-row spans over pixel-center chords. */
        private void disk(double cx, double cy, double radius, int color) {
            // Rows run from floor(cy - r) to ceil(cy + r); each row fills the chord at its pixel
            // center, half-width sqrt(r² - dy²).
            double sr = radius * scale;
            if (sr <= 0.0) {
                return;
            }
            double centerX = cx * scale;
            double centerY = cy * scale;
            int top = (int) Math.floor(centerY - sr);
            int bottom = (int) Math.ceil(centerY + sr);
            for (int y = top; y < bottom; y++) {
                // For radius 3 at scale 1 centered at (10, 10), row 7 has dy -2.5 and half-width
                // about 1.66, filling columns 8 to 11.
                double dy = (y + 0.5) - centerY;
                double rest = sr * sr - dy * dy;
                if (rest <= 0.0) {
                    continue;
                }
                double span = Math.sqrt(rest);
                fill((int) Math.round(centerX - span), y, (int) Math.round(centerX + span), y + 1, color);
            }
        }
    }
}
