// Stand-in for TTNativeExpressAd of the Pangolin (ByteDance ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.bytedance.sdk.openadsdk;

public class TTNativeExpressAd {
    public android.view.View getExpressAdView() { return null; }
    public void destroy() { }
    public java.util.Map<String,Object> getMediaExtraInfo() { return null; }
    public void render() { }
    public int getInteractionType() { return 0; }
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) { }
    public void setDownloadListener(TTAppDownloadListener listener) { }
    public void setDislikeCallback(android.app.Activity activity, TTAdDislike.DislikeInteractionCallback callback) { }
    public interface ExpressAdInteractionListener {
        void onAdClicked(android.view.View view, int type);
        void onAdShow(android.view.View view, int type);
        void onRenderFail(android.view.View view, String msg, int code);
        void onRenderSuccess(android.view.View view, float width, float height);
    }

}
