// Stand-in for NativeAd of the Huawei ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.huawei.hms.ads.nativead;

public class NativeAd {
    public MediaContent getMediaContent() { return null; }
    public void destroy() { }
    public String getPrice() { return null; }
    public String getUniqueId() { return null; }
    public int getCreativeType() { return 0; }
    public String getDescription() { return null; }
    public String getAdSource() { return null; }
    public String getTitle() { return null; }
    public String getCallToAction() { return null; }
    public String getRating() { return null; }
    public com.huawei.hms.ads.Image getIcon() { return null; }
    public java.util.List<com.huawei.hms.ads.Image> getImages() { return null; }
    public com.huawei.hms.ads.VideoOperator getVideoOperator() { return null; }
    public com.huawei.hms.ads.VideoOperator getVideo() { return null; }
    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

}
