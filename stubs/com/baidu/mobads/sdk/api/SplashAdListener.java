// Stand-in for the Baidu Mobads SDK, which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.baidu.mobads.sdk.api;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);
}
