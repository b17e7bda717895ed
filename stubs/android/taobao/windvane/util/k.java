package android.taobao.windvane.util;

import android.content.res.Resources;

/**
 * Stand-in for WindVane's screen helper (obfuscated names kept).
 */
public class k {
    /** Screen width in pixels. */
    public static int dE() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
