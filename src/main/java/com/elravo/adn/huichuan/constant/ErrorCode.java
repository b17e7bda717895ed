/*
 * Pairs each splash and response failure with a numeric code and a fixed English message;
 * HcSplashAd passes both values to the listener's onError.
 */
package com.elravo.adn.huichuan.constant;

public enum ErrorCode {
    AD_HCADSLOT_IS_NULL(100000, "HC adSlot is null"),
    AD_SLOTID_IS_EMPTY(100001, "HC slotId is empty"),
    AD_RESPONSE_DATA_NULL(10002, "HC response data null"),
    AD_HTTP_PROTOCOL_ERROR(10003, "HC http protocol error"),
    AD_HTTP_PROTOCOL_TIMEOUT(10004, "HC http protocol timeout"),
    AD_RESPONSE_DATA_SLOTADLIST_NULL(10005, "HC response data slotAdList null"),
    AD_RESPONSE_DATA_SLOTAD_NULL(10006, "HC response data slotAd null"),
    AD_RESPONSE_DATA_ADLIST_NULL(10007, "HC response data adList null"),
    AD_PLAY_ERROR(10008, "play error"),
    AD_STYLE_NOT_SUPPORT(10009, "HC style not support"),
    AD_URL_EMPTY(10010, "HC url empty"),
    AD_DATA_INCOMPLETE(10011, "HC data incomplete"),
    AD_CONTEXT_INVALIDATE(10012, "HC context is invalidate"),
    AD_IMAGE_DOWNLOAD_ERROR(10013,"HC image download error"),
    /**
     * Each value's code and message are set once in the constructor, and no code here changes them
     * afterwards.
     */
    AD_MEMORY_DATA_SLOTAD_NULL(10014, "HC memory list null");

    // Error Code
    private int code;
    // Error Message
    private String message;

    private ErrorCode(int code, String message) {
        this.code = code;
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
        // For AD_IMAGE_DOWNLOAD_ERROR this yields "error code is:10013, error message is:HC image
        // download error".
        return "error code is:" + code + ", error message is:" + message;
    }

}
