package com.bravadex.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与密度相关的工具方法。
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * getDensity(context) + 0.5f);
    }

    public static float getDensity(Context context) {
        return getMetrics(context).density;
    }

    public static int getScreenDensity(Context context) {
        return getMetrics(context).densityDpi;
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * @return 宽x高，例如 1080x1920
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = getMetrics(context);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
