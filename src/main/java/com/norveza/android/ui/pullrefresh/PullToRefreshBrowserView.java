/*
 * Adapts the pull-to-refresh container to a browser view that the subclass builds in
 * createWebView, and decides header and footer readiness from that view's scroll position. A
 * scroll listener, installed once on the browser view, records whether it is at the top and
 * forwards every change to an optional WebViewScrollListener. isReadyForPullDown reads that
 * record, while isReadyForPullUp compares scrollY with the scaled content height.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.browser.listener.ScrollListener;
import com.norveza.browser.view.SqBrowserView;

/**
 * 功能描述：
 * <p>
 * 1、整个控件需要依赖定制滑动型控件，用来实现内部组件的实例化，比如：
 * {@link PullToRefreshBrowserView#createRefreshableView(Context, AttributeSet)}
 * </p>
 * <p>
 * 2、可复写Header内容部分：比如复写仿ListView下拉刷新的Header，则点击：
 * {@link PullToRefreshBrowserView#createHeaderLoadingLayout(Context, AttributeSet)}
 * </p>
 * <p>
 * 3、可复写Footer的内容部分：比如复写仿ListView上拉加载更多的Footer，则点击：
 * {@link PullToRefreshBrowserView#createFooterLoadingLayout(Context, AttributeSet)}
 * </p>
 */
public abstract class PullToRefreshBrowserView<T extends SqBrowserView> extends PullToRefreshBase {

    private final static String TAG = CommonUtils.addSqPrefix("PullToRefreshBrowserView");
    //WebView
    private SqBrowserView webView;
    //WebView
    private WebViewScrollListener webViewScrollListener;
    //WebView
    private ScrollListener webScrollChangedListener;

    public PullToRefreshBrowserView(Context context) {
        this(context, null);
    }

    public PullToRefreshBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 0：初始，1：位于顶部，2：滚动中
    private int scrollState = 0;

    @Override
    protected android.view.View createRefreshableView(Context context, AttributeSet attrs) {
        return createBrowserView(context, attrs);
    }

    /**
     * 必须复写这个方法,动态创建出WebView
     *
     * @param context
     * @param attrs
     * @return
     */
    public abstract T createWebView(Context context, AttributeSet attrs);

    /**
     * Runs from the base constructor through createRefreshableView, before this class's field
     * initializers; webView has no initializer, so the reference stored here is kept.
     */
    protected T createBrowserView(final Context context, AttributeSet attrs) {
        SqBrowserView view = createWebView(context, attrs);
        webView = view;
        return (T) view;
    }

    public void setWebViewScrollListener(WebViewScrollListener scrollListener) {
        webViewScrollListener = scrollListener;
        ensureWebScrollChangedListener();
    }

    /**
     * Installs the bridge listener only once. Both setWebViewScrollListener and isReadyForPullDown
     * call this, so top tracking starts even when no outside listener is set.
     */
    private void ensureWebScrollChangedListener() {
        if (null == webScrollChangedListener) {
            webScrollChangedListener = new ScrollListener() {
                @Override
                public void onScrollChanged(View child, int l, int t, int oldl, int oldt) {
                    if (null != webViewScrollListener) {
                        webViewScrollListener.onScrollChanged(child, l, t, oldl, oldt);
                    }
                    // A vertical offset of 0 is the top, the only position that allows a header
                    // pull; any other offset counts as scrolled.
                    if (t == 0) {
                        scrollState = 1;
                    } else {
                        scrollState = 2;
                    }
                }
            };
            webView.setWebScrollChangedListener(webScrollChangedListener);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        ensureWebScrollChangedListener();
        // State 0 covers the time before any scroll has been reported and is treated as being at
        // the top.
        return scrollState == 0
                || scrollState == 1;
    }

    @Override
    protected boolean isReadyForPullUp() {
        // Content height times scale, floored, gives the scaled content height, and the view is
        // ready once its bottom edge reaches it. Example: height 2000 at scale 1.5 gives 3000, so
        // a 1000 px tall view is ready at scrollY 2000.
        float exactContentHeight = (float) Math.floor(webView.getContentHeight()
                * webView.getScale());
        return webView.getScrollY() >= (exactContentHeight - webView.getHeight());
    }
}
