// Stand-in for the Px ads SDK, which no registry serves; ads are not rebuilt. Only the members that this
// project calls: a load answers "no fill" through the listener, on the main thread.
package com.pexin.family.client;

public class PxError {
    /** The code this stand-in answers a load with: no ad to show. */
    public static final int NO_FILL = 10001;

    private final int mCode;
    private final String mMessage;

    public PxError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }

    static PxError noFill() {
        return new PxError(NO_FILL, "no fill");
    }

    static void post(Runnable r) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
    }
}
