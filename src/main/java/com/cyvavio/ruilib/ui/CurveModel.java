package com.cyvavio.ruilib.ui;

import java.util.List;

/**
 * Strategy used to evaluate the displayed function between points.
 */
@FunctionalInterface
public interface CurveModel {
    /**
     * Both models expect the sorted, distinct-x lists that CurveMath.sorted produces.
     */
    CurveModel HERMITE = CurveMath::hermite;
    CurveModel LINEAR = CurveMath::linear;

    /**
     * Evaluates a sorted point list at x.
     */
    double evaluate(List<CurvePoint> points, double x);
}
