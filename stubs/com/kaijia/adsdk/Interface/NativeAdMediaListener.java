// Stand-in for NativeAdMediaListener of the Kaijia ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.kaijia.adsdk.Interface;

public interface NativeAdMediaListener {
    void onVideoInit();
    void onVideoLoading();
    void onVideoReady();
    void onVideoLoaded();
    void onVideoStart();
    void onVideoPause();
    void onVideoStop();
    void onVideoResume();
    void onVideoCompleted();
    void onVideoError(int errCode, String errMessage);
}
