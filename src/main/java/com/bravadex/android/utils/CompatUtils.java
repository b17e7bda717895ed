package com.bravadex.android.utils;

import android.os.Build;

/**
 * 系统版本能力判断。
 */
public class CompatUtils {

    /**
     * @return 通知是否支持设置优先级（Android 4.1 起）
     */
    public static boolean supportsNotificationPriority() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
