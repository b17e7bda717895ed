// Stand-in for the Pangolin (ByteDance ads) SDK, which no registry serves; ads are not rebuilt. Only
// the members that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
