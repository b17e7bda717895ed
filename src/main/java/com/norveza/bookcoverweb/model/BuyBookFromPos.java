/*
 * Maps the page-origin strings for a book purchase to enum constants and maps each constant back
 * to its string.
 */
package com.norveza.bookcoverweb.model;

import android.text.TextUtils;

public enum BuyBookFromPos {
    UNKNOWN("unknown"),
    FROM_BOOK_COVER("page_book_cover"),
    FROM_READ("page_read"),
    FROM_CATALOG("page_catalog");

    private String mValue;

    BuyBookFromPos(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Scans the constants with TextUtils.equals, so null input or any unmatched string, such as
     * "page_shelf", yields UNKNOWN rather than null.
     */
    public static BuyBookFromPos getTypeByValue(String value) {
        for (BuyBookFromPos v : BuyBookFromPos.values()) {
            if (TextUtils.equals(v.getValue(), value)) {
                return v;
            }
        }
        return UNKNOWN;
    }
}
