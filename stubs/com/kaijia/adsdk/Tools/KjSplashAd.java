// Stand-in for the Kaijia ads SDK, which no registry serves; ads are not rebuilt. Only the members that
// this project calls: a load answers "no fill" through the listener, on the main thread.
package com.kaijia.adsdk.Tools;

import android.app.Activity;
import android.view.ViewGroup;

import com.kaijia.adsdk.Interface.KJDownloadConfirmListener;
import com.kaijia.adsdk.Interface.KjSplashAdListener;
import com.kaijia.adsdk.center.AdCenter;

public class KjSplashAd {
    private final KjSplashAdListener mListener;

    public KjSplashAd(Activity activity, String zoneId, ViewGroup container, KjSplashAdListener listener) {
        mListener = listener;
    }

    public void loadSplash() {
        AdCenter.post(() -> mListener.onFailed("no fill"));
    }

    public void setKJDownloadConfirmListener(KJDownloadConfirmListener listener) {
    }
}
