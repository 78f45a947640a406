/*
 * Immutable curve key point whose constructor rejects NaN or infinite coordinates and slopes; the
 * two-argument constructor and both with methods go through that same check, so edits cannot yield
 * non-finite values. Omitting the slope gives 0.
 */
package com.cyvavio.ruilib.ui;

/**
 * Immutable curve key point. Slopes are always expressed in data units.
 */
public record CurvePoint(double x, double y, double slope) {
    public CurvePoint {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(slope)) {
            throw new IllegalArgumentException("Curve point coordinates and slope must be finite");
        }
    }

    public CurvePoint(double x, double y) {
        this(x, y, 0);
    }

    public CurvePoint withPosition(double newX, double newY) {
        return new CurvePoint(newX, newY, slope);
    }

    public CurvePoint withSlope(double newSlope) {
        return new CurvePoint(x, y, newSlope);
    }
}
