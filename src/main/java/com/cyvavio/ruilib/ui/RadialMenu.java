/*
 * Shows a circular menu split into wedges, each with an optional item icon and a truncated label,
 * and lets the user press, drag and release the left button to pick one. The pointer handlers keep
 * a gesture flag and the hovered wedge index, and render reads that index to blend the hovered
 * wedge toward the accent color. Drawing is layered: wedges rasterized as horizontal pixel runs,
 * then a filled center disc, then icons and labels, all faded by an open/close animation. Circle
 * center, radii and wedge lookup come from RadialGeometry, which both hit testing and painting
 * use.
 */
package com.cyvavio.ruilib.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.world.item.ItemStack;

/** Pie menu with icons, labels, disabled segments and drag-to-select. */
public final class RadialMenu extends UiComponent {
    /**
     * Fraction handed to RadialGeometry.innerRadius to size the central disc; during painting,
     * pixels inside that disc belong to no wedge.
     */
    private static final double DEAD_ZONE_FRACTION = 0.28;
    private final List<RadialSegment> segments = new ArrayList<>();
    /**
     * A new menu is open by default.
     */
    private boolean open = true;
    private boolean gestureActive;
    /**
     * -1 means no wedge is hovered; it is reset when the segment list is replaced, when a gesture
     * ends, and when the pointer leaves the circle.
     */
    private int hoveredSegment = -1;

    public RadialMenu addSegment(RadialSegment segment) {
        segments.add(Objects.requireNonNull(segment, "segment"));
        return this;
    }

    public RadialMenu setSegments(List<RadialSegment> segments) {
        this.segments.clear();
        this.segments.addAll(List.copyOf(Objects.requireNonNull(segments, "segments")));
        // Resetting the hover index keeps a stale index from pointing at a different or missing
        // wedge.
        hoveredSegment = -1;
        return this;
    }

    public List<RadialSegment> segments() {
        // Callers get an unmodifiable snapshot, so changes must go through addSegment or
        // setSegments.
        return List.copyOf(segments);
    }

    public RadialMenu open() {
        open = true;
        return this;
    }

