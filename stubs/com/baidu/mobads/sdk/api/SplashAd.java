// Stand-in for the Baidu Mobads SDK, which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAd {
    private final SplashInteractionListener mListener;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters, SplashInteractionListener listener) {
        mListener = listener;
    }

    public void load() {
        BaiduNativeManager.post(() -> mListener.onAdFailed("no fill"));
    }

    public void show(ViewGroup container) {
    }

    public String getECPMLevel() {
        return null;
    }

    public void destroy() {
    }
}
