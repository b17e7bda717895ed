// Stand-in for the Kaijia ads SDK, which no registry serves; ads are not rebuilt. Only the members that
// this project calls: a load answers "no fill" through the listener, on the main thread.
package com.kaijia.adsdk.Tools;

import android.app.Activity;

import com.kaijia.adsdk.Interface.NativeAdListener2;
import com.kaijia.adsdk.bean.DrawSlot;
import com.kaijia.adsdk.center.AdCenter;

public class KaijiaNativeAd {
    private final NativeAdListener2 mListener;

    public KaijiaNativeAd(Activity activity, DrawSlot slot, NativeAdListener2 listener) {
        mListener = listener;
    }

    public void requestAd() {
        AdCenter.post(() -> mListener.reqError("no fill"));
    }
}
