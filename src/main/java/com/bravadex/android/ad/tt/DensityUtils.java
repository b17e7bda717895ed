/*
 * Converts between dp and pixels using display density taken from the first non-null Context and
 * cached statically.
 */
package com.bravadex.android.ad.tt;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    /**
     * Filled once and never refreshed. Later calls ignore their context.
     */
    private static DisplayMetrics sDisplayMetrics;

    public static float getDensity(Context context) {
        initDisplayMetrics(context);
        return sDisplayMetrics.density;
    }

    private static void initDisplayMetrics(Context context) {
        if (sDisplayMetrics == null && context != null) {
            sDisplayMetrics = context.getResources().getDisplayMetrics();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float density = getDensity(context);
        // Truncated, then clamped to at least 1. At density 2.75, 10 dp gives 27 and 0 dp gives 1.
        return Math.max((int) (dpValue * density), 1);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = getDensity(context);
        // A zero density returns pxValue truncated instead of dividing by zero.
        if (scale == 0) {
            return (int) pxValue;
        }
        return (int) (pxValue / scale);
    }
}
