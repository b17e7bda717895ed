/*
 * Maps each page where reach content may appear to the string used both in a rule's
 * resource-position list and in an event's resource position.
 */
package com.norveza.reach;

import android.text.TextUtils;

public enum OperateReachResPosType {

    UNKNOWN("unknown"),
    BOOK_STORE("bookstore"), // 书城
    BOOK_MARK("bookmark"), // 书架
    VIP("vip"), // 会员
    MINE("mine"), // 我的
    CATEGORY("category"), // 分类
    /**
     * OperateReachManager maps only the five tab page tags to positions, so it never produces
     * these last three.
     */
    COVER_PAGE("coverPage"), // 封面页
    READ_PAGE("readPage"), // 阅读页
    SEARCH_PAGE("searchPage"); // 搜索页

    private String mValue;

    OperateReachResPosType(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Linear scan with TextUtils.equals; null or unknown input yields UNKNOWN.
     */
    public static OperateReachResPosType getTypeByValue(String posType) {
        OperateReachResPosType[] types = OperateReachResPosType.values();
        for (OperateReachResPosType posType2 : types) {
            if (TextUtils.equals(posType2.getValue(), posType)) {
                return posType2;
            }
        }
        return UNKNOWN;
    }
}
