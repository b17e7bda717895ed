// Stand-in for the Kaijia ads SDK, which no registry serves; ads are not rebuilt. Only the members that
// this project calls: a load answers "no fill" through the listener, on the main thread.
package com.kaijia.adsdk.Tools;

import android.app.Activity;

import com.kaijia.adsdk.Interface.RewardVideoADListener;
import com.kaijia.adsdk.center.AdCenter;

public class KjRewardVideoAD {
    private final RewardVideoADListener mListener;

    public KjRewardVideoAD(Activity activity, String zoneId, RewardVideoADListener listener) {
        mListener = listener;
    }

    public void load() {
        AdCenter.post(() -> mListener.videoAdFailed("no fill"));
    }

    public void show() {
    }
}
