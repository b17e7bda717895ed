/*
 * Converts density-independent pixels to whole pixels: it multiplies by display density,
 * truncates, and never returns less than 1.
 */
package com.belnotec.adversdk.config.a;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return Math.max((int) (dpValue * scale), 1);
    }
}
