// Stand-in for KsNativeAd of the Kuaishou ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.kwad.sdk.api;

public class KsNativeAd {
    public KsImage getVideoCoverImage() { return null; }
    public java.util.List<KsImage> getImageList() { return null; }
    public int getMaterialType() { return 0; }
    public int getECPM() { return 0; }
    public void setVideoPlayListener(VideoPlayListener listener) { }
    public void setBidEcpm(int ecpm) { }
    public void registerViewForInteraction(android.view.ViewGroup container, java.util.List<android.view.View> clickViews, AdInteractionListener listener) { }
    public void setDownloadListener(KsAppDownloadListener listener) { }
    public String getAdDescription() { return null; }
    public int getInteractionType() { return 0; }
    public String getAppName() { return null; }
    public String getAdSource() { return null; }
    public String getAppIconUrl() { return null; }
    public String getAppVersion() { return null; }
    public String getProductName() { return null; }
    public String getAppPrivacyUrl() { return null; }
    public long getAppPackageSize() { return 0; }
    public String getPermissionInfo() { return null; }
    public android.view.View getVideoView(android.content.Context context, KsAdVideoPlayConfig config) { return null; }
    public interface VideoPlayListener {
        void onVideoPlayStart();
        void onVideoPlayComplete();
        void onVideoPlayError(int errorCode, int extra);
    }

    public interface AdInteractionListener {
        void onAdClicked(android.view.View view, KsNativeAd ksNativeAd);
        void onAdShow(KsNativeAd ksNativeAd);
        boolean handleDownloadDialog(android.content.DialogInterface.OnClickListener listener);
    }

}
