/*
 * Hosts a web page as a tab through an embedded WebBrowserState: it loads the subclass URL when
 * the view is created and turns pull-to-refresh gestures into calls to page JavaScript functions
 * (bookstore.pullMove, pullStart, pullEnd, refreshData). The page answers through StateJsApi: it
 * reports load success or failure, turns pulling on or off with a status string, and signals when
 * a refresh is done. Message 0 on the SafeHandler is a refresh timeout. It is posted when a pull
 * refresh begins and removed in onLoadingFinished, so the refresh header is reset either by the
 * page's refreshFinish or by the timeout. Subclasses supply getUrl and may override the empty
 * hooks.
 */
package com.norveza.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.bravadex.android.scroll.ScrollUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.state.State2;
import com.norveza.android.ui.tabhost.TabInfo2;
import com.norveza.app.AbsBaseTabState;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookstore.home.HomeBookStoreState;
import com.norveza.browser.BrowserState;
import com.norveza.browser.util.BrowserUtils;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.browser.jsapi.business.JsBrowserStateBusiness;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.browser.webutil.BookstoreJsUtil;
import com.norveza.controller.api.web.JsBridgeHandler;
import com.norveza.controller.main.R;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BookCityWebFragment extends AbsBaseTabState implements ISkinView, SafeHandler.MessageListener {
    private static final String TAG = CommonUtils.addSqPrefix("BookCityStateBase");
    private static final boolean DEBUG = com.norveza.support.global.app.AppConfig.DEBUG;
    protected MainActivity activity;
    protected WebBrowserState browserState;
    protected View mRootView;
    /**
     * Last status the page sent through allowPullFresh; onPullDownToRefresh starts a data refresh
     * only while this equals "1".
     */
    protected String pullStatus = "1";//"1" 表示允许下拉刷新
    /**
     * SafeHandler routes messages back to handleMessage on this fragment; what 0 is the only
     * message used, and it is the refresh timeout.
     */
    protected Handler handler = new SafeHandler(this);
    /**
     * Wait, in milliseconds, before a pull made without network is ended, so the header is visible
     * for a moment before it resets.
     */
    private final int DELAY_DURATION = 1 * 1000;
    /**
     * When true, each onResume asks the page to reload its data, but only if a network is
     * connected.
     */
    protected boolean needRefresh = false;

    protected String tabName = "";
    protected String bookCityTabName = "BookCity";
    protected String searchTabName = "SearchBook";
    protected String recommendTabName = "RecommendTab";

    /**
     * Last pull fraction sent to the page; onPulling uses it to drop small changes.
     */
    private float mLastMoveScale = 0;
    /**
     * Mirrors the last value given to setPullRefreshEnabled, but only when browserState existed at
     * the time of the call.
     */
    protected volatile boolean pullRefreshEnabled = false;

    /**
     * Start page for the tab; a null or empty result means loadStartUrl loads nothing.
     */
    protected abstract String getUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host activity is MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        browserState = new WebBrowserState();
        browserState.setLifeCycleSpecial(true);
        browserState.setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        // The browser state must be configured before its view is built, and initView and
        // loadStartUrl below need both the state and its view to exist.
        mRootView = State2.createViewIfNeed(browserState, null, getActivity());
        mRootView.setContentDescription("BookCityStateBase_BrowserState_transView");
        setContentView(mRootView);
        // Pulling starts disabled; the page can enable it later through allowPullFresh.
        initView();
        loadStartUrl();
        // Paired with the unregisterObserver call in onDestroy.
        SkinChangeUtil.registerSkinListener(this);
        return mRootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The browser sees key events only when the "bookstoreKeyDown" config flag is on (default
        // false) and it reports them consumed; otherwise the superclass handles them.
        if (AppConfig.getBoolean("bookstoreKeyDown", false) && browserState != null && browserState.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the page is told it is visible again, so the refreshData call is queued
        // first.
        refreshWhenResumed();
        if (browserState != null){
            // Tells the web page about visibility; onPause sends false.
            browserState.notifyWebPageState(true);
            browserState.callOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (browserState != null){
            browserState.notifyWebPageState(false);
            browserState.callOnPause();
        }
    }

    protected void refreshWhenResumed() {
        if (needRefresh && browserState != null && NetworkUtils.isNetworkConnected()) {
            // Runs the page function bookstore.refreshData with no argument instead of reloading
            // the whole URL.
            browserState.loadUrl(BookstoreJsUtil.getJavascriptMethodUrl("bookstore.refreshData", null), false);
        }
    }

    public void scrollToTop() {
        ScrollUtils.scrollToTop(getRootContainer());
    }

    protected void initView() {
        setPullRefreshEnabled(false);
    }

    /**
     * With no browserState this does nothing, and pullRefreshEnabled keeps its old value.
     */
    protected void setPullRefreshEnabled(boolean canPull) {
        if (browserState != null) {
            browserState.setPullToRefreshEnable(canPull);
            pullRefreshEnabled = canPull;
        }
    }


    /**
     * The page, URL and favicon are not used; it only shows the loading view and hides any net
     * error view.
     */
    private void pageStarted(View webView, String url, Bitmap favicon) {
        start();
    }

    private void pageFinished(View webView, String url) {
        browserState.getBrowserView().pageFinishedWithoutDomainWhiteList(webView, url);
    }

    /**
     * Hook: returning true makes onPageFinished skip both the superclass and the page-finished
     * handling.
     */
    protected boolean shouldSkipPageFinished(View webView, String url) {
        return false;
    }


    private void overrideUrlLoading(View view, String url) {
        browserState.getBrowserView().overrideUrlLoading(view, url);
    }


    /**
     * The description is ignored; the message shown is built only from the error code and the
     * failing URL.
     */
    private void showReceivedError(View view, int errorCode, String description,
                                   String failingUrl) {
        browserState.getBrowserView().clearViewStatus();
        error(BrowserUtils.getReceivedErrorMessage(errorCode, failingUrl, NorvezaApplication.getContext()));
    }

    protected void loadStartUrl() {
        if (DEBUG) {
            AppLog.e(TAG, " loadWeb url " + getUrl());
        }
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (DEBUG) {
                AppLog.e(TAG, " url not empty ");
            }
            browserState.loadUrl(url, true);
        }
    }


    private void start() {
        browserState.getBrowserView().showLoadingView();
        browserState.getBrowserView().dismissNetErrorView();
    }

    protected void success() {
        if (DEBUG) {
            AppLog.e(TAG, " success ");
        }
        browserState.getBrowserView().dismissNetErrorView();
        browserState.getBrowserView().dismissLoadingView();
    }

    /**
     * Hides the web view itself and shows the net error view; retryLoad is the way back.
     */
    protected void error(String errorMsg) {
        if (DEBUG) {
            AppLog.e(TAG, " error errorMsg " + errorMsg);
        }
        browserState.getBrowserView().dismissLoadingView();
        browserState.getBrowserView().getWebView().setVisibility(View.GONE);
        browserState.getBrowserView().showNetErrorView();
        setErrorMsg(errorMsg);
    }


    private void setErrorMsg(String errorMsg) {
        try {
            // If JavaScript is off, any message is replaced by the JavaScript error text; an empty
            // message becomes null. For example, loadError passes "", which only triggers
            // receivedError and leaves the error text unchanged.
            if (!browserState.getBrowserView().getJavaScriptEnabled()) {
                errorMsg = getString(R.string.javascript_error_text);
            } else if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = null;
            }
            browserState.getBrowserView().receivedError();
            if (!TextUtils.isEmpty(errorMsg)) {
                browserState.setErrorText(errorMsg);
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    protected void retryLoad() {
        browserState.getBrowserView().onRetryClicked();
    }

    /**
     * Registers itself in the constructor as both the pull-state listener and the refresh
     * listener, so every gesture callback below arrives on this one object.
     */
    public class WebBrowserState extends BrowserState implements PullToRefreshBase.RefreshListener<SqBrowserView>, NorvezaPullToRefreshWebView.OnPullRefreshStateChangedListener {

        public WebBrowserState() {
            super();
            setOnPullRefreshStateChangedListener(this);
            setOnRefreshListener(this);
        }

        @Override
        public void setPullToRefreshEnable(boolean pullToRefreshEnable) {
            NorvezaPullToRefreshWebView norvezaPullToRefreshWebView = getNorvezaPullToRefreshWebView();
            boolean needPullRest = norvezaPullToRefreshWebView != null;
            // A request to disable while the header is still pulled out (not reset) is silently
            // dropped; enabling always goes through.
            if (!pullToRefreshEnable && needPullRest && !norvezaPullToRefreshWebView.isHeaderReset()) {
                return;
            }
            super.setPullToRefreshEnable(pullToRefreshEnable);
        }


        @Override
        public void onPulling(float pull) {
            if (DEBUG) {
                AppLog.debug(TAG, " onPull = " + pull);
            }
            // Forwards a pull only if it moved at least 0.1 since the last one sent, or if it is
            // near 0 or 1. For example, last 0.30 and now 0.35 is dropped, while 0.995 is always
            // sent.
            boolean deltaChanged = Math.abs(mLastMoveScale - pull) >= 0.1f;
            boolean meetCriteria = Math.abs(pull) < 0.01f || Math.abs(pull) > 0.99f;
            if (!deltaChanged && !meetCriteria) {
                return;
            }
            // Updated before the null checks, so the throttle moves on even when nothing is sent.
            mLastMoveScale = pull;
            try {
                String url = BookstoreJsUtil.getJavascriptMethodUrl("bookstore.pullMove", String.valueOf(pull));
                if (browserState != null && activity != null) {
                    if (DEBUG) {
                        AppLog.debug(TAG, "WEBJSMETHOD_REFRESH_MOVE = " + url);
                    }
                    browserState.loadUrl(url, false);
                    onPullMoved(pull);
                }
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
            }
        }

        @Override
        public void onReset() {
            // Skips all work once the activity is going away, because the page and views may
            // already be torn down.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            try {
                String url = BookstoreJsUtil.getJavascriptMethodUrl("bookstore.pullEnd", null);
                if (browserState != null && activity != null) {
                    if (DEBUG) {
                        AppLog.debug(TAG, "WEBJSMETHOD_REFRESH_END = " + url);
                    }
                    browserState.loadUrl(url, false);
                }
                // Called even when browserState or activity is null, so the subclass hook always
                // sees the end of a pull.
                onPullEnded();
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
            }
        }

        @Override
        public void onRefreshing() {
            if (DEBUG) {
                AppLog.debug(TAG, " onPullToRefresh ");
            }
            try {
                String url = BookstoreJsUtil.getJavascriptMethodUrl("bookstore.pullStart", null);
                if (browserState != null && activity != null) {
                    if (DEBUG) {
                        AppLog.debug(TAG, "WEBJSMETHOD_REFRESH_START = " + url);
                    }
                    browserState.loadUrl(url, false);
                }
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
            }
        }

        @Override
        public void onRefreshComplete() {

        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SqBrowserView> pullToRefreshBase) {
            if (DEBUG) {
                AppLog.debug(TAG, "onPullDownToRefresh + " + pullStatus);
            }
            if (TextUtils.equals("1", pullStatus)) {
                setPullRefreshEnabled(true);

                if (!NetworkUtils.isNetworkConnected()) {
                    TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!NetworkUtils.isNetworkConnected()) {
                                ToastHelper.showShortToast(getActivity().getString(R.string.net_error_text));
                            }
                            browserState.setPullRefreshNoNetWork(null);
                            onLoadingFinished();
                        }
                    }, DELAY_DURATION);
                } else {
                    onRefreshStarted();
                    browserState.loadUrl(BookstoreJsUtil.getJavascriptMethodUrl("bookstore.refreshData", null), false);
                    // Clearing first keeps repeated pulls from stacking timeouts; only the newest
                    // one can fire.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 6000L);
                    AppLog.debug(TAG, "handler" + " add timeout");
                }

            } else {
                setPullRefreshEnabled(false);
                AppLog.debug(TAG, "handler" + " add timeout" + " setCanPullRefresh");
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 20000L);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SqBrowserView> pullToRefreshBase) {

        }

        @Override
        public void onPageStarted(View webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if (DEBUG) {
                AppLog.e(TAG, " page started = " + url);
            }
            // The loading view is shown only for loads the browser view flags through
            // isLoadUrlByMyshelf.
            if (browserState.getBrowserView().isLoadUrlByMyshelf()) {
                pageStarted(webView, url, favicon);
            }
        }

        @Override
        public void onPageFinished(View webView, String url) {
            if (shouldSkipPageFinished(webView, url)) {
                return;
            }
            super.onPageFinished(webView, url);
            if (DEBUG) {
                AppLog.e(TAG, " page finished = " + url);
            }
            pageFinished(webView, url);
        }

        @Override
        public void shouldOverrideUrlLoading(View view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            if (DEBUG) {
                AppLog.e(TAG, " override = " + url);
            }
            overrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (DEBUG) {
                AppLog.e(TAG, "onReceivedError() called with: view = [" + view + "], errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
                AppLog.e(TAG, " received error = " + failingUrl);
            }
            showReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * The page's default JS bridge object is this StateJsApi, bound to the outer fragment and
         * this browser state.
         */
        public SqWebJsApiBase createJsApi() {
            return new StateJsApi<>(BookCityWebFragment.this, browserState);
        }

        @Override
        public JsBridgeHandler createDefaultJsObject() {
            return createJsApi();
        }
    }


    /**
     * Holds the fragment only weakly, so the JS bridge does not keep it alive; each callback
     * checks that it is still there.
     */
    protected final class StateJsApi<T extends BookCityWebFragment> extends SqWebJsApiBase {

        private WeakReference<T> outerRef = null;

        public StateJsApi(T outerObject, BrowserState browserState) {
            super(browserState);
            outerRef = new WeakReference<T>(outerObject);
        }

        @Override
        public void refresh() {
            if (outerRef != null && outerRef.get() != null) {
                outerRef.get().retryLoad();
            }
        }

        @Override
        public void loadError() {
            // Passes an empty message, so setErrorMsg keeps the current error text unless
            // JavaScript is disabled.
            if (outerRef != null && outerRef.get() != null) {
                outerRef.get().error("");
            }
        }

        @Override
        public void loadFinish() {
            if (outerRef != null && outerRef.get() != null) {
                // Hides the loading and error views, then runs the subclass success hook.
                outerRef.get().success();
                outerRef.get().onLoadSucceeded();
            }
        }

        /**
         * 用于处理是否允许被下拉
         *
         * @param paramString json data
         */
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void allowPullFresh(String paramString) {
            // Expects JSON such as {"status":"0"}. An empty argument shows a failure toast,
            // malformed JSON only prints a stack trace, and calls made while the fragment is not
            // resumed are ignored.
            if (!TextUtils.isEmpty(paramString)) {
                try {
                    final String status = new JSONObject(paramString).optString("status");
                    if (outerRef != null && outerRef.get() != null) {
                        final T fragment = outerRef.get();
                        if (fragment != null && fragment.isResumed()) {
                            if (!TextUtils.isEmpty(status)) {
                                AppLog.debug("SqWebJsApiBase", "timeout " + "allowPullFresh(allow=1）:" + status);
                                // WebView JavaScript interface methods run off the main thread, so
                                // the status change is posted to the main handler before it
                                // touches views.
                                TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePullStatus(status);
                                    }
                                });
                            }
                        } else if (DEBUG && fragment instanceof HomeBookStoreState) {
                            AppLog.debug("SqWebJsApiBase", " ignore allowPullFresh:" + ((HomeBookStoreState) fragment).getTabName());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastHelper.showShortToast(NorvezaApplication.getContext().getString(R.string.webview_data_fail));
            }
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void refreshFinish(String cityId) {
            AppLog.debug("SqWebJsApiBase", "--timeout" + "-refreshFinish:");
            // The cityId is passed on unchanged; when the business object reports completion,
            // onLoadingFinished cancels the timeout and resets the header.
            mJsBrowserStateBusiness.refreshFinish(cityId, new JsBrowserStateBusiness.RefreshFinishListener() {
                @Override
                public void refreshFinish() {
                    onLoadingFinished();
                }
            });
        }

        @Override
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int notifyWebHorizontalGuesture(String dataStr) {
            // Ignores the data and always returns 1.
            return 1;
        }

    }

    /**
     * An empty status changes nothing; "1" enables pulling and any other value disables it, and it
     * is kept in pullStatus for the next pull.
     */
    private void updatePullStatus(String status) {
        if (!TextUtils.isEmpty(status)) {
            pullStatus = status;
            if (TextUtils.equals("1", status))
            {
                setPullRefreshEnabled(true);
            } else {
                setPullRefreshEnabled(false);
            }
        }
    }

    public void onPullMoved(float pull) {

    }

    public void onPullEnded() {
    }

    public void onRefreshStarted() {

    }


    /**
     * 加载成功
     */
    protected void onLoadSucceeded() {

    }

    /**
     * Reached from refreshFinish, from the timeout message, and from the offline branch; any of
     * these resets the header and cancels a pending timeout.
     */
    protected void onLoadingFinished() {
        handler.removeMessages(0);
        AppLog.debug(TAG, "onLoadingFinish" + " remove timeout");
        if (browserState.getBrowserView().isLoadingViewShown()) {
            browserState.getBrowserView().dismissLoadingView();
        }
        browserState.onPullDownRefreshComplete();
    }


    @Override
    public void onDestroy() {
        if (DEBUG) {
            AppLog.e(TAG, " onDestroy ");
        }
        // Removes a pending timeout first, so handleMessage cannot run onLoadingFinished against a
        // destroyed browser.
        handler.removeMessages(0);
        SkinThemeManager.getInstance().unregisterObserver(this);
        if (browserState != null) {
            browserState.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the timeout message is handled; any other what value is ignored.
        if (msg.what == 0) {
            AppLog.debug(TAG, "handler" + " remove timeout");
            onLoadingFinished();
        }
    }

    @Override
    public void onThemeUpdate() {

    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the web view, but only when both the browser view and its
        // web view exist.
        super.onStateResult(requestCode, resultCode, data);
        if (null != browserState) {
            SqBrowserView mBrowserView = browserState.getBrowserView();
            if (null != mBrowserView && null != mBrowserView.getWebView()) {
                mBrowserView.getWebView().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onTabChanged(TabInfo2 mCurentTab) {

    }


}
