// Stand-in for TTFullScreenVideoAd of the Pangolin (ByteDance ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.bytedance.sdk.openadsdk;

public class TTFullScreenVideoAd {
    public void showFullScreenVideoAd(android.app.Activity activity) { }
    public java.util.Map<String,Object> getMediaExtraInfo() { return null; }
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) { }
    public int getInteractionType() { return 0; }
    public void setDownloadListener(TTAppDownloadListener listener) { }
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

}
