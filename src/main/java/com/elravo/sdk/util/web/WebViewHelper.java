/*
 * Builds one WebView on the application context, sets it up for transparent, non-zoomable,
 * uncached JavaScript content, and forwards its page, request, error and popup events to an
 * optional WebViewCallback that setCallback can swap at any time. Each forwarding method skips the
 * callback when it is null, and the ones that return a value then fall back to the base client's
 * answer. Page script reports its content size through the resourcesLoadStateWatcher bridge, and
 * any touch on the view sets a flag that stays set. Popups are caught in a throwaway WebView whose
 * first URL goes to the callback, and destroy works only once the view has left its parent.
 */
package com.elravo.sdk.util.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.util.Logger3;

import java.io.ByteArrayInputStream;

public class WebViewHelper {
    private static final String TAG = WebViewHelper.class.getSimpleName();
    /**
     * Optional receiver of the forwarded events; it is read on every event, so setting it to null
     * simply turns forwarding off.
     */
    private WebViewCallback callback;
    private final WebView webView;
    /**
     * Set by any touch that reaches the view and never cleared, so it tells whether the user has
     * touched it at least once.
     */
    private boolean userTouched = false;
    /**
     * Content size reported by page script through JsBridge.onLoaded; both values stay 0 until
     * that call arrives.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;

    public WebViewHelper(WebViewCallback callback) {
        this.callback = callback;
        // The subclass only records the touch before the normal handling. The view is created from
        // the application context rather than from the caller's.
        this.webView = new WebView(EngineContext.getApplicationContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                userTouched = true;
                return super.onTouchEvent(event);
            }
        };
        initWebView();
    }

    public WebViewHelper() {
        this(null);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public boolean isUserTouched() {
        return userTouched;
    }

    /**
     * Refuses to destroy a view still in a hierarchy: the caller must remove it from its parent
     * first, otherwise the call only logs a warning and the view stays alive. Any failure inside
     * destroy is logged instead of thrown.
     */
    public void destroy() {
        if (webView.getParent() != null) {
            Logger3.warn(TAG, "Should not destroy WebView if it has not detached from its parent view!");
            return;
        }
        try {
            webView.destroy();
        } catch (Throwable e) {
            Logger3.error(TAG, "Failed to destroy WebView", e);
        }
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    @SuppressWarnings("unused")
    public class JsBridge {
        /**
         * Called from page script as resourcesLoadStateWatcher.onLoaded(width, height). The
         * platform runs such calls on a WebView background thread, so the size fields are written
         * and onContentLoaded is called off the UI thread.
         */
        @JavascriptInterface
        public void onLoaded(int contentWidth, int contentHeight) {
            WebViewHelper.this.contentWidth = contentWidth;
            WebViewHelper.this.contentHeight = contentHeight;
            if (callback != null) {
                callback.onContentLoaded(WebViewHelper.this);
            }
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        // Wipes the cache, disk files included; together with LOAD_NO_CACHE below, pages are
        // fetched from the network rather than from stored copies.
        webView.clearCache(true);
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setScrollbarFadingEnabled(false);
        webView.setFadingEdgeLength(0);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes any objects exposed to page script under these names before this class adds
            // its own bridge.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        final WebSettings settings = webView.getSettings();
        // A setter that throws is logged instead of aborting setup, but the settings after it in
        // this block are then skipped.
        try {
            // Together with multiple-window support, this lets script-opened windows reach
            // onCreateWindow below instead of loading in this view.
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setSupportMultipleWindows(true);
            settings.setDisplayZoomControls(false);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setSavePassword(false);
        } catch (Throwable e) {
            Logger3.exception(TAG, "web setting change failed", e);
        }
        // Exposes JsBridge to page script under this name, which must match the object the page
        // calls.
        webView.addJavascriptInterface(new JsBridge(), "resourcesLoadStateWatcher");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger3.debug(TAG, "onPageStarted:" + url);
                if (callback != null) {
                    callback.onPageStarted(WebViewHelper.this, url, favicon);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Logger3.debug(TAG, "onLoadResource:" + url);
                if (callback != null) {
                    callback.onLoadResource(WebViewHelper.this, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger3.debug(TAG, "onPageFinished:" + url);
                if (callback != null) {
                    callback.onPageFinished(WebViewHelper.this, url);
                }
            }

            // The callback decides: true stops this view from loading the URL, false lets it
            // continue.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger3.debug(TAG, "shouldOverrideUrlLoading:" + url);
                if (callback != null) {
                    return callback.shouldOverrideUrlLoading(WebViewHelper.this, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Path for devices before API 21. Both interception variants hand only the URL string
            // to the callback, and a null result lets the WebView fetch the resource normally.
            @Deprecated
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger3.debug(TAG, "shouldInterceptRequest:" + url);
                if (callback != null) {
                    return callback.shouldInterceptRequest(WebViewHelper.this, url);
                }
                return super.shouldInterceptRequest(view, url);
            }

            // Used from API 21 on; the request's headers and method are not passed on, since only
            // the URL is forwarded.
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Logger3.debug(TAG, "shouldInterceptRequest>=21:" + url);
                if (callback != null) {
                    return callback.shouldInterceptRequest(WebViewHelper.this, url);
                }
                return super.shouldInterceptRequest(view, request);
            }

            // In each error hook here, the base handling runs before the callback is told.
            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (callback != null) {
                    callback.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            }

            @Override
            @TargetApi(23)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (callback != null) {
                    callback.onReceivedHttpError(view, request, errorResponse);
                }
            }

            // The callback receives the handler for this certificate error after the base handling
            // has run.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                if (callback != null) {
                    callback.onReceivedSslError(view, handler, error);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (callback != null) {
                    callback.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Decides on popups. Unless the callback accepts through shouldCreateWindow, the base
            // method declines and no window opens. When it accepts, a fresh WebView is handed back
            // through the transport message so the platform loads the popup into it, and that
            // view's client captures the popup's first URL.
            @Override
            public boolean onCreateWindow(WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
                Logger3.debug(TAG, "onCreateWindow:[isDialog:" + isDialog + "][isUserGesture:" + isUserGesture + "]");
                boolean handled = false;

                if (callback != null) {
                    handled = callback.shouldCreateWindow(WebViewHelper.this, isUserGesture);
                }

                if (!handled) {
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }

                final WebView newWebView = new WebView(view.getContext());
                // resultMsg.obj carries the transport that must be filled before the message is
                // sent; sendToTarget then completes the window creation.
                final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {
                    // Shared by all three hooks below, so whichever sees the popup's first URL
                    // claims it. For example, if interception fires first, a later
                    // shouldOverrideUrlLoading just returns true and the URL is not reported
                    // twice.
                    private boolean requestHandled = false;

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Logger3.debug(TAG, "newWebView shouldOverrideUrlLoading:" + url);
                        // Once the first URL is taken, every further navigation in the popup is
                        // blocked.
                        if (requestHandled) {
                            return true;
                        }
                        requestHandled = true;

                        if (callback != null) {
                            return callback.shouldOverrideNewWindowUrl(WebViewHelper.this, isUserGesture, url);
                        }

                        // Without a callback the first URL is left to the base client and loads
                        // normally, while later ones are still blocked.
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @TargetApi(21)
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        Logger3.debug(TAG, "newWebView shouldInterceptRequest >21:" + url);
                        // Once the first URL is taken, requests are answered with the blank page
                        // instead of being fetched.
                        if (requestHandled) {
                            return emptyResponse();
                        }
                        requestHandled = true;

                        if (callback != null) {
                            callback.shouldOverrideNewWindowUrl(WebViewHelper.this, isUserGesture, url);
                            // The callback's return value is not used here; the popup always gets
                            // the blank page.
                            return emptyResponse();
                        }

                        return super.shouldInterceptRequest(view, request);
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        Logger3.debug(TAG, "newWebView shouldInterceptRequest:" + url);
                        if (requestHandled) {
                            return emptyResponse();
                        }
                        requestHandled = true;

                        if (callback != null) {
                            callback.shouldOverrideNewWindowUrl(WebViewHelper.this, isUserGesture, url);
                            return emptyResponse();
                        }

                        return super.shouldInterceptRequest(view, url);
                    }
                });
                return true;
            }

            // A minimal blank HTML page used to answer popup requests without going to the
            // network.
            private WebResourceResponse emptyResponse() {
                return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger3.debug(TAG,
                        "onConsoleMessage:" + consoleMessage.message() + " -- From line "
                                + consoleMessage.lineNumber() + " of "
                                + consoleMessage.sourceId());
                // Returning true marks the message as handled, so it reaches the log only through
                // Logger3.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // alert() is acknowledged at once with no dialog shown, so the script continues.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // confirm() is answered as if the user pressed cancel, so it returns false to the
                // page without any dialog.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // prompt() is cancelled, which gives the page null.
                result.cancel();
                return true;
            }
        });
    }
}
