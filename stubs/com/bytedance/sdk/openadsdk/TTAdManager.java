// Stand-in for the Pangolin (ByteDance ads) SDK, which no registry serves; ads are not rebuilt. Only
// the members that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
