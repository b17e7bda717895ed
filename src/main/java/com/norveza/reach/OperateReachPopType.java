/*
 * Maps each popup presentation to the actionType string found in a reach config; getTypeByValue
 * returns UNKNOWN for null or unmatched strings.
 */
package com.norveza.reach;

import android.text.TextUtils;

public enum OperateReachPopType {

    UNKNOWN("unknown"),
    COMMON_POPUP("commonPopup"), // 弹窗
    READ_PAGE_POPUP("readPagePopup"), // 阅读页弹窗
    BOTTOM_TOAST("bottomToast"), // 下toast
    /**
     * Matches the "notificationBar" value, and OperateReachManager reports its show as
     * NOTIFICATION_BAR_SHOW.
     */
    TOP_TOAST("notificationBar"); // 上toast(通知条)

    private String mValue;

    OperateReachPopType(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public static OperateReachPopType getTypeByValue(String type) {
        OperateReachPopType[] types = OperateReachPopType.values();
        for (OperateReachPopType reachPopType : types) {
            if (TextUtils.equals(reachPopType.getValue(), type)) {
                return reachPopType;
            }
        }
        return UNKNOWN;
    }
}
