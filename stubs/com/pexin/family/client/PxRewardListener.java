// Stand-in for PxRewardListener of the Px ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.pexin.family.client;

public interface PxRewardListener {
    void onAdLoaded();
    void onAdFailed(com.pexin.family.client.PxError pxError);
    void onAdError(com.pexin.family.client.PxError pxError);
    void onAdExposed();
    void onAdClicked();
    void onAdClosed();
    void onRewards();
}
