/*
 * Lists four ad locations, each with a fixed integer code that getCode returns unchanged.
 */
package com.norveza.ad.business.data;

public enum AdLocationEnum {
    SPLASH(692),
    HOT_SPLASH(697),
    UNLOCK_SPLASH(698),
    READ_GIFT(627);

    private int code;
    AdLocationEnum(int value) {
        this.code = value;
    }

    public int getCode() {
        return code;
    }
}
