// Stand-in for HwAds of the Huawei ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.huawei.hms.ads;

public class HwAds {
    public static void init(android.content.Context context) { }
    public static void setVideoMuted(boolean muted) { }
}
