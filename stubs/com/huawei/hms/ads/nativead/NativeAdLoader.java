// Stand-in for the Huawei ads SDK (HMS), which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

public class NativeAdLoader {
    private AdListener mAdListener;

    public void loadAd(AdParam param) {
        if (mAdListener != null) {
            AdParam.post(() -> mAdListener.onAdFailed(AdParam.NO_FILL));
        }
    }

    public static class Builder {
        private final NativeAdLoader mLoader = new NativeAdLoader();

        public Builder(Context context, String adId) {
        }

        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener listener) {
            return this;
        }

        public Builder setAdListener(AdListener listener) {
            mLoader.mAdListener = listener;
            return this;
        }

        public NativeAdLoader build() {
            return mLoader;
        }
    }
}
