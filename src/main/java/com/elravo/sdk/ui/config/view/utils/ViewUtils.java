/*
 * Small helpers that convert between dp and pixels using the display density, read the screen
 * width in dp, and build a ShakeView already bound to its callback.
 */
package com.elravo.sdk.ui.config.view.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.elravo.sdk.ui.config.ShakeCallback;
import com.elravo.sdk.ui.config.view.shake.ShakeView;

public class ViewUtils {
    /**
     * Truncates toward zero and never returns less than 1: 110 dp at density 2 gives 220, while
     * 0.3 dp at density 1 gives 0 and is raised to 1.
     */
    public static int dpToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        //强制最小值为1
        return Math.max((int) (dip * scale), 1);
    }

    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        if (scale == 0) {
            return (int) px;
        }

        return (int) (px / scale);
    }

    public static View createShakeView(Context context, ShakeCallback listener, float motionThreshold) {
        View shakeView = new ShakeView(context);
        ((ShakeView) shakeView).bind(listener, motionThreshold);
        return shakeView;
    }

    /**
     * Divides the default display's pixel width by its density; for example, 1080 px at 2.75 gives
     * 392.
     */
    public static int getScreenWidthDp(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        int width = (int) (metrics.widthPixels / density);
        return width;
    }

}
