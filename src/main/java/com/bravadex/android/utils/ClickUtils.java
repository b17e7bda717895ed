/*
 * Filters repeated taps by comparing SystemClock.uptimeMillis with the last recorded tap time
 * against the platform double-tap timeout. One static field tracks all taps together, while the
 * view variant keeps a separate time in each view's tag.
 */
package com.bravadex.android.utils;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 点击工具类
 */
public class ClickUtils {
    /**
     * Shared by every caller of isFastClick and by isViewFastClick when its view is null.
     */
    private static long lastClickTime;
    private static final long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * 距上次点击超过双击间隔时返回true
     */
    public static boolean isFastClick() {
        long time = SystemClock.uptimeMillis();
        long timeD = time - lastClickTime;
        // The time is stored before the comparison, so every call restarts the window. With a 300
        // ms timeout, calls at 0, 200 and 400 ms all return false after the first.
        lastClickTime = time;

        return timeD > doubleTapTimeout;
    }

    /**
     * 该View距上次点击超过双击间隔时返回true
     */
    public static boolean isViewFastClick(View view) {
        if (view == null) {
            return isFastClick();
        }

        long time = SystemClock.uptimeMillis();
        Object lastTag = view.getTag(R.id.tag_single_click);
        // A view without a Long tag counts as last clicked at time zero, so its first click
        // returns true once uptime exceeds the timeout.
        long lastClickTime = 0;
        if (lastTag instanceof Long) {
            lastClickTime = (long) lastTag;
        }
        long timeD = time - lastClickTime;
        view.setTag(R.id.tag_single_click, time);

        return timeD > doubleTapTimeout;
    }

}
