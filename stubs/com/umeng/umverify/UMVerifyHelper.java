// Stand-in for Umeng verify, the carrier one-key sign-in SDK (a sign-in service, not rebuilt): it
// asks no carrier and never signs in by itself; every token request answers that no carrier
// network can vouch for this device, and the caller falls back to its other sign-in ways.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMTokenResultListener;

public class UMVerifyHelper {
    private final UMTokenResultListener mListener;
    private boolean mPageShown;

    private UMVerifyHelper(UMTokenResultListener listener) {
        mListener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void getLoginToken(Context context, int timeoutMillis) {
        mPageShown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onTokenFailed("no carrier network for one-key sign-in on this device");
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
