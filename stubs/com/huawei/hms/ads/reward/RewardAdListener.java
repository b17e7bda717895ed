// Stand-in for RewardAdListener of the Huawei ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.huawei.hms.ads.reward;

public interface RewardAdListener {
    void onRewardAdLoaded();
    void onRewardAdFailedToLoad(int errorCode);
    void onRewardAdOpened();
    void onRewardAdStarted();
    void onRewardAdCompleted();
    void onRewarded(com.huawei.hms.ads.reward.Reward reward);
    void onRewardAdLeftApp();
    void onRewardAdClosed();
}
