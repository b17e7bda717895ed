package com.norveza.android.brightness;

/**
 * 分段线性映射：由 (x, y) 控制点定义，x 严格递增；两端之外取端点的 y 值。
 */
final class PiecewiseMapper {

    private final float[] x;
    private final float[] y;

    private PiecewiseMapper(float[] x, float[] y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Throws IllegalArgumentException unless both arrays hold the same number (at least two) of
     * points and x is strictly increasing.
     */
    static PiecewiseMapper create(float[] x, float[] y) {
        if (x == null || y == null || x.length != y.length || x.length < 2) {
            throw new IllegalArgumentException("There must be at least two control points and the arrays must be of equal length.");
        }
        for (int i = 1; i < x.length; i++) {
            if (!(x[i] > x[i - 1])) {
                throw new IllegalArgumentException("The control points must have strictly increasing X values.");
            }
        }
        return new PiecewiseMapper(x, y);
    }

    float evaluate(float value) {
        if (Float.isNaN(value)) {
            return value;
        }
        if (value <= x[0]) {
            return y[0];
        }
        int last = x.length - 1;
        if (value >= x[last]) {
            return y[last];
        }
        int i = 1;
        while (value > x[i]) {
            i++;
        }
        float t = (value - x[i - 1]) / (x[i] - x[i - 1]);
        return y[i - 1] + t * (y[i] - y[i - 1]);
    }
}
