/*
 * Hosts an SqWebView with a loading view and a network-error view stacked above it, and forwards
 * most browsing calls to the web view, mostly behind null checks. Loading is timed: when a page
 * starts while mIsLoadUrlByMyshelf is set, a LOADING_TIMEOUT message is queued for 30 seconds, and
 * when it arrives, handleMessage calls loadingTimeout, which replaces a still-visible loading view
 * with the error view. pageFinished hides the loading view, receivedError cancels the timer, and
 * onRetryClicked loads mCurrentUrl again. Every show and hide of the overlays is posted to the
 * same handler, so they apply on later message-loop turns, in posting order.
 */
package com.norveza.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.browser.R;
import com.norveza.browser.core.WebViewConfig;
import com.norveza.browser.listener.DownloadListener2;
import com.norveza.browser.listener.FileChooserListener;
import com.norveza.browser.listener.PageLoadListener;
import com.norveza.browser.listener.ScrollListener;
import com.norveza.browser.util.BrowserUtils;
import com.norveza.browser.util.Logger2;
import com.norveza.browser.util.WeakHandler;

public class SqBrowserView extends FrameLayout implements WeakHandler.MessageListener {
    private final String TAG = "browser.SqBrowserView";
    private SqWebView mSqWebView = null;
    private View mLoadingView = null;
    private View mNetworkErrorView = null;
    /**
     * Built with this view as its listener, so LOADING_TIMEOUT messages come back to
     * handleMessage; it also runs the posted show and hide runnables.
     */
    private Handler mHandler;
    /**
     * A message code compared against msg.what, not a duration; the delay is given where the
     * message is sent.
     */
    public static final int LOADING_TIMEOUT = 100;
    /**
     * Last page URL recorded by pageStarted, setUrl or a non-javascript loadUrl; onRetryClicked
     * reloads it and does nothing while it is empty.
     */
    private String mCurrentUrl;
    private boolean mIsLoadUrlByMyshelf = true; // when true, the next page start schedules the loading timeout

    public SqBrowserView(Context context) {
        super(context);
        init(context);
    }

    public SqBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SqBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Children are added in this order, so both overlays draw above the web view until
        // bringToFront reorders them.
        mSqWebView = new SqWebView(context);
        if (!TextUtils.isEmpty(WebViewConfig.getAppUserAgent())) {
            mSqWebView.setCookie(WebViewConfig.getAppUserAgent());
        }
        this.addView(mSqWebView);
        // One centered wrap-content params object is shared by both default overlays.
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER;

        mLoadingView = new TextView(context);
        ((TextView) mLoadingView).setVisibility(View.GONE);
        ((TextView) mLoadingView).setText(R.string.loading_text);
        this.addView(mLoadingView, lParams);

        mNetworkErrorView = new TextView(context);
        ((TextView) mNetworkErrorView).setText(R.string.net_error_text);
        mNetworkErrorView.setVisibility(View.GONE);
        this.addView(mNetworkErrorView, lParams);

