// Stand-in for the Baidu Mobads SDK, which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.baidu.mobads.sdk.api;

public class XNativeViewManager {
    private static final XNativeViewManager INSTANCE = new XNativeViewManager();

    public static XNativeViewManager getInstance() {
        return INSTANCE;
    }

    public void removeNativeView(XNativeView view) {
    }
}
