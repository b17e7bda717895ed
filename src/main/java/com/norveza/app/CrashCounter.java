/*
 * Counts crashes within a five-minute window persisted in the controller preferences file, and
 * separately stores when the crash toast was last shown.
 */
package com.norveza.app;

import com.bravadex.android.utils.SharedPrefsUtils;

/** APP时间段内崩溃次数计数器。 */
public class CrashCounter {

    private static final String SP_KEY_LAST_CRASH_TIME = "crash_count_last_crash_time";
    private static final String SP_KEY_COUNT = "crash_count_in_gap_time";
    private static final String SP_KEY_TOAST_TIME = "crash_toast_toast_time";

    /** 记录崩溃次数，返回本次APP崩溃次数。如果返回为-1则表示记录失败。 */
    public static int nextCrashCount() {
        int ret;
        boolean failed = false;
        // The class lock makes the read-modify-write of count and window start atomic across
        // threads in this process.
        synchronized (CrashCounter.class) {
            long time = SharedPrefsUtils.getLong2("com.norveza.controller_preferences", SP_KEY_LAST_CRASH_TIME, 0);
            long cur = System.currentTimeMillis();
            // The window start is written only on reset, so the window runs from the first crash
            // of a series. Example: crashes at 0, 3 and 6 minutes give counts 1, 2, 1. A first run
            // reads 0 as the start and so always yields 1.
            if (cur - time > 5 * 60 * 1000) {
                //超过5分钟，认为需要清除崩溃次数
                ret = 1;
                // Each write is committed, and any single failure makes the result -1 even if the
                // other write succeeded.
                if (!SharedPrefsUtils.commitLong("com.norveza.controller_preferences", SP_KEY_LAST_CRASH_TIME, cur)) {
                    failed = true;
                }
                if (!SharedPrefsUtils.commitInt("com.norveza.controller_preferences", SP_KEY_COUNT, ret)) {
                    failed = true;
                }
            } else {
                ret = getCount() + 1;
                if (!SharedPrefsUtils.commitInt("com.norveza.controller_preferences", SP_KEY_COUNT, ret)) {
                    failed = true;
                }
            }
        }
        return failed ? -1 : ret;
    }

    private static int getCount() {
        return SharedPrefsUtils.getInt2("com.norveza.controller_preferences", SP_KEY_COUNT, 0);
    }

    public static long getCrashToastTime() {
        return SharedPrefsUtils.getLong2("com.norveza.controller_preferences", SP_KEY_TOAST_TIME, 0);
    }

    public static void setCrashToastTime(long time) {
        SharedPrefsUtils.putLong("com.norveza.controller_preferences", SP_KEY_TOAST_TIME, time);
    }

}
