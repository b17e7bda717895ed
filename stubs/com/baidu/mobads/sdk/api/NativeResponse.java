// Stand-in for NativeResponse of the Baidu Mobads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.baidu.mobads.sdk.api;

public class NativeResponse {
    public String getECPMLevel() { return null; }
    public void recordImpression(android.view.ViewGroup container) { }
    public void registerViewForInteraction(android.view.View view, AdInteractionListener listener) { }
    public boolean isNeedDownloadApp() { return false; }
    public void handleClick(android.view.View a0, boolean a1) { }
    public void pauseAppDownload() { }
    public int getMainPicWidth() { return 0; }
    public int getMainPicHeight() { return 0; }
    public String getDesc() { return null; }
    public String getActButtonString() { return null; }
    public String getTitle() { return null; }
    public String getIconUrl() { return null; }
    public java.util.List<String> getMultiPicUrls() { return null; }
    public String getImageUrl() { return null; }
    public int getDownloadStatus() { return 0; }
    public MaterialType getMaterialType() { return null; }
    public String getBrandName() { return null; }
    public String getAppVersion() { return null; }
    public String getPublisher() { return null; }
    public String getAppPrivacyLink() { return null; }
    public long getAppSize() { return 0; }
    public String getAppPermissionLink() { return null; }
    public enum MaterialType {
        NORMAL, VIDEO, HTML
    }

    public interface AdInteractionListener {
        void onAdClick();
        void onAdUnionClick();
        void onADExposed();
        void onADExposureFailed(int i);
        void onADStatusChanged();
    }

}
