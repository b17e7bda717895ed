// Stand-in for RewardVideoADListener of the GDT (Tencent ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.qq.e.ads.rewardvideo;

public interface RewardVideoADListener {
    void onADLoad();
    void onVideoCached();
    void onADShow();
    void onADExpose();
    void onReward(java.util.Map<String, Object> map);
    void onADClick();
    void onVideoComplete();
    void onADClose();
    void onError(com.qq.e.comm.util.AdError adError);
}
