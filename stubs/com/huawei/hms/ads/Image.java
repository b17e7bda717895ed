// Stand-in for Image of the Huawei ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.huawei.hms.ads;

public class Image {
    public android.net.Uri getUri() { return null; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
}
