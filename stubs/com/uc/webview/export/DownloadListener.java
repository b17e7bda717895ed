package com.uc.webview.export;

/**
 * Stand-in for the UC WebView SDK's DownloadListener.
 */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
