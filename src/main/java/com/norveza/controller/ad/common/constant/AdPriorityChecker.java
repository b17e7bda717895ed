/*
 * Matches a priority string against the exact, case-sensitive labels "high", "normal" and "low";
 * TextUtils.equals treats null as equal only to null, so a null priority matches none of them.
 */
package com.norveza.controller.ad.common.constant;

import android.text.TextUtils;

public class AdPriorityChecker {

    /**
     * 高等级广告
     */
    public static boolean isHighPriority(String priority) {
        return TextUtils.equals(priority, "high");
    }

    public static boolean isNormalPriority(String priority) {
        return TextUtils.equals(priority, "normal");
    }

    public static boolean isLowPriority(String priority) {
        return TextUtils.equals(priority, "low");
    }
}
