/*
 * Stand-in for the Taobao APM's com.taobao.monitor.impl.util.DensityUtil.
 */
package com.taobao.monitor.impl.util;

import android.content.res.Resources;

public class DensityUtil {
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
