// Stand-in for PxNativeInfo of the Px ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.pexin.family.client;

public class PxNativeInfo {
    public void fetchDownloadInfo(DLInfoCallback callback) { }
    public android.view.View bindAdView(android.view.ViewGroup container, java.util.List<android.view.View> clickViews, android.view.ViewGroup.LayoutParams layoutParams) { return null; }
    public int getPosterType() { return 0; }
    public android.view.View getMediaView(android.app.Activity activity) { return null; }
    public void setNativeActionListener(PxActionListener listener) { }
    public void setMediaListener(PxMediaListener listener) { }
    public String getDesc() { return null; }
    public int getInfoType() { return 0; }
    public String getTitle() { return null; }
    public String getIcon() { return null; }
    public java.util.List<String> getCovers() { return null; }
    public String getMainCover() { return null; }
    public int getPosterWidth() { return 0; }
    public int getPosterHeight() { return 0; }
    public void destroy() { }
    public void onResume() { }
    public void pauseDownload() { }
    public void setDLInfoListener(PxDLInfoListener listener) { }
    public int getAppStatus() { return 0; }
}
