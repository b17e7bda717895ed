// Stand-in for the Huawei ads SDK (HMS), which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

public class SplashView extends FrameLayout {
    public SplashView(Context context) {
        super(context);
    }

    public void load(String adId, int orientation, AdParam param, SplashAdLoadListener listener) {
        AdParam.post(() -> listener.onAdFailedToLoad(AdParam.NO_FILL));
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
    }

    public void setAudioFocusType(int type) {
    }

    public void destroyView() {
    }

    public abstract static class SplashAdLoadListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }
}
