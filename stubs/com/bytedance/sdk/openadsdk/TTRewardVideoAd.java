// Stand-in for TTRewardVideoAd of the Pangolin (ByteDance ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.bytedance.sdk.openadsdk;

public class TTRewardVideoAd {
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { }
    public void showRewardVideoAd(android.app.Activity activity) { }
    public java.util.Map<String,Object> getMediaExtraInfo() { return null; }
    public int getInteractionType() { return 0; }
    public void setDownloadListener(TTAppDownloadListener listener) { }
    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int error, String errorMsg);
        void onSkippedVideo();
    }

}
