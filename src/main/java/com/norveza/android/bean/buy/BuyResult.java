/*
 * Holds a purchase failure message and an error code; the code stays -1 until a caller sets it.
 */
package com.norveza.android.bean.buy;

public class BuyResult {
    private String failMessage;
    private int errorCode = -1;

    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
