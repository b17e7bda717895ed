// Stand-in for UnifiedInterstitialMediaListener of the GDT (Tencent ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.qq.e.ads.interstitial2;

public interface UnifiedInterstitialMediaListener {
    public void onVideoInit();
    public void onVideoLoading();
    public void onVideoReady(long duration);
    public void onVideoStart();
    public void onVideoPause();
    public void onVideoComplete();
    public void onVideoError(com.qq.e.comm.util.AdError adError);
    public void onVideoPageOpen();
    public void onVideoPageClose();
}
