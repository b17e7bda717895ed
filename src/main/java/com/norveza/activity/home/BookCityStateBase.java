/*
 * A web-based bookstore screen that hosts a browser state (the inner BookCityBrowserState) and
 * relays pull-to-refresh gestures between the native pull view and the page's JavaScript.
 * onCreateView builds the browser state and its view, calls initView to disable pulling, and then
 * calls loadWeb with the subclass's getUrl. Pull gestures are sent to the page as
 * bookstore.pullMove, pullStart, pullEnd and refreshData calls. The page answers through
 * SqBookCityWebJsApi (allowPullFresh, refreshFinish, loadFinish, loadError), which updates
 * mAllowPullFreshFlag or ends the refresh. A MSG_TIMEOUT message ends a refresh the page never
 * reports back on, and onLoadingFinish cancels that message.
 */
package com.norveza.activity.home;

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
import com.bravadex.android.skin.listener.SkinChangeListener;
import com.bravadex.android.skin.util.SkinUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.activity.MainActivity;
import com.norveza.android.AppConfig;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.state.StateViewUtils;
import com.norveza.android.ui.tabhost.TabInfo;
import com.norveza.android.utils.StringUtils;
import com.norveza.app.BaseState;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.log.util.Logger;
import com.norveza.base.common.utils.CommonUtils;
import com.norveza.base.common.SplashHandler;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.bookstore.home.BookstoreHomeState;
import com.norveza.browser.BrowserState;
import com.norveza.browser.error.WebErrorHelper;
import com.norveza.browser.util.JsCallBuilder;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.browser.jsapi.business.callback.JsLoadingCallback;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.controller.interfaces.web.WebJsObject;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinHelper;
import com.norveza.support.appconfig.AppConfigUtils;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城状态基类
 */
public abstract class BookCityStateBase extends BaseState implements SkinChangeListener, SplashHandler.HandlerCallback {

    /**
     * Created in onCreateView and null before then. The lifecycle methods check it, but helpers
     * such as success, error and retry dereference it directly and so need onCreateView to have
     * run.
     */
    protected BookCityStateBase.BookCityBrowserState mBrowserState;

    protected View mRootView;

    /**
     * Cast from getActivity() in onCreateView; the pull callbacks send JavaScript only when this
     * is non-null.
     */
    protected MainActivity mShelfAndSquareActivity;

    private static final String TAG = StringUtils.formatTag("BookCityStateBase");
    private static final boolean DEBUG = AppConfig.DEBUG;

    public static final String WEBJSMETHOD_REFRESHDATA = "bookstore.refreshData";

    /**
     * Mirrors the last value given to setCanPullRefresh, but only when mBrowserState existed at
     * that time, so it stays false before onCreateView.
     */
    protected volatile boolean mPullEnable;
    /**
     * Pull-refresh permission reported by the page through allowPullFresh. "1" means a pull starts
     * a data refresh; any other non-empty value makes the pull spring back. The default is "1".
     */
    protected String mAllowPullFreshFlag = "1";

    public static final String WEB_GESTURE_BEGIN = "0";
    /**
     * javascript前缀
     */
    private static final String WEBJSMETHOD_PRIFIX = "javascript:";

    public static final String WEBJSMETHOD_REFRESH_START = "bookstore.pullStart";

    /**
     * 下拉刷新结束、或弹回
     */
    public static final String WEBJSMETHOD_REFRESH_END = "bookstore.pullEnd";

    /**
     * 处理滑动事件
     */
    public static final String WEBJSMETHOD_REFRESH_MOVE = "bookstore.pullMove";

    /**
     * Built with this state as its callback; MSG_TIMEOUT messages posted here arrive in
     * handleMessage, which calls onLoadingFinish.
     */
    protected Handler handler = new SplashHandler(this);

    private final static int MSG_TIMEOUT = 0;

    /**
     * Milliseconds that the offline branch of onPullDownToRefresh waits before showing the
     * no-network state and finishing the refresh.
     */
    private final int DELAY_DURATION = 1000;

    /**
     * When true, every onResume asks the page to reload its data through bookstore.refreshData,
     * provided the device is online.
     */
    protected boolean isNeedRefresh = false;

    protected String mFromPage = "";

