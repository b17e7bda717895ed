// Stand-in for TTSplashAd of the Pangolin (ByteDance ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.bytedance.sdk.openadsdk;

public class TTSplashAd {
    public android.view.View getSplashView() { return null; }
    public java.util.Map<String,Object> getMediaExtraInfo() { return null; }
    public void setNotAllowSdkCountdown() { }
    public void setSplashInteractionListener(AdInteractionListener listener) { }
    public int getInteractionType() { return 0; }
    public interface AdInteractionListener {
        void onAdClicked(android.view.View view, int type);
        void onAdShow(android.view.View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

}
