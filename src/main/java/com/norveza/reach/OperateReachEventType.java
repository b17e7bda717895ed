/*
 * Maps each operation-reach event to the string sent as its type in event JSON, and maps a
 * received string back to its constant.
 */
package com.norveza.reach;

import android.text.TextUtils;

public enum  OperateReachEventType {

    UNKNOWN("unknown"), // 未知type
    APP_IN("appIn"), // app启动
    APP_OUT("appOut"), // app推出
    READ_PAGE_IN("readPageIn"), // 进入阅读页
    READ_PAGE_OUT("readPageOut"), // 离开阅读页
    COVER_PAGE_IN("coverPageIn"), // 进入封面页
    COVER_PAGE_OUT("coverPageOut"), // 离开封面页
    BOOK_STORE_IN("bookStoreIn"), // 进入书城
    COMMON_POPUP_SHOW("commonPopupShow"), // 普通弹窗展示
    COMMON_POPUP_CLICK("commonPopupClick"), // 普通弹窗点击
    READ_PAGE_POPUP_SHOW("readPagePopupShow"), // 阅读页弹窗展示
    READ_PAGE_POPUP_CLICK("readPagePopupClick"), // 阅读页弹窗点击
    BOTTOM_TOAST_SHOW("bottomToastShow"), // 底部toast展示
    BOTTOM_TOAST_CLICK("bottomToastClick"), // 底部toast点击
    NOTIFICATION_BAR_SHOW("notificationBarShow"), // 通知栏展示
    NOTIFICATION_BAR_CLICK("notificationBarClick"); // 通知栏点击

    private String mValue;

    OperateReachEventType(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Scans values() in declaration order with TextUtils.equals, so null matches nothing because
     * no constant holds null. Any unmatched string, e.g. "foo", yields UNKNOWN rather than null,
     * so callers can switch on the result without a null check.
     */
    public static OperateReachEventType getTypeByValue(String type) {
        OperateReachEventType[] types = OperateReachEventType.values();
        for (OperateReachEventType eType : types) {
            if (TextUtils.equals(eType.getValue(), type)) {
                return eType;
            }
        }
        return UNKNOWN;
    }
}
