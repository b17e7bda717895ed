/*
 * Wraps a core-specific WebViewProxy chosen at construction and forwards nearly every proxy call
 * to it unchanged, so callers stay independent of the engine underneath. init asks
 * BrowserViewFactory for the core, using the configured UI type when it is not -1 and otherwise
 * the raw core type. It then resets the UI type to -1 and adds the core's own view so that it
 * fills this layout. Several View methods, such as setOnTouchListener, setLayerType,
 * setBackgroundColor and setVerticalScrollBarEnabled, are overridden to act on the core instead of
 * this layout. The URL kept here is a separate field that only setUrl changes.
 */
package com.norveza.browser.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norveza.browser.core.WebViewConfig;
import com.norveza.browser.core.WebViewProxy;
import com.norveza.browser.listener.DownloadListener2;
import com.norveza.browser.listener.FileChooserListener;
import com.norveza.browser.listener.PageLoadListener;
import com.norveza.browser.listener.ScrollListener;
import com.norveza.browser.util.Logger2;

public class SqWebView extends FrameLayout implements WebViewProxy {

    private final String TAG = "browser.SqWebView";
    private View coreView = null;
    // all calls are delegated to the core-specific web view
    private WebViewProxy iWebView;
    private String mCurrentUrl;

    public SqWebView(Context context) {
        super(context);
        init(context);
    }

    public SqWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SqWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Example: after WebViewConfig.setUiType(x), the next SqWebView is built with x and resets
        // the value, so the one after that falls back to the raw core type.
        iWebView = BrowserViewFactory.createBrowser((WebViewConfig.getUiType() != -1) ? WebViewConfig.getUiType() : WebViewConfig.getRawCoreType());
        WebViewConfig.setUiType(-1);
        // The proxy builds the visible view; this wrapper's own createView returns null and is not
        // used here.
        coreView = iWebView.createView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The core view fills the wrapper completely.
        addView(coreView, params);
        coreView.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void scrollToTop() {
        iWebView.scrollToTop();
    }

    /**
     * Overrides View: the listener is attached to the core, so touches on the page reach it.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        iWebView.setOnTouchListener(onTouchListener);
    }

    @Override
    public void setIgnoreSchemeWhiteList(boolean b) {
        iWebView.setIgnoreSchemeWhiteList(b);
    }

    @Override
    public void setSqWebViewClient(Object webViewClient) {
        iWebView.setSqWebViewClient(webViewClient);
    }

    @Override
    public void setSqWebChromeClient(Object webChromeClient) {
        iWebView.setSqWebChromeClient(webChromeClient);
    }

    @Override
    public void setWebScrollChangedListener(ScrollListener listener) {
        iWebView.setWebScrollChangedListener(listener);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        iWebView.setLayerType(layerType, paint);
    }

    @Override
    public void onPause() {
        iWebView.onPause();
    }

    @Override
    public void pauseTimers() {
        iWebView.pauseTimers();
    }

    @Override
    public void onResume() {
        iWebView.onResume();
    }

    @Override
    public void reload() {
        iWebView.reload();
    }

    @Override
    public void setSupportZoom(boolean bValue) {
        iWebView.setSupportZoom(bValue);
    }

    @Override
    public void clearViewStatus() {
        iWebView.clearViewStatus();
    }

    @Override
    public void addWebLoadStateListener(PageLoadListener listener) {
        iWebView.addWebLoadStateListener(listener);
    }

    @Override
    public String getUserAgent() {
        return iWebView.getUserAgent();
    }

    @Override
    public void setUserAgent(String userAgent) {
        iWebView.setUserAgent(userAgent);
    }

    @Override
    public void setCookie(String cookie) {
        iWebView.setCookie(cookie);
    }


    /**
     * Only pauses the core's timers; the core view stays in this layout and is not destroyed here.
     */
    public void destroy() {
        iWebView.pauseTimers();
    }

    public View getWebView() {
        return coreView;
    }

    @Override
    public void setDebuggable(boolean isDebug) {
        iWebView.setDebuggable(isDebug);
    }

    public WebViewProxy getIWebView() {
        return iWebView;
    }