        mHandler = new WeakHandler(this);
    }

    // scroll to top
    public void scrollToTop() {
        mSqWebView.scrollToTop();
    }

    /**
     * A null view is ignored. The old overlay is removed, and the new one starts hidden and is
     * added without the centered params used in init, on top of the current children.
     */
    public void setLoadingView(View view) {
        if (view == null) {
            return;
        }

        if (mLoadingView != null) {
            removeView(mLoadingView);
        }
        mLoadingView = view;
        mLoadingView.setVisibility(View.GONE);
        addView(mLoadingView);
    }

    /**
     * Same replacement rules as setLoadingView, applied to the error overlay.
     */
    public void setNetworkErrorView(View view) {
        if (view == null) {
            return;
        }

        if (mNetworkErrorView != null) {
            removeView(mNetworkErrorView);
        }
        mNetworkErrorView = view;
        mNetworkErrorView.setVisibility(View.GONE);
        addView(mNetworkErrorView);
    }

    /**
     * Overrides the View method: the listener goes to the web view, not to this layout.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        mSqWebView.setOnTouchListener(onTouchListener);
    }

    public void setIgnoreSchemeWhiteList(boolean isWhiteList) {
        mSqWebView.setIgnoreSchemeWhiteList(isWhiteList);
    }

    public void setWebScrollChangedListener(ScrollListener listener) {
        mSqWebView.setWebScrollChangedListener(listener);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        mSqWebView.setLayerType(layerType, paint);
    }

    /**
     * Falls back to 2 when no web view exists, the same fallback SqWebView uses when it has no
     * core.
     */
    public int getCurrentViewCoreType() {
        if (mSqWebView != null) {
            return mSqWebView.getCurrentViewCoreType();
        }
        return 2;
    }

    public void callWebviewStartLoadMyUrl() {
        mIsLoadUrlByMyshelf = true;
    }

    /**
     * Called by pageStarted right after scheduling, so later page starts, such as redirects, queue
     * no further timeouts until the flag is set again.
     */
    public void resetisLoadUrlByMyshelf() {
        mIsLoadUrlByMyshelf = false;
    }

    public boolean isLoadUrlByMyshelf() {
        return mIsLoadUrlByMyshelf;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        if (msg.what == LOADING_TIMEOUT) {
            loadingTimeout();
        }
    }

    /**
     * Runs 30 seconds after an armed page start. The view status is cleared every time, but the
     * error view appears only if the loading view is still shown; pageFinished prevents that by
     * hiding it, since the message itself is not cancelled on finish.
     */
    public void loadingTimeout() {
        if (mSqWebView != null) {
            mSqWebView.clearViewStatus();
        }
        if (mLoadingView != null && mLoadingView.isShown()) {
            showNetErrorView();
        }
    }

    public void onRetryClicked() {
        Logger2.debug(TAG, " onRetryClicked ");
        // Needs a known URL; without one the error view stays as it is.
        if (mSqWebView != null && !TextUtils.isEmpty(mCurrentUrl)) {
            mSqWebView.resumeTimers();
            dismissNetErrorView();
            mSqWebView.setVisibility(View.VISIBLE);
            // The loading view appears after 200 ms, while the error view's dismissal is posted
            // without delay, so the error view is hidden first.
            showLoadingView(true);
            // Re-arms the timeout so the retried page gets its own 30-second limit.
            callWebviewStartLoadMyUrl();
            // For a data:text/html URL the page is left by going back in history instead of being
            // loaded again.
            if (mCurrentUrl.indexOf("data:text/html;") > -1) {
                goBack();
            } else {
                mSqWebView.loadUrl(mCurrentUrl);
            }
        }
    }

    /**
     * Loads a URL chosen during navigation with the timeout armed, without touching mCurrentUrl or
     * the loading view; pageStarted records the URL later.
     */
    public void overrideUrlLoading(View webView, String url) {
        callWebviewStartLoadMyUrl();
        mSqWebView.loadUrl(url);
    }

    public void pageStarted(View view, String url, Bitmap favicon) {
        Logger2.debug(TAG, " page start = " + url);
        this.mCurrentUrl = url;
        // Example: after overrideUrlLoading sets the flag, the first page start queues a message
        // for 30000 ms and clears the flag, so a redirect starting right after queues no second
        // one. The flag starts true, so the very first page start is timed as well.
        if (isLoadUrlByMyshelf()) {
            mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 30000);
            resetisLoadUrlByMyshelf();
        }
    }

    public void pageFinished(View view, String url) {
        Logger2.debug(TAG, " page finished = " + url);
        dismissLoadingView();
    }

    public void pageFinishedWithoutDomainWhiteList(View view, String url) {
        dismissLoadingView();
    }

    /**
     * Only the pending timeout is cancelled; the overlays are left as they are.
     */
    public void receivedError() {
        mHandler.removeMessages(LOADING_TIMEOUT);
    }

    public void removeTimeoutMessages() {
        mHandler.removeMessages(LOADING_TIMEOUT);
    }

    /**
     * On touch down the soft keyboard is toggled off through BrowserUtils; other actions are
     * ignored.
     */
    public void webViewOnTouchListener(MotionEvent event, View v) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            BrowserUtils.toggleSoftInput(v.getContext(), false);
        }
    }

    public void onPause() {
        mSqWebView.onPause();

    }

    public void onResume() {
        mSqWebView.onResume();
    }

    public void reload() {
        mSqWebView.reload();
    }

    public void setSupportZoom(boolean isSupportZoom) {
        mSqWebView.setSupportZoom(isSupportZoom);
    }

    public void clearViewStatus() {
        mSqWebView.clearViewStatus();
    }

    /**
     * The null token removes every pending message and posted runnable, so no timeout or overlay
     * change runs after destroy. SqWebView.destroy only pauses timers. Exceptions are logged
     * rather than thrown.
     */
    public void destroy() {
        try {
            mHandler.removeCallbacksAndMessages(null);
            mSqWebView.destroy();
        } catch (Exception e) {
            Logger2.logThrowable(TAG, e);
        }
    }


    public void showLoadingView() {
        showLoadingView(false);
    }

    /**
     * Posted even with no delay, so the loading view becomes visible on a later turn of the
     * message loop; bringToFront lifts it above the web view and the error view.
     */
    public void showLoadingView(boolean showDelay) {
        Logger2.debug(TAG, " showLoadingView ");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, " mLoadingView = " + (mLoadingView != null));
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.bringToFront();
                }
            }
        }, showDelay ? 200 : 0);
    }

    public void dismissLoadingView() {
        Logger2.debug(TAG, " dismissLoadingView ");
        // Posted, not run inline: a dismiss issued within the 200 ms window of a delayed show runs
        // before that show, and the loading view still appears afterwards.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null && mLoadingView.isShown()) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showNetErrorView() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    mNetworkErrorView.setVisibility(View.VISIBLE);
                    mNetworkErrorView.bringToFront();
                }
            }
        });
    }

    public void dismissNetErrorView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null && mNetworkErrorView.isShown()) {
                    mNetworkErrorView.setVisibility(View.GONE);
                }
            }
        });
    }

    public SqWebView getWebView() {
        return mSqWebView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public View getNetworkErrorView() {
        return mNetworkErrorView;
    }

    public void stopLoading() {
        if (mSqWebView != null) {
            mSqWebView.stopLoading();
        }
    }

    public void setCacheMode(int mode) {
        if (mSqWebView != null) {
            mSqWebView.setCacheMode(mode);
        }
    }

    public boolean getJavaScriptEnabled() {
        if (mSqWebView != null) {
            return mSqWebView.getJavaScriptEnabled();
        }
        return false;
    }

    public void clearHistory() {
        if (mSqWebView != null) {
            mSqWebView.clearHistory();
        }
    }

    public void setTextZoom(int value) {
        if (mSqWebView != null) {
            mSqWebView.setTextZoom(value);
        }
    }

    public void clearCache(boolean value) {
        if (mSqWebView != null) {
            mSqWebView.clearCache(value);
        }
    }

    public boolean canGoBack() {
        if (mSqWebView != null) {
            return mSqWebView.canGoBack();
        }
        return false;
    }

    public boolean goBack() {
        if (mSqWebView != null) {
            return mSqWebView.goBack();
        }
        return false;
    }

    public boolean canGoForward() {
        if (mSqWebView != null) {
            return mSqWebView.canGoForward();
        }
        return false;
    }

    public boolean goForward() {
        if (mSqWebView != null) {
            mSqWebView.goForward();
            return true;
        }
        return false;
    }

    public void setUrl(String url) {
        this.mCurrentUrl = url;
    }

    public String getUrl() {
        return this.mCurrentUrl;
    }

    public void loadUrl(String url) {
        Logger2.debug(TAG, " loadUrl = " + url);
        loadUrl(url, true);
    }

    /**
     * A null or empty URL is ignored. The loading view is shown only when requested and not
     * already visible. This method does not arm the timeout itself.
     */
    public void loadUrl(String url, boolean shouldShowLoading) {
        Logger2.debug(TAG, " mSqWebView = " + (mSqWebView != null));
        if (mSqWebView != null) {
            Logger2.debug(TAG, " mCurrentUrl = " + url);
            if (!TextUtils.isEmpty(url)) {
                // javascript: URLs run script in the current page, so they must not replace the
                // URL used for retry.
                if (!url.startsWith("javascript:")) {
                    this.mCurrentUrl = url;
                }
                mSqWebView.loadUrl(url);
                if (shouldShowLoading && !mLoadingView.isShown()) {
                    Logger2.debug(TAG, " showLoadingView ");
                    showLoadingView();
                }
            }
        }

    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void addJavascriptInterface(Object object, String name) {
        // The object must not be null, because its class name is read for the log before the call
        // is forwarded.
        if (mSqWebView != null) {
            Logger2.debug(TAG, " interfaceName " + name + " obj " + object.getClass().getSimpleName());
            mSqWebView.addJavascriptInterface(object, name);
        }
    }

    public void addWebLoadStateListener(PageLoadListener listener) {
        mSqWebView.addWebLoadStateListener(listener);
    }

    public void setOnFileChooserListener(FileChooserListener listener) {
        mSqWebView.setOnFileChooserListener(listener);
    }

    public void setOnDownloadListener(DownloadListener2 listener) {
        mSqWebView.setOnDownloadListener(listener);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        mSqWebView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    public void setOnLongClickEnable(boolean enable) {
        if (mSqWebView != null) {
            mSqWebView.setOnLongClickEnable(enable);
        }
    }

    public boolean isNetErrorViewShown() {
        if (mNetworkErrorView != null) {
            return mNetworkErrorView.isShown();
        }
        return false;
    }

    public boolean isLoadingViewShown() {
        if (mLoadingView != null) {
            return mLoadingView.isShown();
        }
        return false;
    }

    /**
     * Gives the same answer as isNetErrorViewShown.
     */
    public boolean isNetworkErrorView() {
        if (mNetworkErrorView != null
                && this.mNetworkErrorView.isShown()) {
            return true;
        }
        return false;
    }

    public int getContentHeight() {
        return mSqWebView.getContentHeight();
    }

    public float getScale() {
        return mSqWebView.getScale();
    }

    /**
     * Only the current loading view is changed; a view set later through setLoadingView keeps its
     * own background.
     */
    public void setLoadingTransparentBackgournd() {
        if (mLoadingView != null) {
            mLoadingView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    public void removeJavascriptInterface(String interfaceName) {
        mSqWebView.removeJavascriptInterface(interfaceName);
    }

    public String getUserAgent() {
        return  mSqWebView.getUserAgent();
    }

    /**
     * Uses SqWebView's one-argument setLayerType, which the core handles, whereas setLayerType
     * above forwards the two-argument form.
     */
    public void setWebViewLayoutType(int layerType) {
        mSqWebView.setLayerType(layerType);
    }

}
