package com.elravo.api;

/**
 * An ad request's or show's failure: a code, a sub code (the network's own code) and a message.
 */
public class AdError {

    public static final AdError SUCCESS = new AdError(0, "success");
    public static final AdError UNKNOWN = new AdError(-1, "unknown");
    public static final AdError NO_FILL = new AdError(1001, "no fill");
    public static final AdError INTERNAL_ERROR = new AdError(1002, "internal error");
    public static final AdError TIMEOUT = new AdError(1003, "timeout");
    public static final AdError BIDDING_ERROR = new AdError(1004, "bidding error");
    public static final AdError BIDDING_NODE_TIMEOUT = new AdError(1005, "bidding node timeout");
    public static final AdError ADN_FREQUENT_SHOW_COUNT = new AdError(1006, "show count reached");
    public static final AdError ADN_FREQUENT_SEND_COUNT = new AdError(1007, "request count reached");
    public static final AdError ADN_FREQUENT_SHOW_INTERVAL = new AdError(1008, "shown too recently");

    private final int mErrorCode;
    private int mErrorSubCode;
    private final String mErrorMessage;

    public AdError(int errorCode) {
        this(errorCode, 0, null);
    }

    public AdError(String errorMessage) {
        this(INTERNAL_ERROR.getErrorCode(), 0, errorMessage);
    }

    public AdError(int errorCode, String errorMessage) {
        this(errorCode, 0, errorMessage);
    }

    public AdError(int errorCode, int errorSubCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorSubCode = errorSubCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getErrorSubCode() {
        return mErrorSubCode;
    }

    public void setErrorSubCode(int errorSubCode) {
        mErrorSubCode = errorSubCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getErrorMsg() {
        return mErrorMessage;
    }

    /** A copy with more text after the message. */
    public AdError appendMessage(String more) {
        return new AdError(mErrorCode, mErrorSubCode, mErrorMessage == null ? more : mErrorMessage + " " + more);
    }

    @Override
    public String toString() {
        return "AdError{code=" + mErrorCode + ", subCode=" + mErrorSubCode + ", message=" + mErrorMessage + "}";
    }
}
