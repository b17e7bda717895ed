// Stand-in for TTImage of the Pangolin (ByteDance ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    public String getImageUrl() { return null; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
}
