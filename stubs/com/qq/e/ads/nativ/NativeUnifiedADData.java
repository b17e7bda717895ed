// Stand-in for NativeUnifiedADData of the GDT (Tencent ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls. A placeholder ad: fixed title and description, shown when bound, clicked when a bound view is tapped.
package com.qq.e.ads.nativ;

public class NativeUnifiedADData {
    private NativeADEventListener mEventListener;
    public int getAdPatternType() { return 1; }
    public void preloadVideo(com.qq.e.ads.nativ.VideoPreloadListener a0) { }
    public int getAppStatus() { return 0; }
    public void bindMediaView(com.qq.e.ads.nativ.MediaView a0, com.qq.e.ads.cfg.VideoOption a1, com.qq.e.ads.nativ.NativeADMediaListener a2) { }
    public void setNativeAdEventListener(com.qq.e.ads.nativ.NativeADEventListener a0) { mEventListener = a0; }
    public void pauseAppDownload() { }
    public void setDownloadConfirmListener(com.qq.e.comm.compliance.DownloadConfirmListener a0) { }
    public void resume() { }
    public void destroy() { }
    public String getTitle() { return "AD"; }
    public String getDesc() { return "Placeholder ad"; }
    public int getECPM() { return 0; }
    public boolean isAppAd() { return false; }
    public java.util.List<String> getImgList() { return null; }
    public String getImgUrl() { return null; }
    public int getPictureHeight() { return 0; }
    public int getPictureWidth() { return 0; }
    public String getECPMLevel() { return null; }
    public void startVideo() { }
    public void pauseVideo() { }
    public void stopVideo() { }
    public void setVideoMute(boolean a0) { }
    public String getAppScore() { return null; }
    public String getIconUrl() { return null; }
    public String getApkInfoUrl() { return null; }
    public com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo getAppMiitInfo() { return null; }
    public void sendWinNotification(int a0) { }
    public void sendLossNotification(int a0, int a1, String a2) { }
    /** Binding shows the ad (exposed); a tap on one of the click views is its click. */
    public void bindAdToView(android.content.Context a0, com.qq.e.ads.nativ.widget.NativeAdContainer a1, Object a2, java.util.List<android.view.View> a3) {
        if (a3 != null) {
            for (android.view.View view : a3) {
                if (view != null) {
                    view.setOnClickListener(v -> {
                        if (mEventListener != null) {
                            mEventListener.onADClicked();
                        }
                    });
                }
            }
        }
        com.qq.e.comm.util.AdError.post(() -> {
            if (mEventListener != null) {
                mEventListener.onADExposed();
            }
        });
    }
    public void bindAdToView(android.app.Activity a0, com.qq.e.ads.nativ.widget.NativeAdContainer a1, Object a2, java.util.List<android.view.View> a3) {
        bindAdToView((android.content.Context) a0, a1, a2, a3);
    }
}
