/*
 * Pure static helpers for curve editing: evaluating a sorted point list piecewise-linearly or as a
 * cubic Hermite spline, finding the segment around an x value with one binary search that both
 * evaluators share, keeping points ordered and apart while they are inserted or dragged, and
 * producing rounded axis ticks and labels. sorted turns raw input into the distinct, x-ordered
 * list the evaluators assume, and clampX and insertionIndex keep edits inside that rule. niceStep
 * picks a tick spacing, ticks expands it into values, and decimals sets the scale ticks rounds to.
 */
package com.cyvavio.ruilib.ui;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Pure coordinate, interpolation and tick arithmetic for curves.
 */
public final class CurveMath {
    /**
     * Cap on the number of values ticks returns, so a tiny step over a wide range cannot build an
     * enormous list.
     */
    private static final int MAX_TICKS = 1000;

    private CurveMath() {
    }

    /**
     * Evaluates a cubic Hermite spline with explicit slopes.
     * Points must be sorted by x.
     */
    public static double hermite(List<CurvePoint> points, double x) {
        if (points.isEmpty()) {
            return 0;
        }
        int last = points.size() - 1;
        // A single point, or x at or left of the first point, yields the first y; outside the
        // point range the curve stays flat instead of extrapolating.
        if (last == 0 || x <= points.get(0).x()) {
            return points.get(0).y();
        }
        if (x >= points.get(last).x()) {
            return points.get(last).y();
        }

        // The ends were handled above, so the returned index i satisfies points[i].x < x <=
        // points[i+1].x.
        int index = segmentStart(points, x);
        CurvePoint start = points.get(index);
        CurvePoint end = points.get(index + 1);
        double width = end.x() - start.x();
        double height = end.y() - start.y();
        // t runs from 0 to 1 across the segment; width is positive only because sorted x values
        // are distinct.
        double t = (x - start.x()) / width;
        double m0 = start.slope();
        double m1 = end.slope();
        double t2 = t * t;
        double t3 = t2 * t;
        // Hermite basis weights; h10 and h11 are scaled by width so slopes in data units become
        // tangents over the unit t interval. Example t = 0.5: h00 = h01 = 0.5, h10 = 0.125, h11 =
        // -0.125.
        double h00 = 2 * t3 - 3 * t2 + 1;
        double h10 = t3 - 2 * t2 + t;
        double h01 = -2 * t3 + 3 * t2;
        double h11 = t3 - t2;
        return h00 * start.y() + h10 * width * m0 + h01 * end.y() + h11 * width * m1;
    }

    /**
     * Evaluates a piecewise-linear curve. Slopes are ignored. Points must be sorted by x.
     */
    public static double linear(List<CurvePoint> points, double x) {
        if (points.isEmpty()) {
            return 0;
        }
        int last = points.size() - 1;
        if (last == 0 || x <= points.get(0).x()) {
            return points.get(0).y();
        }
        if (x >= points.get(last).x()) {
            return points.get(last).y();
        }
        int index = segmentStart(points, x);
        CurvePoint start = points.get(index);
        CurvePoint end = points.get(index + 1);
        // Example: points (0, 0) and (10, 20) at x = 2.5 give t = 0.25 and y = 5.
        double t = (x - start.x()) / (end.x() - start.x());
        return start.y() + (end.y() - start.y()) * t;
    }