    @Override
    public void resumeTimers() {
        iWebView.resumeTimers();
    }

    @Override
    public void stopLoading() {
        iWebView.stopLoading();
    }

    @Override
    public void clearHistory() {
        iWebView.clearHistory();
    }

    @Override
    public void setTextZoom(int var) {
        iWebView.setTextZoom(var);
    }

    @Override
    public void setCacheMode(int mode) {
        iWebView.setCacheMode(mode);
    }

    /**
     * Returns 2 when no core has been created.
     */
    @Override
    public int getCurrentViewCoreType() {
        if (iWebView != null) {
            return iWebView.getCurrentViewCoreType();
        }
        return 2;
    }


    @Override
    public boolean getJavaScriptEnabled() {
        return iWebView.getJavaScriptEnabled();
    }

    @Override
    public void clearCache(boolean bflag) {
        iWebView.clearCache(bflag);
    }

    @Override
    public boolean canGoBack() {
        if (iWebView != null) {
            return iWebView.canGoBack();
        }
        return false;
    }

    /**
     * The result comes from the canGoBack check made first, not from the value the core's goBack
     * returns.
     */
    @Override
    public boolean goBack() {

        if (iWebView != null && iWebView.canGoBack()) {
            iWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean canGoForward() {
        if (iWebView != null) {
            return iWebView.canGoForward();
        }
        return false;
    }

    /**
     * Same pattern as goBack, for forward navigation.
     */
    @Override
    public boolean goForward() {
        if (iWebView != null && iWebView.canGoForward()) {
            iWebView.goForward();
            return true;
        }
        return false;
    }

    @Override
    public void setOnDownloadListener(DownloadListener2 listener) {
        iWebView.setOnDownloadListener(listener);
    }

    /**
     * Stored only here; the core is not consulted, so getUrl returns just what was set.
     */
    public void setUrl(String url) {
        this.mCurrentUrl = url;
    }

    public String getUrl() {
        return this.mCurrentUrl;
    }


    @Override
    public String getOriginalUrl() {
        return iWebView.getOriginalUrl();
    }

    /**
     * Overrides View: the color is applied to the core, not to this layout's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        iWebView.setBackgroundColor(color);
    }

    /**
     * Skips the call when no core exists, unlike most forwards here.
     */
    @Override
    public void loadUrl(String url) {
        Logger2.debug(TAG, " loadUrl = " + url);
        if (iWebView != null) {
            iWebView.loadUrl(url);
        }
    }

    @Override
    public String getTitle() {
        return iWebView.getTitle();
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        iWebView.addJavascriptInterface(object, name);

    }

    @Override
    public void setJavaScriptEnabled(boolean b) {
        iWebView.setJavaScriptEnabled(b);

    }

    @Override
    public void setOnFileChooserListener(FileChooserListener listener) {
        iWebView.setOnFileChooserListener(listener);
    }

    /**
     * This wrapper never supplies a view of its own; the one added in init comes from the core's
     * createView.
     */
    @Override
    public View createView(Context context) {
        return null;
    }

    @Override
    public void setFastLoadPage(boolean isFast) {
        iWebView.setFastLoadPage(isFast);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        iWebView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }


    @Override
    public void setOnLongClickEnable(boolean enable) {
        iWebView.setOnLongClickEnable(enable);
    }

    @Override
    public int getContentHeight() {
        return iWebView.getContentHeight();
    }

    @Override
    public float getScale() {
        return iWebView.getScale();
    }

    /**
     * Height and scroll offset are read from the core through the proxy, not from this layout.
     */
    public int getWebViewHeight() {
        return iWebView.getHeight();
    }

    public int getWebViewScrollY() {
        return iWebView.getScrollY();
    }

    @Override
    public void removeJavascriptInterface(String name) {
        iWebView.removeJavascriptInterface(name);

    }

    /**
     * One-argument form handled entirely by the core, alongside the View overload above.
     */
    @Override
    public void setLayerType(int layerType) {
        iWebView.setLayerType(layerType);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded unchanged to the core.
        iWebView.onActivityResult(requestCode,resultCode,data);
    }
}
