// Stand-in for RewardAd of the Huawei ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.huawei.hms.ads.reward;

public class RewardAd {
    public RewardAd(android.content.Context context, String adId) { }
    public boolean isLoaded() { return false; }
    public void setRewardAdListener(com.huawei.hms.ads.reward.RewardAdListener listener) { }
    public void show() { }
    public void loadAd(com.huawei.hms.ads.AdParam param, RewardAdLoadListener listener) {
        com.huawei.hms.ads.AdParam.post(() -> listener.onRewardAdFailedToLoad(com.huawei.hms.ads.AdParam.NO_FILL));
    }
}
