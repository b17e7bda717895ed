// Stand-in for RewardVideoADListener of the Kaijia ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.kaijia.adsdk.Interface;

public interface RewardVideoADListener {
    void videoLoadSuccess();
    void videoCached();
    void videoAdFailed(String message);
    void videoADShow();
    void videoADClick();
    void videoRewardVerify();
    void videoPlayComplete();
    void videoAdClose();
}
