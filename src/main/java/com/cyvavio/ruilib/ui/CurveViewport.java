/*
 * Maps between model coordinates and screen pixels inside a plot rectangle, flipping y because
 * screen y grows downward. The constructor guarantees finite, positive width and height, so
 * conversions never divide by a zero viewport size, and the data-side conversions treat the plot
 * as at least one pixel wide and tall.
 */
package com.cyvavio.ruilib.ui;

/**
 * Immutable visible domain/range of a curve in model coordinates.
 */
public record CurveViewport(double xMin, double xMax, double yMin, double yMax) {
    public CurveViewport {
        if (!Double.isFinite(xMin) || !Double.isFinite(xMax) || !Double.isFinite(yMin) || !Double.isFinite(yMax)
                || !Double.isFinite(xMax - xMin) || !Double.isFinite(yMax - yMin)
                || xMax <= xMin || yMax <= yMin) {
            throw new IllegalArgumentException("Curve viewport requires finite min < max on both axes");
        }
    }

    public double width() {
        return xMax - xMin;
    }

    public double height() {
        return yMax - yMin;
    }

    public boolean contains(double x, double y) {
        return x >= xMin && x <= xMax && y >= yMin && y <= yMax;
    }

    public double toScreenX(double x, Bounds plot) {
        return plot.x() + (x - xMin) / width() * plot.width();
    }

    public double toScreenY(double y, Bounds plot) {
        return plot.y() + (1.0 - (y - yMin) / height()) * plot.height();
    }

    public double toDataX(double screenX, Bounds plot) {
        return xMin + (screenX - plot.x()) / Math.max(1, plot.width()) * width();
    }

    public double toDataY(double screenY, Bounds plot) {
        return yMin + (1.0 - (screenY - plot.y()) / Math.max(1, plot.height())) * height();
    }

    public double toScreenSlope(double slope, Bounds plot) {
        // Converts dy/dx into screen pixels of y per pixel of x, negated for the flipped axis.
        // Example: viewport 10 by 5 on a 100 by 100 plot turns slope 1 into -2.
        return -slope * (width() / Math.max(1, plot.width())) * (Math.max(1, plot.height()) / height());
    }

    public double toDataSlope(double screenDx, double screenDy, Bounds plot) {
        // Sub-pixel horizontal movement counts as one pixel so the slope stays finite.
        double safeDx = Math.abs(screenDx) < 1.0 ? Math.copySign(1.0, screenDx == 0 ? 1.0 : screenDx) : screenDx;
        double dataDx = safeDx / Math.max(1, plot.width()) * width();
        // Negated because moving down the screen lowers the data value.
        double dataDy = -screenDy / Math.max(1, plot.height()) * height();
        return dataDy / dataDx;
    }
}
