/*
 * Maps a rule-type string, "once" or "proc", to its constant. A linear scan with TextUtils.equals
 * returns UNKNOWN for null or any other string.
 */
package com.norveza.reach;

import android.text.TextUtils;

public enum OperateReachRuleType {
    UNKNOWN("unknown"),
    ONCE("once"),
    PROC("proc");

    private String mValue;

    OperateReachRuleType(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public static OperateReachRuleType getTypeByValue(String type) {
        OperateReachRuleType[] types = OperateReachRuleType.values();
        for (OperateReachRuleType ruleType : types) {
            if (TextUtils.equals(ruleType.getValue(), type)) {
                return ruleType;
            }
        }
        return UNKNOWN;
    }
}
