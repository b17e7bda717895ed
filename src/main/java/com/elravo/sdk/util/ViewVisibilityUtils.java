package com.elravo.sdk.util;

import android.graphics.Rect;
import android.view.View;

/**
 * Whether a view shows on screen.
 */
public class ViewVisibilityUtils {

    /** True when the view is shown and at least percent of its area is on screen. */
    public static boolean isVisible(View view, int percent) {
        if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long visibleArea = (long) rect.width() * rect.height();
        long totalArea = (long) view.getWidth() * view.getHeight();
        return visibleArea * 100 >= totalArea * percent;
    }
}
