package com.uc.webview.export;

import java.io.InputStream;

/**
 * Stand-in for the UC WebView SDK's WebResourceResponse: the system response, which the core
 * view takes as it is.
 */
public class WebResourceResponse extends android.webkit.WebResourceResponse {
    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
