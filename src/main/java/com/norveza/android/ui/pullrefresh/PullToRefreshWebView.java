/*
 * Pull-to-refresh container around a WebView, telling the base class when the page sits at its top
 * or bottom edge so a pull can begin.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase {

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createWebView(context, attrs);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected WebView createWebView(Context context, AttributeSet attrs) {
        WebView webView;

        webView = new WebView(context);

        return webView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return ((WebView) refreshableView).getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        // The content height is multiplied by the zoom scale and floored: content 1000 at scale
        // 1.5 gives 1500, so with a 600 px tall WebView pull-up is allowed from scrollY 900.
        float exactContentHeight = (float) Math.floor(((WebView) refreshableView).getContentHeight()
                * ((WebView) refreshableView).getScale());
        return ((WebView) refreshableView).getScrollY() >= (exactContentHeight - ((WebView) refreshableView).getHeight());
    }

}
