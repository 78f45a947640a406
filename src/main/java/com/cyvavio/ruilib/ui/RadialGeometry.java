/*
 * Derives a radial menu's geometry from a Bounds rectangle and hit-tests points against it.
 * segmentAt turns a pointer position into a segment index, using the same angle origin and sweep
 * as segmentCenterAngle.
 */
package com.cyvavio.ruilib.ui;

public final class RadialGeometry {
    private static final double FULL_TURN = Math.PI * 2.0;

    private RadialGeometry() {
    }

    public record Point(double x, double y) {
    }

    public static Point center(Bounds bounds) {
        return new Point(bounds.centerX(), bounds.centerY());
    }

    public static double outerRadius(Bounds bounds) {
        // Half the shorter side minus one, floored at zero; a 100 by 60 box gives 29.
        return Math.max(0, Math.min(bounds.width(), bounds.height()) / 2.0 - 1.0);
    }

    public static double innerRadius(double outerRadius, double deadZoneFraction) {
        if (!Double.isFinite(outerRadius) || outerRadius <= 0
                || !Double.isFinite(deadZoneFraction)) {
            return 0;
        }
        // The fraction is clamped to 0..0.9, so 0.5 on radius 29 gives 14.5 and the dead zone
        // never fills the ring.
        return outerRadius * Math.max(0, Math.min(0.9, deadZoneFraction));
    }

    public static double segmentSweep(int segmentCount) {
        if (segmentCount <= 0) {
            return 0;
        }
        return FULL_TURN / segmentCount;
    }

    public static double segmentCenterAngle(int index, int segmentCount) {
        if (segmentCount <= 0 || index < 0 || index >= segmentCount) {
            throw new IllegalArgumentException(
                    "Segment index must be within a non-empty radial menu");
        }
        // Angles start at -π/2 and advance by one sweep per index; with 4 segments, index 1
        // centers at π/4.
        return -Math.PI / 2.0 + (index + 0.5) * segmentSweep(segmentCount);
    }

    public static int segmentAt(double x, double y, Point center, double innerRadius,
            double outerRadius, int segmentCount) {
        if (segmentCount <= 0 || !Double.isFinite(x) || !Double.isFinite(y)
                || !Double.isFinite(innerRadius) || !Double.isFinite(outerRadius)
                || outerRadius <= 0 || outerRadius < innerRadius) {
            return -1;
        }
        double dx = x - center.x();
        double dy = y - center.y();
        double distanceSquared = dx * dx + dy * dy;
        if (distanceSquared < innerRadius * innerRadius
                || distanceSquared > outerRadius * outerRadius) {
            return -1;
        }
        double angleFromTop = Math.atan2(dy, dx) + Math.PI / 2.0;
        // Java's % keeps the sign of its left operand, so adding a full turn first maps every
        // angle into [0, 2π).
        double normalizedAngle = (angleFromTop % FULL_TURN + FULL_TURN) % FULL_TURN;
        // Math.min keeps a rounding result equal to segmentCount inside the last segment.
        return Math.min(segmentCount - 1, (int) (normalizedAngle / segmentSweep(segmentCount)));
    }
}