    public RadialMenu close() {
        open = false;
        // Ending the gesture here means a later release cannot trigger a selection on a closed
        // menu.
        cancelGesture();
        return this;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isGestureActive() {
        return gestureActive;
    }

    public int hoveredSegment() {
        return hoveredSegment;
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // The preferred size is a square capped at 144 pixels and at the smaller available
        // dimension; negative limits become 0.
        int size = Math.min(144, Math.min(maxWidth, maxHeight));
        return new UiSize(Math.max(0, size), Math.max(0, size));
    }

    @Override
    public void render(UiContext context) {
        if (!isEnabled() || segments.isEmpty()) {
            return;
        }
        // The target is 1 when open and 0 when closed; once the animated value reaches 0 the menu
        // draws nothing.
        double openProgress = animateFrom(context, "open", open ? 1.0 : 0.0, open ? 0.0 : 1.0);
        if (openProgress <= 0.0) {
            return;
        }
        Bounds bounds = bounds();
        RadialGeometry.Point center = RadialGeometry.center(bounds);
        double outerRadius = RadialGeometry.outerRadius(bounds);
        if (outerRadius < 2.0) {
            return;
        }
        double innerRadius = RadialGeometry.innerRadius(outerRadius, DEAD_ZONE_FRACTION);
        // Each wedge has its own hover animation keyed by its index, so wedges fade in and out of
        // the hover color independently.
        double[] hoverProgress = new double[segments.size()];
        for (int index = 0; index < segments.size(); index++) {
            hoverProgress[index] = animate(context, "segment-hover-" + index,
                    index == hoveredSegment ? 1.0 : 0.0);
        }

        // The center disc is painted over the wedge runs, and the contents go on top of both.
        rasterizeSegments(context, center, innerRadius, outerRadius, hoverProgress, openProgress);
        drawCenter(context, center, innerRadius, openProgress);
        drawSegmentContents(context, center, innerRadius, outerRadius, openProgress);
    }

    private void rasterizeSegments(
            UiContext context,
            RadialGeometry.Point center,
            double innerRadius,
            double outerRadius,
            double[] hoverProgress,
            double openProgress
    ) {
        // Scanline fill limited to the rows the outer circle covers and clipped to the bounds.
        int top = Math.max(bounds().y(), (int) Math.ceil(center.y() - outerRadius));
        int bottom = Math.min(bounds().bottom() - 1, (int) Math.floor(center.y() + outerRadius));
        // The outer radius squared is rounded up and the inner one rounded down, so pixels on
        // either border lean toward being painted.
        int outerSquared = (int) Math.ceil(outerRadius * outerRadius);
        int innerSquared = (int) Math.floor(innerRadius * innerRadius);
        for (int y = top; y <= bottom; y++) {
            double dy = (y + 0.5) - center.y();
            // Half-width of the circle at this row's pixel center, which gives the first and last
            // columns to scan.
            double outerSpan = Math.sqrt(Math.max(0.0, outerSquared - dy * dy));
            int left = Math.max(bounds().x(), (int) Math.ceil(center.x() - outerSpan));
            int right = Math.min(bounds().right() - 1, (int) Math.floor(center.x() + outerSpan));
            int runStart = -1;
            int runSegment = -1;
            for (int x = left; x <= right; x++) {
                double dx = (x + 0.5) - center.x();
                double distanceSquared = dx * dx + dy * dy;
                // Pixels inside the inner circle get -1; every other pixel is classified by
                // sampling its center point.
                int segment = distanceSquared <= innerSquared ? -1
                        : RadialGeometry.segmentAt(x + 0.5, y + 0.5, center, innerRadius,
                                outerRadius, segments.size());
                // When the wedge changes, the finished run is drawn up to x exclusive and a new
                // run starts; a -1 run has start -1 and drawRun skips it. A row through the center
                // therefore yields separate runs on either side of the inner disc.
                if (segment != runSegment) {
                    drawRun(context, y, runStart, x, runSegment, hoverProgress, openProgress);
                    runStart = segment < 0 ? -1 : x;
                    runSegment = segment;
                }
            }
            // Flushes the run still open at the row's right edge.
            drawRun(context, y, runStart, right + 1, runSegment, hoverProgress, openProgress);
        }
    }

    private void drawRun(
            UiContext context,
            int y,
            int start,
            int endExclusive,
            int segmentIndex,
            double[] hoverProgress,
            double openProgress
    ) {
        if (segmentIndex < 0 || endExclusive <= start) {
            return;
        }
        RadialSegment segment = segments.get(segmentIndex);
        UiPalette palette = context.theme().palette();
        // Even and odd indexes alternate between the card and button colors, so neighboring wedges
        // stay distinct.
        int baseColor = (segmentIndex & 1) == 0 ? palette.card() : palette.button();
        // Disabled wedges ignore hover; enabled ones blend toward the accent by their hover
        // progress, and the whole run fades with openProgress.
        int color = !segment.enabled() ? palette.disabled()
                : UiPaint.mixColor(baseColor, palette.accent(), hoverProgress[segmentIndex]);
        UiPaint.rect(context, new Bounds(start, y, endExclusive - start, 1),
                UiPaint.withAlpha(color, openProgress));
        if (context.theme().skin().pixelated()) {
            // Pixelated skins add a light pixel at each run's start and a dark pixel at its end,
            // so borders between wedges within a row get edges too.
            UiPaint.rect(context, new Bounds(start, y, 1, 1), WorkshopSkin.EDGE_LIGHT);
            UiPaint.rect(context, new Bounds(endExclusive - 1, y, 1, 1), WorkshopSkin.EDGE_DARK);
        }
    }

    private void drawCenter(
            UiContext context,
            RadialGeometry.Point center,
            double innerRadius,
            double openProgress
    ) {
        // The radius is floored and at least 1, and each row draws 2 * span + 1 pixels centered on
        // the rounded center column; with radius 20 and a row 0.5 from the center, span is
        // floor(sqrt(399.75)) = 19 and the width is 39.
        int radius = Math.max(1, (int) Math.floor(innerRadius));
        int top = Math.max(bounds().y(), (int) Math.ceil(center.y() - radius));
        int bottom = Math.min(bounds().bottom() - 1, (int) Math.floor(center.y() + radius));
        for (int y = top; y <= bottom; y++) {
            double dy = (y + 0.5) - center.y();
            int span = (int) Math.floor(Math.sqrt(Math.max(0.0, radius * radius - dy * dy)));
            UiPaint.rect(context, new Bounds((int) Math.round(center.x()) - span, y, span * 2 + 1, 1),
                    UiPaint.withAlpha(context.theme().palette().panel(), openProgress));
        }
    }

    private void drawSegmentContents(
            UiContext context,
            RadialGeometry.Point center,
            double innerRadius,
            double outerRadius,
            double openProgress
    ) {
        // Contents sit at 0.55 of the summed radii, so inner 20 and outer 72 give 50.6, slightly
        // past the wedge's mid radius of 46.
        double contentRadius = (innerRadius + outerRadius) * 0.55;
        for (int index = 0; index < segments.size(); index++) {
            RadialSegment segment = segments.get(index);
            double angle = RadialGeometry.segmentCenterAngle(index, segments.size());
            int contentX = (int) Math.round(center.x() + Math.cos(angle) * contentRadius);
            int contentY = (int) Math.round(center.y() + Math.sin(angle) * contentRadius);
            UiPalette palette = context.theme().palette();
            int color = segment.enabled() ? palette.text() : palette.mutedText();
            ItemStack icon = segment.icon();
            // Without an icon the label is centered on the content point; with an icon it moves 10
            // pixels below that point.
            int labelY = contentY - UiText.height(context) / 2;
            if (!icon.isEmpty()) {
                int iconY = contentY - 10;
                context.graphics().pose().pushPose();
                // The scale goes from 0.82 to 1.0 with the open animation; translating to the
                // icon's center (the 16 pixel item is drawn at contentX - 8, so its center is
                // iconY + 8), scaling and translating back scales around that center, and pushPose
                // and popPose must stay paired.
                float iconScale = (float) (0.82 + 0.18 * openProgress);
                context.graphics().pose().translate(contentX, iconY + 8, 0.0F);
                context.graphics().pose().scale(iconScale, iconScale, 1.0F);
                context.graphics().pose().translate(-contentX, -iconY - 8, 0.0F);
                context.graphics().renderItem(icon, contentX - 8, iconY);
                context.graphics().pose().popPose();
                labelY = contentY + 10;
            }
            String label = segment.label().getString();
            // Labels wider than 72 percent of the outer radius, with a floor of 8, lose one
            // character at a time until text plus ellipsis fits, keeping at least one character;
            // an outer radius of 72 gives a 51 pixel limit.
            int maxLabelWidth = Math.max(8, (int) Math.floor(outerRadius * 0.72));
            if (UiText.width(context.font(), label, context.theme()) > maxLabelWidth) {
                while (label.length() > 1
                        && UiText.width(context.font(), label + "…", context.theme()) > maxLabelWidth) {
                    label = label.substring(0, label.length() - 1);
                }
                label += "…";
            }
            UiPaint.textCentered(context.withOpacity(openProgress), label, contentX, labelY, color);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left press inside the circle starts a gesture, and the press is consumed so that
        // hover follows the drag.
        if (!open || !isEnabled() || button != 0 || segments.isEmpty()
                || !containsWithinRadius(mouseX, mouseY)) {
            return false;
        }
        gestureActive = true;
        updateHoveredSegment(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseDragged(
            double mouseX,
            double mouseY,
            int button,
            double dragX,
            double dragY
    ) {
        if (!gestureActive || button != 0) {
            return false;
        }
        // Hover tracks the pointer for as long as the button is held.
        updateHoveredSegment(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!gestureActive || button != 0) {
            return false;
        }
        // The wedge under the release point decides the pick; releasing outside the circle selects
        // nothing.
        updateHoveredSegment(mouseX, mouseY);
        int selected = hoveredSegment;
        // Gesture state is cleared before the callback runs, so the callback sees no active
        // gesture and may close the menu or replace its segments.
        gestureActive = false;
        hoveredSegment = -1;
        if (open && isEnabled() && selected >= 0) {
            RadialSegment segment = segments.get(selected);
            // A release over a disabled wedge is still consumed but runs nothing.
            if (segment.enabled()) {
                segment.onSelect().run();
            }
        }
        return true;
    }

    public void cancelGesture() {
        gestureActive = false;
        hoveredSegment = -1;
    }

    private void updateHoveredSegment(double mouseX, double mouseY) {
        if (!containsWithinRadius(mouseX, mouseY)) {
            hoveredSegment = -1;
            return;
        }
        hoveredSegment = RadialGeometry.segmentAt(
                mouseX,
                mouseY,
                RadialGeometry.center(bounds()),
                RadialGeometry.innerRadius(RadialGeometry.outerRadius(bounds()), DEAD_ZONE_FRACTION),
                RadialGeometry.outerRadius(bounds()),
                segments.size()
        );
    }

    private boolean containsWithinRadius(double x, double y) {
        // The rectangle test rejects points outside the bounds, and the distance test then rejects
        // the corners that lie outside the circle.
        if (!bounds().contains(x, y)) {
            return false;
        }
        RadialGeometry.Point center = RadialGeometry.center(bounds());
        double radius = RadialGeometry.outerRadius(bounds());
        double dx = x - center.x();
        double dy = y - center.y();
        return dx * dx + dy * dy <= radius * radius;
    }

    @Override
    public UiComponent hitTest(double mouseX, double mouseY) {
        // Outside the circle, or while the menu is closed or disabled, this returns null so the
        // menu does not claim the point.
        return open && isEnabled() && containsWithinRadius(mouseX, mouseY) ? this : null;
    }
}
