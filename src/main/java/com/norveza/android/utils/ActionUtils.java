package com.norveza.android.utils;

import android.os.SystemClock;

/**
 * 记录用户最近一次操作的时间
 */
public class ActionUtils {
    private static long sLastActionTime;

    public static void recordAction() {
        sLastActionTime = SystemClock.elapsedRealtime();
    }
}
