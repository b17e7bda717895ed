// Stand-in for KsRewardVideoAd of the Kuaishou ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.kwad.sdk.api;

public class KsRewardVideoAd {
    public int getECPM() { return 0; }
    public void setBidEcpm(int ecpm) { }
    public void showRewardVideoAd(android.app.Activity activity, KsVideoPlayConfig config) { }
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { }
    public interface RewardAdInteractionListener {
        void onPageDismiss();
        void onVideoPlayError(int errorCode, int extra);
        void onVideoPlayStart();
        void onVideoPlayEnd();
        void onRewardVerify();
        void onAdClicked();
    }

}
