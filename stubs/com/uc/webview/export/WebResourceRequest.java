package com.uc.webview.export;

import android.net.Uri;

import java.util.Map;

/**
 * Stand-in for the UC WebView SDK's WebResourceRequest.
 */
public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
