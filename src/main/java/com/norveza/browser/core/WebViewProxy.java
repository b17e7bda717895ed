/*
 * Declares the engine-neutral surface of a browser view: view creation, loading and navigation,
 * scroll and size queries, settings, JavaScript interface injection, lifecycle and timers, and
 * listener registration. Engine-specific objects cross it as Object or View, so callers compile
 * without depending on a particular web view class. The listener interfaces carry events back out
 * to the caller.
 */
package com.norveza.browser.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;

import com.norveza.browser.listener.DownloadListener2;
import com.norveza.browser.listener.FileChooserListener;
import com.norveza.browser.listener.PageLoadListener;
import com.norveza.browser.listener.ScrollListener;

public interface WebViewProxy {

    /**
     * The parameter is untyped, so the compiler does not check whether the client matches the
     * engine behind the implementation; setSqWebViewClient below works the same way.
     */
    void setSqWebChromeClient(Object chromeClient);

    void setSqWebViewClient(Object webViewClient);

    /**
     * 获取webview类型
     */
    public int getCurrentViewCoreType();

    /**
     * Returns a plain View, which keeps the concrete web view class hidden from callers.
     */
    public View createView(Context context);

    String getOriginalUrl();

    void loadUrl(String url);

    void reload();

    void stopLoading();

    // basic interfaces
    void clearViewStatus();

    void setBackgroundColor(int color);


    void scrollToTop();

    int getScrollY();

    int getHeight();

    int getContentHeight();


    String getTitle();

    boolean canGoBack();

    boolean goBack();

    boolean goForward();

    boolean canGoForward();

    // settings
    boolean getJavaScriptEnabled();


    // special
    void setWebScrollChangedListener(ScrollListener listener);

    /**
     * App需要安全注入的JS接口对象
     */
    void addJavascriptInterface(Object object, String name);

    /**
     * App需要移除安全注入的JS接口对象
     */
    void removeJavascriptInterface(String name);

    void setOnDownloadListener(DownloadListener2 downloadListener);

    void onPause();

    void onResume();

    void setOnLongClickEnable(boolean enable);

    /**
     * 对应WebChromeClient.onShowFileChooser()方法
     */
    void setOnFileChooserListener(FileChooserListener fileChooserListener);

    void setOnTouchListener(View.OnTouchListener onTouchListener);


    /**
     * 设置缓存策略
     */
    void setCacheMode(int cacheMode);

    /**
     * 清除历史记录
     */
    void clearHistory();


    /**
     * Has the same signature as the Activity result callback, so a host activity can forward its
     * results here unchanged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);


    void setCookie(String tokenName);

    void clearCache(boolean cleanAll);

    /**
     * Takes the same flag that ExternalLinkOpener.openExternal accepts for deciding whether
     * non-whitelisted schemes may be launched.
     */
    void setIgnoreSchemeWhiteList(boolean ignoreSchemeWhiteList);

    void setJavaScriptEnabled(boolean enable);

    void setVerticalScrollBarEnabled(boolean enable);

    /***
     * 获得客户端请求头中的useragent
     */
    String getUserAgent();

    void setUserAgent(String ua);


    void setFastLoadPage(boolean enable);


    void pauseTimers();

    void resumeTimers();

    void setSupportZoom(boolean enable);

    /**
     * Registers a PageLoadListener; its shouldInterceptRequest result is a WebResponse, which
     * WebResponse can convert into the response type of either engine.
     */
    void addWebLoadStateListener(PageLoadListener pageLoadListener);

    void setLayerType(int layerType, Paint paint);

    void setLayerType(int layerType);

    void setDebuggable(boolean debuggable);

    /**
     * 设置文字大小
     *
     * @param size 100表示100%
     */
    void setTextZoom(int size);

    /**
     * Returns the zoom as a float, whereas setTextZoom takes an integer percentage where 100 means
     * 100%.
     */
    float getScale();
}
