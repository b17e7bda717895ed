// Stand-in for NativeAdResponse2 of the Kaijia ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.kaijia.adsdk.bean;

public class NativeAdResponse2 {
    public int getMainPicWidth() { return 0; }
    public int getMainPicHeight() { return 0; }
    public String getMaterialType() { return null; }
    public java.util.List<String> getMultiPicUrls() { return null; }
    public String getImgUrl() { return null; }
    public String getAppName() { return null; }
    public String getAppVersion() { return null; }
    public String getDeveloper() { return null; }
    public String getPrivacy() { return null; }
    public String getIconUrl() { return null; }
    public String getPermissions() { return null; }
    public void setNativeADMediaListener(com.kaijia.adsdk.Interface.NativeAdMediaListener listener) { }
    public void bindMediaView(com.kaijia.adsdk.view.KjMediaView mediaView) { }
    public String getDesc() { return null; }
    public boolean isAppAd() { return false; }
    public String getTitle() { return null; }
    public void destroy() { }
    public void setKJDownloadConfirmListener(com.kaijia.adsdk.Interface.KJDownloadConfirmListener listener) { }
    public void bindAdToView(com.kaijia.adsdk.view.KjNativeAdContainer container, java.util.List<android.view.View> clickViews) { }
}