    /**
     * Returns the segment whose start precedes {@code x}.
     */
    public static int segmentStart(List<CurvePoint> points, double x) {
        // Binary search for the largest index in 0..size-2 whose x is below the query; rounding
        // middle up makes low = middle always progress. Example xs 0, 10, 20, 30 with x = 15:
        // middle 1 sets low 1, middle 2 sets high 1, result 1.
        int low = 0;
        int high = points.size() - 2;
        while (low < high) {
            int middle = (low + high + 1) >>> 1;
            if (points.get(middle).x() < x) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return Math.max(0, low);
    }

    /**
     * Estimates a curve derivative with a centered finite difference.
     */
    public static double derivative(CurveModel model, List<CurvePoint> points, double x, double h) {
        // A non-positive, NaN or infinite h falls back to 1e-3; a non-finite difference quotient
        // is reported as 0.
        double offset = h > 0 && Double.isFinite(h) ? h : 1.0E-3;
        double slope = (model.evaluate(points, x + offset) - model.evaluate(points, x - offset)) / (2 * offset);
        return Double.isFinite(slope) ? slope : 0;
    }

    /**
     * Copies the input, rejects null entries, sorts by x and then rejects equal neighbouring x
     * values, so the result meets the evaluators' precondition.
     */
    public static List<CurvePoint> sorted(List<CurvePoint> points) {
        List<CurvePoint> sorted = new ArrayList<CurvePoint>(points.size());
        for (CurvePoint point : points) {
            sorted.add(Objects.requireNonNull(point, "point"));
        }
        sorted.sort(Comparator.comparingDouble(CurvePoint::x));
        for (int i = 1; i < sorted.size(); i++) {
            if (sorted.get(i).x() == sorted.get(i - 1).x()) {
                throw new IllegalArgumentException("Curve points must have distinct x values");
            }
        }
        return sorted;
    }

    /**
     * Keeps a dragged point inside [fixedMin, fixedMax] and at least the gap from its neighbours,
     * so a drag cannot reorder points. Example: neighbours at 2 and 5 with gap 0.5 clamp x into
     * [2.5, 4.5]; when neighbours are too close for any room, the point keeps its current x.
     */
    public static double clampX(List<CurvePoint> points, int index, double x, double minimumGap,
                                double fixedMin, double fixedMax) {
        double gap = Math.max(0.0, minimumGap);
        double min = index > 0 ? Math.max(fixedMin, points.get(index - 1).x() + gap) : fixedMin;
        double max = index < points.size() - 1 ? Math.min(fixedMax, points.get(index + 1).x() - gap) : fixedMax;
        if (min > max) {
            return points.get(index).x();
        }
        return Math.max(min, Math.min(max, x));
    }

    /**
     * Returns the insertion index for {@code x}, or -1 when another point is too close.
     */
    public static int insertionIndex(List<CurvePoint> points, double x, double minimumGap) {
        int index = 0;
        while (index < points.size() && points.get(index).x() < x) {
            index++;
        }
        double gap = Math.max(0.0, minimumGap);
        // The Double.MIN_VALUE floor makes a zero gap still reject an x equal to an existing
        // point, keeping x values distinct.
        if (index > 0 && x - points.get(index - 1).x() < Math.max(gap, Double.MIN_VALUE)) {
            return -1;
        }
        if (index < points.size() && points.get(index).x() - x < Math.max(gap, Double.MIN_VALUE)) {
            return -1;
        }
        return index;
    }

    public static double snap(double value, double step) {
        if (step <= 0 || !Double.isFinite(step)) {
            return value;
        }
        // Rounds to the nearest multiple of step, e.g. value 0.37 with step 0.25 gives 1.48,
        // rounded to 1, so 0.25; a non-finite product keeps the original value.
        double snapped = Math.round(value / step) * step;
        return Double.isFinite(snapped) ? snapped : value;
    }

    public static double niceStep(double range, int targetTicks) {
        if (range <= 0 || !Double.isFinite(range) || targetTicks < 1) {
            return 1.0;
        }
        // Picks 1, 2, 5 or 10 times a power of ten at or above the raw spacing. Example range 7
        // with 5 ticks: raw 1.4, magnitude 1, normalized 1.4, step 2.
        double raw = range / targetTicks;
        double magnitude = Math.pow(10.0, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double nice = normalized <= 1.0 ? 1.0 : normalized <= 2.0 ? 2.0 : normalized <= 5.0 ? 5.0 : 10.0;
        return nice * magnitude;
    }

    public static List<Double> ticks(double min, double max, double step) {
        List<Double> result = new ArrayList<Double>();
        if (!(step > 0) || !Double.isFinite(min) || !Double.isFinite(max) || max < min) {
            return result;
        }
        // Index of the first multiple of step at or above min; the 1e-9 slack keeps a min that is
        // a multiple up to rounding error, such as a quotient of 2.0000000001, on that multiple.
        long first = (long) Math.ceil((min / step) - 1.0E-9);
        int scale = decimals(step) + 2;
        for (long i = first; result.size() < MAX_TICKS; i++) {
            // Multiplying in BigDecimal and rounding two digits past the step's decimals avoids
            // drift such as 3 * 0.1 printing as 0.30000000000000004. Example step 0.1: scale 3, i
            // = 3 gives 0.3.
            double value = BigDecimal.valueOf(i)
                    .multiply(BigDecimal.valueOf(step))
                    .setScale(scale, RoundingMode.HALF_UP)
                    .doubleValue();
            // The tolerance lets max itself be included despite rounding.
            if (value > max + step * 1.0E-9) {
                break;
            }
            // Replaces -0.0 with 0.0, since both compare equal to 0.
            result.add(value == 0 ? 0.0 : value);
        }
        return result;
    }

    public static int decimals(double value) {
        if (value <= 0 || !Double.isFinite(value)) {
            return 0;
        }
        // Digits after the decimal point in the shortest decimal form, capped to 0..6; e.g. 0.25
        // gives 2, while 100 strips to a negative scale and gives 0.
        return Math.max(0, Math.min(6, BigDecimal.valueOf(value).stripTrailingZeros().scale()));
    }

    public static String format(double value, int decimals) {
        if (!Double.isFinite(value)) {
            return String.valueOf(value);
        }
        // Rounds half-up, drops trailing zeros and prints without exponent, so 100 stays "100"
        // rather than "1E+2" and 1234.5678 with 2 decimals gives "1234.57".
        String text = BigDecimal.valueOf(value).setScale(Math.max(0, decimals), RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
        return text.equals("-0") ? "0" : text;
    }
}
