// Stand-in for the Baidu Mobads SDK, which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class RewardVideoAd {
    private final RewardVideoAdListener mListener;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        mListener = listener;
    }

    public void load() {
        BaiduNativeManager.post(() -> mListener.onAdFailed("no fill"));
    }

    public void show() {
    }

    public String getECPMLevel() {
        return null;
    }

    public interface RewardVideoAdListener {
        void onAdLoaded();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdSkip(float playScale);

        void onRewardVerify(boolean verify);
    }
}
