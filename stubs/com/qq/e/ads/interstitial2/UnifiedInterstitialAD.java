// Stand-in for the GDT (Tencent ads) SDK, which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener mListener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadFullScreenAD() {
        if (mListener != null) {
            AdError.post(() -> mListener.onNoAD(AdError.noFill()));
        }
    }

    public void showFullScreenAD(Activity activity) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public boolean isValid() {
        return false;
    }

    public String getECPMLevel() {
        return null;
    }

    public void close() {
    }

    public void destroy() {
    }
}
