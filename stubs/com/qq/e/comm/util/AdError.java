// Stand-in for the GDT (Tencent ads) SDK, which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a load answers a plain placeholder ad through the listener, on the
// main thread, or "no fill" when the setting norveza.ads.fill is "none".
package com.qq.e.comm.util;

public class AdError {
    /** The code this stand-in answers a load with: no ad to show. */
    public static final int NO_FILL = 5004;

    private final int mCode;
    private final String mMsg;

    public AdError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMsg() {
        return mMsg;
    }

    /** Posts r on the main thread, as the SDK answers its listeners. */
    public static void post(Runnable r) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
    }

    /** Whether a load answers an ad: the setting norveza.ads.fill, "none" for no fill. */
    public static boolean fills() {
        return !"none".equals(System.getProperty("norveza.ads.fill"));
    }

    /** Posts r on the main thread after delayMillis. */
    public static void postDelayed(Runnable r, long delayMillis) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    public static AdError noFill() {
        return new AdError(NO_FILL, "no fill");
    }
}
