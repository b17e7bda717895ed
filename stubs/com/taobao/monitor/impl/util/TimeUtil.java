/*
 * Stand-in for the Taobao APM's com.taobao.monitor.impl.util.TimeUtil.
 */
package com.taobao.monitor.impl.util;

import android.os.SystemClock;

public class TimeUtil {
    public static long currentTimeMillis() {
        return SystemClock.uptimeMillis();
    }
}
