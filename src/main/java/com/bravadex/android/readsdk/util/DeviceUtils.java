package com.bravadex.android.readsdk.util;

import android.content.Context;

/**
 * 屏幕密度相关工具
 */
public class DeviceUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
