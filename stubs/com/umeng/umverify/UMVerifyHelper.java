// Stand-in for Umeng verify, the carrier one-key sign-in SDK (a sign-in service, not rebuilt): it
// asks no carrier and never signs in by itself. No carrier network vouches for this device's number
// until a test's own call names one (setCarrierNumber): till then every token request answers that
// no carrier can vouch for it, and the caller falls back to its other sign-in ways; after it, the
// token names that number ("umverify-" and the number), which the app's server stand-in signs in.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMTokenResultListener;

public class UMVerifyHelper {
    private static volatile String sCarrierNumber;
    private final UMTokenResultListener mListener;
    private boolean mPageShown;

    private UMVerifyHelper(UMTokenResultListener listener) {
        mListener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    /** The number a carrier network vouches for on this device, or null for none (only a test sets it). */
    public static void setCarrierNumber(String number) {
        sCarrierNumber = number;
    }

    public void getLoginToken(Context context, int timeoutMillis) {
        mPageShown = true;
        String number = sCarrierNumber;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) {
                return;
            }
            if (number == null) {
                mListener.onTokenFailed("no carrier network for one-key sign-in on this device");
            } else {
                mListener.onTokenSuccess("umverify-" + number);
            }
        });
    }

    public void quitLoginPage() {
        mPageShown = false;
    }

    public boolean isLoginPageShown() {
        return mPageShown;
    }
}
