// Stand-in for SplashADListener of the GDT (Tencent ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onNoAD(com.qq.e.comm.util.AdError adError);
    void onADLoaded(long expireTimestamp);
    void onADExposure();
    void onADClicked();
    void onADTick(long millisUntilFinished);
    void onADDismissed();
    void onADPresent();
}
