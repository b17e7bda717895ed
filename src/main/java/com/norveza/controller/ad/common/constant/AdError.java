/*
 * Enumerates the ad SDK's error conditions, each pairing a numeric code from 10000 to 10012 with
 * an English message; toString joins the two into one readable line.
 */
package com.norveza.controller.ad.common.constant;

public enum  AdError {

    AD_COMMONADSLOT_IS_NULL(10000, "common adSlot is null"),

    AD_SLOTID_IS_EMPTY(10001, "common slotId is empty"),

    AD_RESPONSE_DATA_NULL(10002, "common response data null"),

    AD_HTTP_PROTOCOL_ERROR(10003, "common http protocol error"),

    AD_HTTP_PROTOCOL_TIMEOUT(10004, "common http protocol timeout"),

    AD_RESPONSE_DATA_SLOTADLIST_NULL(10005, "common response data slotAdList null"),

    AD_RESPONSE_DATA_SLOTAD_NULL(10006, "common response data slotAd null"),

    AD_RESPONSE_DATA_ADLIST_NULL(10007, "common response data adList null"),

    AD_PLAY_ERROR(10008, "play error"),

    AD_STYLE_NOT_SUPPORT(10009, "common style not support"),

    AD_URL_EMPTY(10010, "common url empty"),

    AD_DATA_INCOMPLETE(10011, "common data incomplete"),

    AD_IMAGE_DOWNLOAD_ERROR(10012, "common image download error");

    private int code;
    private String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Each enum constant is a single shared instance, so a message set here is seen by every later
     * user of that constant, including toString.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For AD_URL_EMPTY this yields "error code is:10010, error message is:common url empty".
        return "error code is:" + code + ", error message is:" + message;
    }
}
