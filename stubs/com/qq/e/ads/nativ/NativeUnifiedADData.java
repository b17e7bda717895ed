// Stand-in for NativeUnifiedADData of the GDT (Tencent ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls. A placeholder ad: fixed title and description, shown when bound, clicked when a bound view is tapped.
package com.qq.e.ads.nativ;

public class NativeUnifiedADData {
    private NativeADEventListener mEventListener;
    public int getAdPatternType() { return 1; }
    public void preloadVideo(com.qq.e.ads.nativ.VideoPreloadListener listener) { }
    public int getAppStatus() { return 0; }
    public void bindMediaView(com.qq.e.ads.nativ.MediaView mediaView, com.qq.e.ads.cfg.VideoOption videoOption, com.qq.e.ads.nativ.NativeADMediaListener listener) { }
    public void setNativeAdEventListener(com.qq.e.ads.nativ.NativeADEventListener listener) { mEventListener = listener; }
    public void pauseAppDownload() { }
    public void setDownloadConfirmListener(com.qq.e.comm.compliance.DownloadConfirmListener listener) { }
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
    public void setVideoMute(boolean mute) { }
    public String getAppScore() { return null; }
    public String getIconUrl() { return null; }
    public String getApkInfoUrl() { return null; }
    public com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo getAppMiitInfo() { return null; }
    public void sendWinNotification(int price) { }
    public void sendLossNotification(int price, int reason, String adnId) { }
    /** Binding shows the ad (exposed); a tap on one of the click views is its click. */
    public void bindAdToView(android.content.Context context, com.qq.e.ads.nativ.widget.NativeAdContainer container, Object logoParams, java.util.List<android.view.View> clickViews) {
        if (clickViews != null) {
            for (android.view.View view : clickViews) {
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
    public void bindAdToView(android.app.Activity activity, com.qq.e.ads.nativ.widget.NativeAdContainer container, Object logoParams, java.util.List<android.view.View> clickViews) {
        bindAdToView((android.content.Context) activity, container, logoParams, clickViews);
    }
}
