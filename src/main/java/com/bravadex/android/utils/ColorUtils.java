package com.bravadex.android.utils;

/**
 * 颜色计算。
 */
public class ColorUtils {

    /**
     * 按位置在一组渐变色之间线性插值（ARGB 各通道分别插值）。
     *
     * @param position  位置
     * @param colors    渐变色
     * @param positions 每个颜色所在的位置，升序，与 colors 等长
     */
    public static int interpolateColor(float position, int[] colors, float[] positions) {
        if (position <= positions[0]) {
            return colors[0];
        }
        for (int i = 1; i < positions.length; i++) {
            if (position <= positions[i]) {
                float fraction = (position - positions[i - 1]) / (positions[i] - positions[i - 1]);
                return blend(colors[i - 1], colors[i], fraction);
            }
        }
        return colors[colors.length - 1];
    }

    private static int blend(int from, int to, float fraction) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            result |= (Math.round(a + (b - a) * fraction) & 0xff) << shift;
        }
        return result;
    }
}