    protected String BOOK_CITY = "BookCity";
    protected String SEARCH_BOOK = "SearchBook";
    protected String RECOMMEND_TAB = "RecommendTab";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the host activity to be a MainActivity; any other host throws a
        // ClassCastException here.
        mShelfAndSquareActivity = (MainActivity) getActivity();
        mBrowserState = new BookCityStateBase.BookCityBrowserState();
        // The browser state is configured before StateViewUtils creates its view, so the special
        // lifecycle and the missing action bar are already set when the view is built.
        mBrowserState.setLifeCycleSpecial(true);
        mBrowserState.setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        mRootView = StateViewUtils.createViewIfNeed(mBrowserState, null, getActivity());
        mRootView.setContentDescription("BookCityStateBase_BrowserState_transView");
        setContentView(mRootView);
        // initView runs before loadWeb, so pulling is disabled (initView's default) before the
        // first page load starts; a subclass overriding initView can change that.
        initView();
        loadWeb();
        SkinHelper.registerListener(this);
        return mRootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events reach the web page first only when the app config flag "bookstoreKeyDown" is
        // true (default false). If the browser state consumes the key, the superclass never sees
        // it.
        if (AppConfigUtils.getBoolean("bookstoreKeyDown", false)) {
            if (mBrowserState != null) {
                if (mBrowserState.onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, before the browser state is told the page is
        // visible and resumed.
        refreshOnSetChange();
        if (mBrowserState != null) {
            mBrowserState.notifyWebPageState(true);
            mBrowserState.callOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBrowserState != null) {
            mBrowserState.notifyWebPageState(false);
            mBrowserState.callOnPause();
        }
    }

    /**
     * Sends refreshData only when isNeedRefresh is set, the browser state exists and the network
     * is connected. When offline it does nothing and leaves the flag unchanged, so the next resume
     * tries again.
     */
    protected void refreshOnSetChange() {
        if (isNeedRefresh) {
            if (mBrowserState == null) {
                return;
            }
            if (CommonUtils.isNetworkConnected(NorvezaApplication.getContext())) {
                String js = JsCallBuilder.buildCall(WEBJSMETHOD_REFRESHDATA, null);
                mBrowserState.loadUrl(js, false);
            }
        }
    }

    /**
     * scroll to top
     */
    public void scrollToTop() {
        ScrollUtils.scrollToTop(getRootContainer());
    }

    protected View getView() {
        return mRootView;
    }

    protected void initView() {
        // Pulling starts disabled; the page turns it on by calling allowPullFresh with status "1".
        setCanPullRefresh(false);
    }

    private void setNightTheme(boolean night) {
        SkinUtils.setNightMode(mBrowserState.getBrowserView(), true);
    }

    @Override
    public void onThemeUpdate() {

    }

    /**
     * When mBrowserState is null this does nothing, including leaving mPullEnable unchanged.
     */
    protected void setCanPullRefresh(boolean pullRefresh) {
        if (mBrowserState != null) {
            mBrowserState.setPullToRefreshEnable(pullRefresh);
            mPullEnable = pullRefresh;
        }
    }

    public class BookCityBrowserState extends BrowserState implements
            PullToRefreshBase.PullStateListener<SqBrowserView>, NorvezaPullToRefreshWebView.WebRefreshListener {

        /**
         * Registers itself for both pull-state changes (onPull, onPullEnd, onPullToRefresh) and
         * refresh triggers (onPullDownToRefresh), so this one object turns every gesture into page
         * calls.
         */
        public BookCityBrowserState() {
            setOnPullRefreshStateChangedListener(this);
            setOnRefreshListener(this);
        }

        @Override
        public void setPullToRefreshEnable(boolean enable) {
            // Skips a disable request only when the pull view exists and pull refresh is already
            // off. Enable requests, and any request made while there is no pull view, always reach
            // the superclass.
            if (getNorvezaPullToRefreshWebView() != null && !enable
                    && !getNorvezaPullToRefreshWebView().isPullRefreshEnabled()) {
                return;
            }
            super.setPullToRefreshEnable(enable);
        }

        @Override
        public void onPull(float scale) {
            if (DEBUG) {
                Logger.d(TAG, " onPull = " + scale);
            }
            boolean needInvoke = false;
            // Limits JavaScript traffic. A move is forwarded only if the scale changed by at least
            // 0.1 since the last forwarded value, or lies near either end (below 0.01 or above
            // 0.99). For example, with a last value of 0.30, a scale of 0.35 is dropped, 0.41 is
            // sent and becomes the new baseline, and 0.995 is always sent.
            if (Math.abs(mLastMoveScale - scale) >= 0.1f) {
                needInvoke = true;
            }
            if (Math.abs(scale) < 0.01f || Math.abs(scale) > 0.99f) {
                needInvoke = true;
            }
            if (!needInvoke) {
                return;
            }
            // Updated before the call is built, so the baseline moves forward even if building or
            // loading the JavaScript throws.
            mLastMoveScale = scale;
            try {
                String js = JsCallBuilder.buildCall(WEBJSMETHOD_REFRESH_MOVE, String.valueOf(scale));
                if (mBrowserState != null && mShelfAndSquareActivity != null) {
                    if (DEBUG) {
                        Logger.d(TAG, "WEBJSMETHOD_REFRESH_MOVE = " + js);
                    }
                    mBrowserState.loadUrl(js, false);
                    // The subclass hook runs only when the pullMove call was actually sent.
                    refreshViewOnPull(scale);
                }
            } catch (Exception e) {
                Logger.printException(TAG, e);
            }
        }

        @Override
        public void onPullEnd() {
            // Ignores the end of a pull once the host is finishing or destroyed. Otherwise
            // refreshViewOnReset runs even when the pullEnd call is skipped because a field is
            // null.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            try {
                String js = JsCallBuilder.buildCall(WEBJSMETHOD_REFRESH_END, null);
                if (mBrowserState != null && mShelfAndSquareActivity != null) {
                    if (DEBUG) {
                        Logger.d(TAG, "WEBJSMETHOD_REFRESH_END = " + js);
                    }
                    mBrowserState.loadUrl(js, false);
                }
                refreshViewOnReset();
            } catch (Exception e) {
                Logger.printException(TAG, e);
            }
        }

        @Override
        public void onPullToRefresh() {
            if (DEBUG) {
                Logger.d(TAG, " onPullToRefresh ");
            }
            try {
                // Tells the page through bookstore.pullStart that a pull has begun; failures while
                // building or sending the call are only logged.
                String js = JsCallBuilder.buildCall(WEBJSMETHOD_REFRESH_START, null);
                if (mBrowserState != null && mShelfAndSquareActivity != null) {
                    if (DEBUG) {
                        Logger.d(TAG, "WEBJSMETHOD_REFRESH_START = " + js);
                    }
                    mBrowserState.loadUrl(js, false);
                }
            } catch (Exception e) {
                Logger.printException(TAG, e);
            }
        }

        @Override
        public void onReleaseToRefresh() {

        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SqBrowserView> refreshView) {
            if (DEBUG) {
                Logger.d(TAG, "onPullDownToRefresh + " + mAllowPullFreshFlag);
            }
            // Branches on the page-reported flag. With "1" and no network, the header waits
            // DELAY_DURATION (1 s), then shows the no-network state and finishes through
            // onLoadingFinish. With "1" and a network, the page is asked to refresh and a 6 s
            // timeout is armed, which finishes the refresh if refreshFinish never arrives.
            if (TextUtils.equals("1", mAllowPullFreshFlag)) {
                setCanPullRefresh(true);
                if (!CommonUtils.isNetworkConnected(NorvezaApplication.getContext())) {
                    NorvezaApplication.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Connectivity is checked again after the delay, so the toast is
                            // skipped if the network has come back, but the no-network state and
                            // onLoadingFinish still run in both cases.
                            if (!NetworkUtils.isNetworkConnected()) {
                                ToastUtils.showToast(getActivity().getString(R.string.net_error_text));
                            }
                            mBrowserState.setPullRefreshNoNetWork(null);
                            BookCityStateBase.this.onLoadingFinish();
                        }
                    }, DELAY_DURATION);
                } else {
                    refreshViewOnPullDownToRefresh();
                    String js = JsCallBuilder.buildCall(WEBJSMETHOD_REFRESHDATA, null);
                    mBrowserState.loadUrl(js, false);
                    // Removing before sending leaves one pending timeout, so repeated pulls
                    // restart the 6 s window instead of stacking messages.
                    handler.removeMessages(MSG_TIMEOUT);
                    handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 6000);
                    Logger.d(TAG, "handler add timeout");
                }
            } else {
                //指定为不需要刷新，下拉松开后会弹回去
                setCanPullRefresh(false);
                Logger.d(TAG, "handler add timeout setCanPullRefresh");
                // Even when the page disallows refreshing, a 20 s timeout is armed; when it fires,
                // onLoadingFinish completes the pull-down refresh state.
                handler.removeMessages(MSG_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 20000);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SqBrowserView> refreshView) {

        }

        @Override
        public void onPageStarted(View view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (DEBUG) {
                Logger.e(TAG, " page started = " + url);
            }
            // The loading and error views are driven only for loads that the browser view flags
            // through isLoadUrlByMyshelf; other navigations get only the superclass handling.
            if (mBrowserState.getBrowserView().isLoadUrlByMyshelf()) {
                pageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(View view, String url) {
            // If a subclass's onPageFinished hook returns true, it takes over fully: neither the
            // superclass handling nor pageFinished runs. The default returns false.
            if (BookCityStateBase.this.onPageFinished(view, url)) {
                return;
            }
            super.onPageFinished(view, url);
            if (DEBUG) {
                Logger.e(TAG, " page finished = " + url);
            }
            pageFinished(view, url);
        }

        @Override
        public void shouldOverrideUrlLoading(View view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            if (DEBUG) {
                Logger.e(TAG, " override = " + url);
            }
            overrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (DEBUG) {
                Logger.e(TAG, "onReceivedError() called with: " +
                        "view = [" + view + "], " +
                        "errorCode = [" + errorCode + "], " +
                        "description = [" + description + "], " +
                        "failingUrl = [" + failingUrl + "]");
                Logger.e(TAG, " received error = " + failingUrl);
            }

            // After the superclass handling, the error code is turned into a message by
            // WebErrorHelper, and the error view is shown through receivedError.
            receivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public WebJsObject createDefaultJsObject() {

            // Replaces the default JS object with one bound to this book city state, so the page's
            // calls reach retry, error, success and setAllowPullFresh here.
            return createBookCityJsApi();
        }

        public SqWebJsApiBase createBookCityJsApi() {
            final BookCityBrowserState browserState = mBrowserState;
            final BookCityStateBase self = BookCityStateBase.this;
            return new BookCityStateBase.SqBookCityWebJsApi<>(self, browserState);
        }
    }

    /**
     * The JavaScript bridge given to the page. It reaches the state through a WeakReference, and
     * each callback that uses that reference returns quietly once the state has been collected.
     */
    protected final class SqBookCityWebJsApi<T extends BookCityStateBase> extends SqWebJsApiBase {

        private WeakReference<T> mBookCityState = null;

        /**
         * 创建SqBookCityWebJsApi对象。
         *
         * @param bookCityState 书城页面的StateBase对象。
         */
        public SqBookCityWebJsApi(T bookCityState, BrowserState browserState) {
            super(browserState);
            mBookCityState = new WeakReference<>(bookCityState);
        }

        @Override
        public void refresh() {
            if (mBookCityState == null || mBookCityState.get() == null) {
                return;
            }

            ((BookCityStateBase) mBookCityState.get()).retry();
        }

        @Override
        public void loadError() {
            if (mBookCityState == null || mBookCityState.get() == null) {
                return;
            }

            ((BookCityStateBase) mBookCityState.get()).error("");
        }

        @Override
        public void loadFinish() {
            // Once the state is alive, loadFinish hides the error and loading views through
            // success() and then calls getTopImgHeight, which is an empty hook in this class.
            if (mBookCityState == null || mBookCityState.get() == null) {
                return;
            }

            ((BookCityStateBase) mBookCityState.get()).success();

            ((BookCityStateBase) mBookCityState.get()).getTopImgHeight();
        }

        /**
         * Passes cache mode 2 to the state if it is still alive; returns 1 in both cases.
         */
        public int changeCacheMode() {
            if (mBookCityState == null || mBookCityState.get() == null) {
                return 1;
            }

            ((BookCityStateBase) mBookCityState.get()).setCacheMode(2);

            return 1;
        }

        @Override
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int notifyWebHorizontalGuesture(String str) {

            // Ignores its argument and always returns 1.
            return 1;
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void allowPullFresh(String params) {
            // Expects JSON such as {"status":"1"}. An empty argument shows a data-failure toast,
            // and malformed JSON is only printed. A missing or empty status changes nothing. The
            // value is applied only while the state is resumed, so calls from a background page
            // are ignored (logged in debug builds for BookstoreHomeState).
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject json = new JSONObject(params);
                    String allow = json.optString("status");
                    if (mBookCityState != null && mBookCityState.get() != null) {
                        BookCityStateBase base = mBookCityState.get();
                        if (null != base && base.isResumed()) {
                            if (!TextUtils.isEmpty(allow)) {
                                Logger.d("SqWebJsApiBase", "timeout allowPullFresh(allow=1）:" + allow);
                                // Applies the value to the enclosing instance that created this
                                // bridge, which updates mAllowPullFreshFlag and the pull-enable
                                // state.
                                BookCityStateBase.this.setAllowPullFresh(allow);
                            }
                        } else {
                            if (DEBUG) {
                                if (base instanceof BookstoreHomeState) {
                                    Logger.d("SqWebJsApiBase", " ignore allowPullFresh:" + ((BookstoreHomeState) base).getDebugName());
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.webview_data_fail));
            }
        }

        //完成下拉刷新，收回下拉刷新view
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void refreshFinish(String data) {
            Logger.d("SqWebJsApiBase", "--timeout-refreshFinish:");
            // Leaves the handling of data to the shared business helper; when that helper reports
            // finish, onLoadingFinish cancels the timeout and completes the refresh.
            mJsBrowserStateBusiness.handleRefreshFinish(data, new JsLoadingCallback() {
                @Override
                public void onFinish() {
                    BookCityStateBase.this.onLoadingFinish();
                }
            });
        }
    }

    /**
     * 书城获取TopImg的Height
     */
    protected void getTopImgHeight() {
    }

    /**
     * The last pull scale sent to the page; only onPull reads and writes it. It starts at 0, so
     * the first move is forwarded only at scale 0.1 or more, or below 0.01.
     */
    private float mLastMoveScale = 0.0f;

    /**
     * Supplied by subclasses; loadWeb loads nothing when this is null or empty.
     */
    protected abstract String getUrl();

    /**
     * pageStarted
     */
    private void pageStarted(View view, String url, Bitmap favicon) {
        start();
    }

    /**
     * pageFinished
     */
    private void pageFinished(View view, String url) {
        mBrowserState.getBrowserView().pageFinishedWithoutDomainWhiteList(view, url);
    }

    /**
     * Hook for subclasses; returning true makes BookCityBrowserState.onPageFinished skip its own
     * handling.
     */
    protected boolean onPageFinished(View view, String url) {
        return false;
    }

    /**
     * overrideUrlLoading
     */
    private void overrideUrlLoading(View view, String url) {
        mBrowserState.getBrowserView().overrideUrlLoading(view, url);
    }

    /**
     * receivedError
     */
    private void receivedError(View view, int errorCode, String description, String failingUrl) {
        // Clears the browser view's status before the error message is computed and the error view
        // is shown.
        mBrowserState.getBrowserView().clearViewStatus();
        String errorMsg = WebErrorHelper.getErrorMessage(errorCode, failingUrl, NorvezaApplication.getContext());
        error(errorMsg);
    }

    /**
     * 加载WebView
     */
    protected void loadWeb() {
        if (DEBUG) {
            Logger.e(TAG, " loadWeb url " + getUrl());
        }
        String requestUrl = getUrl();
        if (!TextUtils.isEmpty(requestUrl)) {
            if (DEBUG) {
                Logger.e(TAG, " url not empty ");
            }
            mBrowserState.loadUrl(requestUrl, true);
        }
    }

    /**
     * 开始加载WebView
     */
    private void start() {
        // Shows the loading view and hides any earlier error view, so a retried load does not keep
        // showing the old error.
        mBrowserState.getBrowserView().showLoadingView();
        mBrowserState.getBrowserView().dismissNetErrorView();
    }

    /**
     * 成功加载WebView
     */
    protected void success() {
        if (DEBUG) {
            Logger.e(TAG, " success ");
        }
        mBrowserState.getBrowserView().dismissNetErrorView();
        mBrowserState.getBrowserView().dismissLoadingView();
    }

    /**
     * 失败加载WebView
     */
    protected void error(String errorMsg) {
        if (DEBUG) {
            Logger.e(TAG, " error errorMsg " + errorMsg);
        }
        // Hides both the loading view and the WebView itself (GONE), so only the error view is
        // visible; setErrorMsg then chooses its text.
        mBrowserState.getBrowserView().dismissLoadingView();
        mBrowserState.getBrowserView().getWebView().setVisibility(View.GONE);
        mBrowserState.getBrowserView().showNetErrorView();
        setErrorMsg(errorMsg);
    }

    private void setErrorMsg(String errorMsg) {
        try {
            // With JavaScript disabled, the passed message is replaced by a fixed JavaScript-error
            // string. Otherwise an empty message becomes null, and setErrorText is skipped. For
            // example, loadError passes "", so the error view keeps its existing text. Exceptions
            // are only logged.
            if (!mBrowserState.getBrowserView().getJavaScriptEnabled()) {
                errorMsg = getString(R.string.javascript_error_text);
            } else {
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = null;
                }
            }
            mBrowserState.getBrowserView().receivedError();
            if (!TextUtils.isEmpty(errorMsg)) {
                mBrowserState.setErrorText(errorMsg);
            }
        } catch (Exception e) {
            Logger.printException(TAG, e);
        }
    }

    /**
     * 重新加载WebView
     */
    protected void retry() {
        // Hands off to the browser view's retry handling; the page reaches this through the
        // bridge's refresh().
        mBrowserState.getBrowserView().onRetryClicked();
    }

    /**
     * 设置WebView缓存模式
     *
     * @param cacheMode 缓存模式
     */
    protected void setCacheMode(int cacheMode) {
        if (mBrowserState.getBrowserView() != null) {
            mBrowserState.getBrowserView().setCacheMode(cacheMode);
        }
    }

    /**
     * Empty values are ignored, keeping the previous flag. "1" enables pulling; anything else
     * disables it and sends the next pull down the spring-back branch of onPullDownToRefresh.
     */
    private void setAllowPullFresh(String allow) {
        if (!TextUtils.isEmpty(allow)) {
            mAllowPullFreshFlag = allow;
            if (TextUtils.equals("1", mAllowPullFreshFlag)) {
                setCanPullRefresh(true);
            } else {
                setCanPullRefresh(false);
            }
        }
    }

    /**
     * Empty hook that subclasses can override; called only after a throttled pullMove call has
     * been sent.
     */
    public void refreshViewOnPull(float scale) {

    }

    /**
     * Empty hook that subclasses can override; called at the end of every pull, even when pullEnd
     * is not sent.
     */
    public void refreshViewOnReset() {

    }

    /**
     * Empty hook that subclasses can override; called only in the online branch, just before
     * refreshData is sent.
     */
    public void refreshViewOnPullDownToRefresh() {

    }

    public void refreshContent(TabInfo tabInfo) {

    }

    /**
     * Shared end point for every refresh path: the page's refreshFinish, the offline delay, and
     * MSG_TIMEOUT. It cancels any pending timeout, hides the loading view if it is showing, then
     * completes the pull-down refresh on the browser state.
     */
    protected void onLoadingFinish() {
        handler.removeMessages(MSG_TIMEOUT);
        Logger.d(TAG, "onLoadingFinish remove timeout");
        if (mBrowserState.getBrowserView().isLoadingViewShown()) {
            mBrowserState.getBrowserView().dismissLoadingView();
        }
        mBrowserState.onPullDownRefreshComplete();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            Logger.e(TAG, " onDestroy ");
        }
        // The pending timeout is removed before the browser state is destroyed, so handleMessage
        // cannot call onLoadingFinish on a destroyed browser.
        handler.removeMessages(MSG_TIMEOUT);
        if (mBrowserState != null) {
            mBrowserState.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
        // MSG_TIMEOUT is the only message handled; any other message is ignored.
        if (msg.what == MSG_TIMEOUT) {
            Logger.d(TAG, "handler remove timeout");
            onLoadingFinish();
        }
    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);
        if (mBrowserState != null) {
            SqBrowserView bookCityBrowserView = null;
            bookCityBrowserView = mBrowserState.getBrowserView();
            // Activity results are passed to the WebView only when both the browser view and its
            // WebView exist.
            if (bookCityBrowserView != null && bookCityBrowserView.getWebView() != null) {
                bookCityBrowserView.getWebView().onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
