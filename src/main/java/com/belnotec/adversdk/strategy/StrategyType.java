/*
 * Maps string codes to bidding strategy kinds, falling back to DEFAULT for any code it does not
 * recognize.
 */
package com.belnotec.adversdk.strategy;

import android.text.TextUtils;

public enum StrategyType {
    // 无竞价
    DEFAULT("-1"),

    // p竞d
    PD_COMPETE("0"),

    // pd混竞
    MIX_COMPETE("1");


    private String mValue;

    StrategyType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Scans every constant with a null-tolerant comparison, so "1" yields MIX_COMPETE while null
     * or "2" yields DEFAULT.
     */
    public static StrategyType getTypeByValue(String value) {
        for (StrategyType type : StrategyType.values()) {
            if (TextUtils.equals(type.getValue(), value)) {
                return type;
            }
        }

        return DEFAULT;
    }
}
