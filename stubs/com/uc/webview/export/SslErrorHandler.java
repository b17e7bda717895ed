package com.uc.webview.export;

/**
 * Stand-in for the UC WebView SDK's SslErrorHandler: passes the answer on to the system
 * handler of the core view.
 */
public class SslErrorHandler {
    private final android.webkit.SslErrorHandler mHandler;

    SslErrorHandler(android.webkit.SslErrorHandler handler) {
        mHandler = handler;
    }

    public void proceed() {
        mHandler.proceed();
    }

    public void cancel() {
        mHandler.cancel();
    }
}
