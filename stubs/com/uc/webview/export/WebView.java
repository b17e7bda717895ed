package com.uc.webview.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.uc.webview.export.extension.UCExtension;

import java.util.Map;

/**
 * Stand-in for the UC WebView SDK's WebView. No UC core is here: the view hosts the system
 * android.webkit.WebView as its core view, passes calls on to it and hands its events to the UC
 * clients. It reports the system core type (2) and no UC extension.
 */
public class WebView extends FrameLayout {
    public static final int CORE_TYPE_ANDROID = 2;

    private final CoreView mCoreView;
    private final WebSettings mSettings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCoreView = new CoreView(context);
        addView(mCoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSettings = new WebSettings(mCoreView.getSettings());
    }

    public static int getCoreType() {
        return CORE_TYPE_ANDROID;
    }

    public int getCurrentViewCoreType() {
        return CORE_TYPE_ANDROID;
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public View getCoreView() {
        return mCoreView;
    }

    public WebSettings getSettings() {
        return mSettings;
    }

    public UCExtension getUCExtension() {
        return null;
    }

    public void loadUrl(String url) {
        mCoreView.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mCoreView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        mCoreView.evaluateJavascript(script, resultCallback);
    }

    public String getUrl() {
        return mCoreView.getUrl();
    }

    public String getOriginalUrl() {
        return mCoreView.getOriginalUrl();
    }

    public String getTitle() {
        return mCoreView.getTitle();
    }

    public boolean canGoBack() {
        return mCoreView.canGoBack();
    }

    public void goBack() {
        mCoreView.goBack();
    }

    public boolean canGoForward() {
        return mCoreView.canGoForward();
    }

    public void goForward() {
        mCoreView.goForward();
    }

    public void reload() {
        mCoreView.reload();
    }

    public void stopLoading() {
        mCoreView.stopLoading();
    }

    public void clearHistory() {
        mCoreView.clearHistory();
    }

    public void clearCache(boolean includeDiskFiles) {
        mCoreView.clearCache(includeDiskFiles);
    }

    public int getContentHeight() {
        return mCoreView.getContentHeight();
    }

    @SuppressWarnings("deprecation")
    public float getScale() {
        return mCoreView.getScale();
    }

    public void flingScroll(int vx, int vy) {
        mCoreView.flingScroll(vx, vy);
    }

    public void onResume() {
        mCoreView.onResume();
    }

    public void onPause() {
        mCoreView.onPause();
    }

    public void resumeTimers() {
        mCoreView.resumeTimers();
    }

    public void pauseTimers() {
        mCoreView.pauseTimers();
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        mCoreView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        mCoreView.removeJavascriptInterface(name);
    }

    public void setDownloadListener(final DownloadListener listener) {
        mCoreView.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        coreDestroy();
    }

    public void coreDestroy() {
        mCoreView.destroy();
    }

    public void coreOnScrollChanged(int l, int t, int oldl, int oldt) {
    }

    public void coreOnVisibilityChanged(View changedView, int visibility) {
    }

    public void setWebViewClient(final WebViewClient client) {
        mCoreView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                            final android.webkit.WebResourceRequest request) {
                return client.shouldInterceptRequest(WebView.this, new WebResourceRequest() {
                    public Uri getUrl() { return request.getUrl(); }
                    public boolean isForMainFrame() { return request.isForMainFrame(); }
                    public boolean hasGesture() { return request.hasGesture(); }
                    public String getMethod() { return request.getMethod(); }
                    public Map<String, String> getRequestHeaders() { return request.getRequestHeaders(); }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(WebView.this, new SslErrorHandler(handler), error);
            }

            @Override
            public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
                client.onFormResubmission(WebView.this, dontResend, resend);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        mCoreView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                return client.onShowFileChooser(WebView.this, filePathCallback, null);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return client.onConsoleMessage(consoleMessage);
            }
        });
    }

    private class CoreView extends android.webkit.WebView {
        CoreView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            coreOnScrollChanged(l, t, oldl, oldt);
        }

        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            coreOnVisibilityChanged(changedView, visibility);
        }
    }
}
