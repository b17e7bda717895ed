// Stand-in for TTNativeAd of the Pangolin (ByteDance ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.bytedance.sdk.openadsdk;

public class TTNativeAd {
    public void registerViewForInteraction(android.view.ViewGroup container, java.util.List<android.view.View> clickViews, java.util.List<android.view.View> creativeViews, AdInteractionListener listener) { }
    public int getImageMode() { return 0; }
    public void setDownloadListener(TTAppDownloadListener listener) { }
    public String getTitle() { return null; }
    public android.graphics.Bitmap getAdLogo() { return null; }
    public String getDescription() { return null; }
    public android.view.View getAdView() { return null; }
    public java.util.List<TTImage> getImageList() { return null; }
    public java.util.Map<String,Object> getMediaExtraInfo() { return null; }
    public int getInteractionType() { return 0; }
    public void destroy() { }
    public TTImage getVideoCoverImage() { return null; }
    public String getAppScore() { return null; }
    public TTImage getIcon() { return null; }
    public String getSource() { return null; }
    public interface AdInteractionListener {
        void onAdClicked(android.view.View view, TTNativeAd ad);
        void onAdCreativeClick(android.view.View view, TTNativeAd ad);
        void onAdShow(TTNativeAd ad);
    }

}
