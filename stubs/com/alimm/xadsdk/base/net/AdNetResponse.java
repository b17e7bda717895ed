// Stand-in for the Alimama ads SDK (xadsdk), which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a request answers "no fill" through its callback.
package com.alimm.xadsdk.base.net;

public class AdNetResponse {
    private final int mCode;
    private final String mMessage;
    private final byte[] mBytes;
    private boolean mCallSucceed;

    public AdNetResponse(int code, String message, int responseCode, byte[] bytes) {
        mCode = code;
        mMessage = message;
        mBytes = bytes;
    }

    public void setCallSucceed(boolean succeed) {
        mCallSucceed = succeed;
    }

    public boolean isCallSucceed() {
        return mCallSucceed;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
