// Stand-in for KjSplashAdListener of the Kaijia ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.kaijia.adsdk.Interface;

public interface KjSplashAdListener {
    void onAdShow();
    void onADLoaded();
    void onADExposure();
    void onAdReWard(int i);
    void onAdDismiss();
    void onAdClick();
    void onFailed(String description);
}
