// Stand-in for INativeVideoListener of the Baidu Mobads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.baidu.mobads.sdk.api;

public interface INativeVideoListener {
    void onCompletion();
    void onError();
    void onRenderingStart();
    void onPause();
    void onResume();
}
