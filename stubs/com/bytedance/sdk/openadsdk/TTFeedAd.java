// Stand-in for TTFeedAd of the Pangolin (ByteDance ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
    public void setVideoAdListener(VideoAdListener listener) { }
    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd feedAd);
        void onVideoError(int errorCode, int extraCode);
        void onVideoAdStartPlay(TTFeedAd feedAd);
        void onVideoAdPaused(TTFeedAd feedAd);
        void onVideoAdContinuePlay(TTFeedAd feedAd);
        void onProgressUpdate(long current, long duration);
        void onVideoAdComplete(TTFeedAd feedAd);
    }

}
