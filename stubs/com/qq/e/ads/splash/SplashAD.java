// Stand-in for the GDT (Tencent ads) SDK, which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener mListener;

    public SplashAD(android.content.Context context, String posId, SplashADListener listener) {
        mListener = listener;
    }

    public SplashAD(Activity activity, String posId, String token, SplashADListener listener, int timeout) {
        this(activity, posId, listener);
    }

    public SplashAD(Activity activity, String posId, String token, SplashADListener listener) {
        this(activity, posId, listener);
    }

    public void preLoad() {
    }

    public void fetchAdOnly() {
        if (mListener != null) {
            AdError.post(() -> mListener.onNoAD(AdError.noFill()));
        }
    }

    public void showAd(ViewGroup container) {
    }

    public String getECPMLevel() {
        return null;
    }

    public String getApkInfoUrl() {
        return null;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void sendWinNotification(int price) {
    }

    public void sendLossNotification(int price, int reason, String adnId) {
    }
}
