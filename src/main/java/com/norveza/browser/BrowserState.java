/*
 * Hosts one web page inside a pull-to-refresh browser view: createView builds the layout, then
 * init wires the views, settings and default JavaScript bridge. Most events from the browser view
 * arrive at this class's own BrowserViewCallback methods. Each handles them locally, such as error
 * and loading overlays, the close button and action-bar scrolling, and then forwards them to an
 * optional delegate held in mBrowserInterface. Back handling, action-bar menus, sharing, downloads
 * and login results are driven through the same delegate, the WebViewHost service and fields like
 * mCurrentUrl and mPullToRefreshEnable. init reads the delegate and the bridge flag only once, so
 * setBrowserInterface and setAllowDefaultJsBridge must be called before createView to shape the
 * bridge and long-click setting.
 */
package com.norveza.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.BaseActionBarPage;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.touch.TouchInterceptable;
import com.norveza.android.ui.touch.TouchInterceptor;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.android.ui.pullrefresh.WebViewScrollListener;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.model.WebRequest;
import com.norveza.browser.model.WebResponse;
import com.norveza.browser.listener.ScrollListener;
import com.norveza.browser.util.BrowserUtils;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.browser.view.SqWebView;
import com.norveza.browser.webutil.BookstoreJsUtil;
import com.norveza.browser.webutil.BrowserCacheUtils;
import com.norveza.browser.webutil.UrlUtils;
import com.norveza.controller.account.IntentRouter;
import com.norveza.controller.account.DevelopService;
import com.norveza.controller.account.RequestValidator;
import com.norveza.controller.api.share.ShareCallback;
import com.norveza.controller.api.share.ShareHandler;
import com.norveza.controller.api.share.ShareParams;
import com.norveza.controller.api.web.JsBridgeHandler;
import com.norveza.controller.api.web.MenuController;
import com.norveza.controller.api.web.WebLifecycle;
import com.norveza.controller.api.web.WebViewHost;
import com.norveza.controller.api.web.WebViewPlugin;
import com.norveza.controller.web.R;
import com.norveza.security.Md5Util;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page is itself the BrowserViewCallback it registers on the browser view, and it also
 * receives error-log uploads from its own NetworkErrorView.
 */
public class BrowserState extends BaseActionBarPage implements
        NetworkErrorView.ErrorLogUploadListener, BrowserViewCallback {
    /**
     * Gates debug-only logs and toasts, such as the invalid-URL and SSL error toasts.
     */
    private static final boolean DEBUG = BrowserConfig.DEBUG;

    /**
     * Does nothing, while callOnResume re-attaches the touch interceptor.
     */
    public void callOnPause() {
    }

    /**
     * 菜单
     */
    public static final int MENU_ID_BOOKSHELF = 800;// 书架
    /**
     * These ids are matched by addActionbarMenu (intent flags "1" to "5") and by
     * onOptionsMenuItemSelected; the share id 804 is added only by controlShareMenu.
     */
    public static final int MENU_ID_BOOKCITY = 801;// 首页
    public static final int MENU_ID_SEARCH = 802;// 搜索
    public static final int MENU_ID_WRITE = 803;// 我要写
    public static final int MENU_ID_SHARE = 804;// 分享
    public static final int MENU_ID_COLLECTION = 805;// 收藏

    /**
     * Milliseconds completePullRefresh waits before collapsing the refresh header, so a success or
     * failure hint stays readable for one second.
     */
    private static final int DELAY_DURATION = 1000;

    /** BrowserConfig，所有涉及到BrowserConfig的地方，请加上注释 */
    private static final String TAG = "BrowserConfig";

    /**
     * When false, onOptionsMenuItemSelected still calls super but skips every browser-specific
     * action, including the host jump URL and the switch on menu ids.
     */
    private boolean isBrowserOptionsClickerEnabled = true;

    /**
     * Read only once, in init; changing it after createView neither adds nor removes the default
     * bridge.
     */
    private boolean mIsAllowDefaultJsBridge = true;

    /**
     * Bridge registered by addDefaultJavascriptInterface; onDestroy uses its interface name to
     * unregister it and then releases it. Stays null when the default bridge is disabled or none
     * could be created.
     */
    private JsBridgeHandler mBrowserWebJsApi;

    /**
     * true : 生命周期触发不会向WebApp js发送生命周期事件
     */
    private boolean mLifeCycleSpecial = false;

    /**
     * Refreshable view taken from mPullToRefreshWebView in initView; null before createView, which
     * is why several methods check it.
     */
    protected SqBrowserView mBrowserView;

    protected NorvezaPullToRefreshWebView mPullToRefreshWebView;

    /**
     * Wraps the browser view and this page; it sees page appear and disappear events and gets the
     * first chance at back presses.
     */
    private WebBrowserContainerView mWebBrowserContainerView;

    private NetworkErrorView mNetworkErrorView;

    private FrameLayout mHeaderViewContainer;
    private FrameLayout mFooterViewContainer;
    private View mFooterViewTopLine;
    /**
     * When false, neither back handling nor the close button steps back through web history.
     */
    private boolean mGoBackEnable = true;
    /**
     * Set when onKeyDown consumed the back key, so the matching onKeyUp also consumes it without
     * going back a second time.
     */
    private boolean mBackKeyDownHandled = false;
    /**
     * Together with WebViewHost.isExternalUrl, decides whether doDownload acts at all.
     */
    private boolean mDownloadable = false;

    /**
     * URL after WebViewHost.resolveUrl; reloaded after a successful login result and checked by
     * canGoBack against configured URLs.
     */
    private String mCurrentUrl;

    /**
     * URL exactly as passed to loadUrl, before resolution.
     */
    private String mOriginUrl;

    /**
     * Last parameters from controlShareMenu; doShare reads and rewrites its shareContent.
     */
    private ShareParams mShareData;
    private MenuItem mShareMenuItem;
    private String mNetPageName;
    private Object mPageCallback;
    /**
     * Current pull-to-refresh setting; also the value restored when touch interception ends.
     */
    private boolean mPullToRefreshEnable = false;
    /**
     * 上次回调下拉状态时的下拉比例
     */
    private float mLastMoveScale = 0f;
    /**
     * Optional delegate; every use is null-checked, and the page works with no delegate set.
     */
    private BrowserViewCallback mBrowserInterface;
    private PullToRefreshBase.RefreshListener<SqBrowserView> mOnRefreshListener;
    private NorvezaPullToRefreshWebView.OnPullRefreshStateChangedListener mOnPullRefreshStateChanged;
    /**
     * Created lazily the first time a JsBridgeHandler is registered and then shared by every
     * bridge object added later.
     */
    private WebViewPlugin mJSManager;
    private WebLifecycle mEventService;
    private MenuController mMenuService;
    /**
     * for net hit
     */
    private HashMap<String, String> mNetUtData = new HashMap<>();
    /**
     * Super fans the event out to ScrollListeners added through addScrollChangedListener;
     * onWebScrollChanged then feeds the action bar and the delegate.
     */
    private final ScrollChangedDispatcher mBrowserScrollListener = new ScrollChangedDispatcher() {
        @Override
        public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
            super.onScrollChanged(view, l, t, oldl, oldt);
            onWebScrollChanged(view, l, t);
        }
    };

    /**
     * Read only by onCallAppChangeTitleBackground, to add a cover color when a scroll background
     * opens.
     */
    @Deprecated
    private boolean mIsAddMaskOnOpenScrollBackground = false;

    /**
     * Ancestor that routes touches to touchInterceptImpl; found by initTouchInterceptView and null
     * until that walk succeeds.
     */
    private TouchInterceptable touchInterceptView;
    /**
     * Single interceptor for this page: it gets the scroll offset from the pull-to-refresh view
     * and the area from setInterceptRect, and its callback toggles pulling.
     */
    private TouchInterceptor touchInterceptImpl = new TouchInterceptor();

    /**
     * init runs after super has built the content through onCreateView, because initView looks
     * views up by id and would find nothing earlier.
     */
    @Override
    protected View createView(ViewGroup parent, Bundle savedInstanceState) {
        View view = super.createView(parent, savedInstanceState);
        init();
        return view;
    }

    /**
     * Inflates act_browser without attaching it and sets it as the page content; the ids used in
     * initView come from this layout.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.act_browser, parent, false);
        setContentView(contentView);
        return contentView;
    }

    /**
     * The lifecycle service is fetched only if none is set yet, while the menu controller is
     * fetched again on every onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Bundle extras) {
        super.onCreate(savedInstanceState, extras);
        if (mEventService == null) {
            mEventService = ServiceManager.getService(WebViewHost.class).getLifecycle();
        }
        if (mEventService != null) {
            mEventService.onCreate(this);
        }

        mMenuService = ServiceManager.getService(WebViewHost.class).getMenuController();
    }

    /**
     * Shows the container, refreshes action-bar alpha for the current scroll, tells the page it is
     * visible unless mLifeCycleSpecial is set, and re-attaches the touch interceptor.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mWebBrowserContainerView != null){
            mWebBrowserContainerView.pageAppear();
        }
        if (getBdActionBar() != null) {
            getBdActionBar().getAlphaScrollHandler().refreshView();
        }
        if (!mLifeCycleSpecial) {
            notifyWebPageState(true);
        }
        resetTouchIntercept();
    }

    /**
     * Lets an outer host restore this page's touch interceptor without a full onResume.
     */
    public void callOnResume() {
        resetTouchIntercept();
    }

    /**
     * Mirrors onResume: the container disappears and, unless mLifeCycleSpecial is set, the page
     * gets a hidden event.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mWebBrowserContainerView != null){
            mWebBrowserContainerView.pageDisappear();
        }

        if (!mLifeCycleSpecial) {
            notifyWebPageState(false);
        }
    }

    // 通知网页显示状态
    public void notifyWebPageState(boolean visible) {
        if (mBrowserView != null) {
            loadJavascriptUrl("webviewVisibleChange", visible ? "show" : "hidden");// 显示
        }
    }

    /**
     * 支持WebView -- 添加的。需要在onDestroy中， 将WebView destory。
     */
    @Override
    public void onDestroy() {
        // Unregisters the bridge before destroying the view; with no bridge the name removed is
        // the empty string. Plugin, bridge and lifecycle service are released after the view.
        super.onDestroy();
        if ((mBrowserView != null)) {
            String interfaceName = "";
            if (mBrowserWebJsApi != null){
                interfaceName = mBrowserWebJsApi.getInterfaceName();

            }
            mBrowserView.removeJavascriptInterface(interfaceName);
            mBrowserView.destroy();
        }

        if (mJSManager != null) {
            mJSManager.onDestroy();
        }
        if (mBrowserWebJsApi != null)
            mBrowserWebJsApi.release();
        if (mEventService != null){
            mEventService.onDestroy();
        }
    }

    /**
     * Requests 100 and 101 reload mCurrentUrl only on RESULT_OK; other request codes and results
     * are ignored here, unlike activityResultFromLogin, which also handles failure.
     */
    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    loadUrl(mCurrentUrl);
                }
                break;

        }
    }

    @Override
    public void uploadErrorLog(String errMessage) {
        ExceptionReporter.reportNetworkError(errMessage);
    }

    /**
     * initView must run first, since every later step dereferences mBrowserView or
     * mPullToRefreshWebView. setPullToRefreshEnable then applies the stored flag, false unless
     * changed, because earlier calls to it did nothing while the view was null.
     */
    private void init() {
        initView();
        setWebViewSettings();
        if (mIsAllowDefaultJsBridge) {
            addDefaultJavascriptInterface();
        }
        setPullToRefreshEnable(mPullToRefreshEnable);
        // Hands the finished browser view, with its bridges already registered, to the develop
        // service.
        ServiceManager.getService(DevelopService.class).injectBetaQuery(getBrowserView());
    }

    /**
     * Takes effect only if called before createView, since init reads the flag once.
     */
    public void setAllowDefaultJsBridge(boolean b) {
        mIsAllowDefaultJsBridge = b;
    }

    /**
     * Must be set before createView to take part in createDefaultJsObject and canLongClick; later
     * calls only affect forwarded events.
     */
    void setBrowserInterface(BrowserViewCallback browserInterface) {
        this.mBrowserInterface = browserInterface;
    }

    /**
     * True stops onResume and onPause from sending visibility events to the page;
     * notifyWebPageState can still be called directly.
     */
    public void setLifeCycleSpecial(boolean lifeCycleSpecial) {
        this.mLifeCycleSpecial = lifeCycleSpecial;
    }

    /**
     * The retry listener below calls the browser view and the delegate directly, not this class's
     * onRetryClicked, so retrying from the error view keeps history and cache.
     */
    private void initView() {
        mFooterViewTopLine = findViewById(R.id.browser_bottom_view_top_shadow);

        mPullToRefreshWebView = (NorvezaPullToRefreshWebView) findViewById(R.id.browser_browserview);

        // The browser view is the refreshable child of the pull-to-refresh view, so both fields
        // always point at the same widget tree.
        mBrowserView = (SqBrowserView) mPullToRefreshWebView.getRefreshableView();
        mWebBrowserContainerView = new WebBrowserContainerView(mBrowserView, this);

        mHeaderViewContainer = (FrameLayout) findViewById(R.id.browser_top_view_container);
        mFooterViewContainer = (FrameLayout) findViewById(R.id.browser_bottom_view_container);
        mNetworkErrorView = new NetworkErrorView(getContext());
        mNetworkErrorView.setCheckNetworkVisible(true);
        mNetworkErrorView.setOnErrorLogUploadListener(this);
        mNetworkErrorView.setNetcheckErrorCallback(new NetworkCheckErrorStatisticCallback());
        mNetworkErrorView.setRetryClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mBrowserView.onRetryClicked();
                if (mBrowserInterface != null)
                    mBrowserInterface.onRetryClicked();
            }
        });

        // Needs mBrowserView, so it runs only after the cast above.
        cancelOverScrollMode();

        LoadingView loadingView = new LoadingView(getContext());

        // Loading and error overlays are owned by the browser view; showLoadingView and
        // showNetErrorView simply ask it to show them.
        mBrowserView.setLoadingView(loadingView);
        mBrowserView.setNetworkErrorView(mNetworkErrorView);

        // 设置webview的相关事件
        mBrowserView.addWebLoadStateListener(this);
        // Registering this page for load state, downloads, file choosing and scrolling is what
        // routes web events into the callback methods below.
        mBrowserView.setOnDownloadListener(this);
        mBrowserView.setOnFileChooserListener(this);
        mBrowserView.setWebScrollChangedListener(mBrowserScrollListener);

        // Pull-down goes through onPullToRefresh to the delegate and external listener; pull-up
        // events are ignored.
        mPullToRefreshWebView
                .setOnRefreshListener(new PullToRefreshBase.RefreshListener<SqBrowserView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<SqBrowserView> refreshView) {
                        BrowserState.this.onPullToRefresh(refreshView);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<SqBrowserView> refreshView) {

                    }
                });
        mPullToRefreshWebView
                .setOnPullRefreshStateChangedListener(new NorvezaPullToRefreshWebView.OnPullRefreshStateChangedListener() {
                    @Override
                    public void onPulling(float scale) {
                        // Throttles pull updates: with mLastMoveScale 0.30, a scale of 0.35
                        // (difference 0.05) is dropped, while 0.41 (difference 0.11) is forwarded
                        // and stored. Values below 0.01 or above 0.99 always pass, so the listener
                        // sees both ends.
                        if (mPullToRefreshEnable && mOnPullRefreshStateChanged != null) {
                            boolean needSet = false;
                            if (Math.abs(mLastMoveScale - scale) >= 0.1f
                                    || (Math.abs(scale) < 0.01f)
                                    || (Math.abs(scale) > 0.99f)) {
                                needSet = true;
                            }
                            if (!needSet) {
                                return;
                            }
                            mLastMoveScale = scale;
                            mOnPullRefreshStateChanged.onPulling(scale);
                        }
                    }

                    @Override
                    public void onReset() {
                        // Reset is forwarded even when pull-to-refresh is disabled, unlike the
                        // other three states.
                        AppLog.d(TAG, "here.timeout...mPullToRefreshEnable status："
                                + mPullToRefreshEnable + "  mOnPullRefreshStateChanged:"
                                + (mOnPullRefreshStateChanged != null));
                        if (mOnPullRefreshStateChanged != null) {
                            mOnPullRefreshStateChanged.onReset();
                        }
                    }

                    @Override
                    public void onRefreshing() {
                        if (mPullToRefreshEnable && mOnPullRefreshStateChanged != null) {
                            mOnPullRefreshStateChanged.onRefreshing();
                        }
                    }

                    @Override
                    public void onRefreshComplete() {
                        if (mPullToRefreshEnable && mOnPullRefreshStateChanged != null) {
                            mOnPullRefreshStateChanged.onRefreshComplete();
                        }
                    }
                });
        mPullToRefreshWebView.setWebViewScrollListener(new WebViewScrollListener(){
            @Override
            public void onScrollChanged(View target, int left, int top, int oldLeft, int oldTop) {
                //webView的位移
                touchInterceptImpl.setOffset(left, top);
            }
        });

        //touch事件的监听
        touchInterceptImpl.setListener(new TouchInterceptor.InterceptListener() {
            @Override
            public void onInterceptChanged(boolean intercepting) {
                // While a touch is intercepted both pull directions are turned off; afterwards
                // they return to mPullToRefreshEnable rather than true, so a page with pulling
                // disabled stays disabled.
                if (intercepting){
                    mPullToRefreshWebView.setPullLoadEnabled(false);
                    mPullToRefreshWebView.setPullRefreshEnabled(false);
                }else{
                    mPullToRefreshWebView.setPullLoadEnabled(mPullToRefreshEnable);
                    mPullToRefreshWebView.setPullRefreshEnabled(mPullToRefreshEnable);
                }
            }
        });
    }

    /**
     * Turns off over-scroll on the innermost view and quietly does nothing if either wrapper
     * returns null.
     */
    private void cancelOverScrollMode() {
        SqWebView webView = mBrowserView.getWebView();
        if (webView == null){
            return;
        }

        View webContentView = webView.getWebView();
        if (webContentView == null){
            return;
        }
        webContentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * One text is used for the initial, refreshing and release hints; the no-network hint always
     * comes from the pulltorefresh_no_net resource.
     */
    public void setPullToRefreshText(String text) {
        mPullToRefreshWebView.setInitHint(text);
        mPullToRefreshWebView.setRefreshingHint(text);
        mPullToRefreshWebView.setReleaseHint(text);
        mPullToRefreshWebView.setNetErrorHint(getResources().getString(
                R.string.pulltorefresh_no_net));
    }

    public void setRefreshHintTextColorRes(int color) {
        mPullToRefreshWebView.setRefreshHintTextColorRes(color);
    }

    /**
     * The delegate is called before the external RefreshListener; either or both may be absent.
     */
    @Override
    public void onPullToRefresh(PullToRefreshBase<SqBrowserView> refreshView) {
        if (mBrowserInterface != null)
            mBrowserInterface.onPullToRefresh(refreshView);
        if (mOnRefreshListener != null)
            mOnRefreshListener.onPullDownToRefresh(refreshView);
    }

    /**
     * @param isSuccess true表示刷新成功；false表示刷新失败；
     * @param text      成功、失败时hint的文本；
     */
    public void setPullRefreshResult(boolean isSuccess, String text) {
        if (isSuccess) {
            mPullToRefreshWebView.setPullRefreshSuccess(text);
        } else {
            mPullToRefreshWebView.setPullRefreshFail(text);
        }
        // The header collapses DELAY_DURATION later, so the success or failure text set just above
        // is visible first.
        completePullRefresh();
    }

    public void addScrollChangedListener(ScrollListener scrollListener) {
        // Null listeners are ignored rather than added to the dispatcher.
        if (scrollListener != null) {
            mBrowserScrollListener.addScrollChangedListener(scrollListener);
        }
    }

    public void removeScrollChangedListener(ScrollListener scrollListener) {
        if (scrollListener != null) {
            mBrowserScrollListener.removeScrollChangedListener(scrollListener);
        }
    }

    /**
     * 完成刷新
     */
    private void completePullRefresh() {
        // Each call posts its own runnable to the main handler, so two quick calls collapse the
        // header twice.
        TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshWebView.onPullDownRefreshComplete();
            }
        }, DELAY_DURATION);
    }

    /**
     * The long-click setting is decided once here from canLongClick, so a delegate set later does
     * not change it.
     */
    private void setWebViewSettings() {
        setVerticalScrollBarEnabled(false);
        setCanLongClick(canLongClick());
    }

    private void addDefaultJavascriptInterface() {
        JsBridgeHandler bdbrowserJsApi = createDefaultJsObject();
        if (bdbrowserJsApi != null) {
            // Registered under the bridge's own interface name, which also links it to the shared
            // plugin through addJavascriptInterfaceInner.
            addJavascriptInterface(bdbrowserJsApi, bdbrowserJsApi.getInterfaceName());
            mBrowserWebJsApi = bdbrowserJsApi;
        }
    }

    public void setVerticalScrollBarEnabled(boolean enabled) {
        mBrowserView.setVerticalScrollBarEnabled(enabled);
    }

    /**
     * With a delegate the delegate alone decides; otherwise the URL is resolved by WebViewHost and
     * followed only if the result is valid.
     */
    @Override
    public void shouldOverrideUrlLoading(View view, String url) {

        if (mBrowserInterface != null) {
            mBrowserInterface.shouldOverrideUrlLoading(view, url);
        } else {
            // Yields the same text as url; for a null url StringBuilder appends the four
            // characters "null".
            String uri = new StringBuilder(50).append(url).toString();

            final WebViewHost host = ServiceManager.getService(WebViewHost.class);
            String s = host.resolveUrl(uri);

            if (UrlUtils.isValidUrl(s)) {
                mBrowserView.overrideUrlLoading(view, s);
            }
        }
    }

    @Override
    public void onPageStarted(View view, String url, Bitmap favicon) {
        // The browser view updates its own state before the delegate is told.
        mBrowserView.pageStarted(view, url, favicon);
        if (mBrowserInterface != null) {
            mBrowserInterface.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(View view, String url) {
        mBrowserView.pageFinished(view, url);
        // Pending timeout messages are dropped once loading finishes, then the close button is
        // refreshed because history may have changed.
        mBrowserView.removeTimeoutMessages();
        controlCloseBtn();
        if (mBrowserInterface != null) {
            mBrowserInterface.onPageFinished(view, url);
        }
    }

    /**
     * Looks up the touch-intercepting ancestor on every call before setting the area for the given
     * URL.
     */
    public void setInterceptRect(String url, int left, int top, int right, int bottom) {
        initTouchInterceptView();
        touchInterceptImpl.setArea(url, left, top, right, bottom);
    }

    private void initTouchInterceptView(){
        ViewParent parent = mPullToRefreshWebView.getParent();
        // The loop does not stop at the first match: with interceptable A inside interceptable B,
        // B is kept, so the outermost ancestor wins. If none is found the field keeps its earlier
        // value.
        while (parent != null){
            if (parent instanceof TouchInterceptable){
                //找到了TouchInterceptable
                touchInterceptView = (TouchInterceptable) parent;
            }
            parent = parent.getParent();
        }

        if (touchInterceptView != null){
            touchInterceptView.setTouchInterceptImpl(touchInterceptImpl);
        }
    }

    /**
     * Before the first successful lookup the walk is posted to the main handler, so it runs after
     * the current call, when the view is likely attached to its parents.
     */
    private void resetTouchIntercept(){
        if (touchInterceptView != null){
            touchInterceptView.setTouchInterceptImpl(this.touchInterceptImpl);
        }else {
            TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    initTouchInterceptView();
                }
            });
        }
    }

    /**
     * 控制是否显示关闭按钮
     */
    private void controlCloseBtn() {
        ActionBar actionBar = getBdActionBar();
        if (actionBar == null) {
            return;
        }
        // 添加关闭按钮
        if (!mGoBackEnable || mBrowserView == null || !canGoBack()) {
            actionBar.setLeftSecondViewVisibility(View.GONE);
            return;
        }

        // The listener is set only when the button turns visible, so it is not attached again on
        // every page finish. It calls super directly, skipping checkBackPress, so it leaves the
        // page instead of stepping back.
        if (!actionBar.isLeftSecondViewVisible()) {
            actionBar.setLeftSecondViewVisibility(View.VISIBLE);
            actionBar.setLeftSecondViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrowserState.super.onActionBarBackPressed();
                }
            });
        }
    }

    @Override
    public void onReceivedError(View view, int errorCode, String description,
                                String failingUrl) {
        // Order matters: error text is set, the web view is hidden and timeouts are removed before
        // the error view appears and the pull header collapses; the delegate hears last.
        String errorMsg = BrowserUtils.getReceivedErrorMessage(errorCode, failingUrl, getContext());
        mNetworkErrorView.setErrorText(errorMsg);
        mBrowserView.clearViewStatus();
        mBrowserView.receivedError();
        mBrowserView.dismissLoadingView();
        mBrowserView.getWebView().setVisibility(View.GONE);
        mBrowserView.removeTimeoutMessages();
        showNetErrorView();
        completePullRefresh();
        if (mBrowserInterface != null) {
            mBrowserInterface.onReceivedError(view, errorCode, description,
                    failingUrl);
        }
    }

    @Override
    public void onReceivedTitle(View view, String title) {
        // Titles are only forwarded; this page does not set any title itself.
        if (mBrowserInterface != null) {
            mBrowserInterface.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onProgressChanged(View view, int progress) {
        if (mBrowserInterface != null) {
            mBrowserInterface.onProgressChanged(view, progress);
        }
    }

    @Override
    public WebResponse shouldInterceptRequest(View view, String url, WebRequest request) {
        // Request interception always goes to the browser cache helper; the delegate is never
        // asked.
        return BrowserCacheUtils.shouldInterceptRequest(view, url, request);
    }

    @Override
    public void onReceivedSslError(View view, String url) {
        // Only notifies the delegate and, in debug builds, logs and toasts the failing URL.
        if (mBrowserInterface != null) {
            mBrowserInterface.onReceivedSslError(view, url);
        }

        if (DEBUG) {
            AppLog.d(TAG, "ssl error: " + url);
            ToastHelper.showLongToast("SSL 错误，是否打开了SSL Proxy？ 出错地址：" + url);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // Only forwarded; doDownload is the separate entry that applies the download rules.
        if (mBrowserInterface != null) {
            mBrowserInterface.onDownloadStart(url, userAgent, contentDisposition,
                    mimetype, contentLength);
        }
    }

    @Override
    public void onFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        // File chooser requests are answered only by the delegate; with none set, uploadFile is
        // never called here.
        if (mBrowserInterface != null) {
            mBrowserInterface.onFileChooser(uploadFile, acceptType);
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> uploadFile) {
        if (mBrowserInterface != null) {
            mBrowserInterface.onShowFileChooser(uploadFile);
        }
    }

    @Override
    public void onWebLoadSuccess() {
        // Each overlay is dismissed only when it is showing.
        if (mBrowserView.isNetErrorViewShown()) {
            mBrowserView.dismissNetErrorView();
        }
        if (mBrowserView.isLoadingViewShown()) {
            mBrowserView.dismissLoadingView();
        }

        if (mBrowserInterface != null) {
            mBrowserInterface.onWebLoadSuccess();
        }
    }

    @Override
    public void onWebScrollChanged(View view, int left, int top) {
        if (mBrowserInterface != null) {
            mBrowserInterface.onWebScrollChanged(view, left, top);
        }

        if (getBdActionBar() != null){
            getBdActionBar().getAlphaScrollHandler().onScrolled(top);

            //设置一张全屏的canvas渐变滚动的background
            getBdActionBar().scrollBackground(top);
        }

    }

    /**
     * 显示加载界面
     */
    @Override
    public void showLoadingView() {
        mBrowserView.showLoadingView();
    }

    /**
     * 显示错误界面
     */
    @Override
    public void showNetErrorView() {
        mBrowserView.showNetErrorView();
    }

    /**
     * 网络不通
     */
    @Override
    public void onWebLoadError() {
        // Shows the error view without the cleanup done in onReceivedError.
        showNetErrorView();

        if (mBrowserInterface != null) {
            mBrowserInterface.onWebLoadError();
        }
    }

    /**
     * 点击重试按钮
     */
    @Override
    public void onRetryClicked() {
        // Unlike the error view's own retry listener, this path also clears history and cache
        // before the delegate is called.
        mBrowserView.onRetryClicked();
        // 清理掉web缓存
        clearWebViewHistory();

        // 接口回调
        if (mBrowserInterface != null) {
            mBrowserInterface.onRetryClicked();
        }
    }

    /**
     * 创建默认的js接口
     */
    @Override
    public JsBridgeHandler createDefaultJsObject() {
        JsBridgeHandler bdbrowserJsApi = null;
        if (mBrowserInterface != null) {
            bdbrowserJsApi = mBrowserInterface.createDefaultJsObject();
        }

        if (bdbrowserJsApi == null) {
            bdbrowserJsApi = ServiceManager.getService(WebViewHost.class).createJsBridge(getContext(), this);
        }

        return bdbrowserJsApi;
    }

    @Override
    public JsBridgeHandler getJsObject(){
        return this.mBrowserWebJsApi;
    }

    /**
     * Ignored before init, because addJavascriptInterfaceInner needs mBrowserView.
     */
    public void addJavascriptInterface(Object object, String name) {
        addJavascriptInterfaceInner(object, name);
    }

    /**
     * 增加一个Js接口
     */
    private void addJavascriptInterfaceInner(Object object, String name) {
        if (mBrowserView != null) {
            mBrowserView.addJavascriptInterface(object, name);
            initCommonJSService(object);
        }
    }

    /**
     * Only JsBridgeHandler objects are linked to the plugin; the plugin is created and initialised
     * with the container once, on the first such object.
     */
    private void initCommonJSService(Object object) {
        if (object instanceof JsBridgeHandler) {
            if (mJSManager == null) {
                mJSManager = ServiceManager.getService(WebViewHost.class).createPlugin(getContext(), this);
                mJSManager.init(getActivity(), mWebBrowserContainerView, this);
            }
            ((JsBridgeHandler) object).setJSService(mJSManager);
        }
    }

    /**
     * No effect before init, when mBrowserView is null.
     */
    public void setCanLongClick(boolean canLongClick) {
        if (mBrowserView != null) {
            mBrowserView.setOnLongClickEnable(canLongClick);
        }
    }

    /**
     * Before init the flag itself is not stored either, so the call has no lasting effect.
     */
    public void setPullToRefreshEnable(boolean enable) {
        if (mPullToRefreshWebView != null) {
            this.mPullToRefreshEnable = enable;
            mPullToRefreshWebView.setPullLoadEnabled(enable);
            mPullToRefreshWebView.setPullRefreshEnabled(enable);
        }
    }

    public boolean getPullToRefreshEnable() {
        return this.mPullToRefreshEnable;
    }

    /**
     * Called after the delegate on pull-down; only onPullDownToRefresh is ever invoked on it.
     */
    public void setOnRefreshListener(PullToRefreshBase.RefreshListener<SqBrowserView> refreshListener) {
        this.mOnRefreshListener = refreshListener;
    }

    /**
     * onPulling, onRefreshing and onRefreshComplete reach it only while pull-to-refresh is
     * enabled; onReset always does.
     */
    public void setOnPullRefreshStateChangedListener(
            NorvezaPullToRefreshWebView.OnPullRefreshStateChangedListener onPullRefreshStateChangedListener) {
        this.mOnPullRefreshStateChanged = onPullRefreshStateChangedListener;
    }

    /**
     * Detaches the view from any old parent and adds it at full width. A height of 120 stays 120,
     * MATCH_PARENT (-1) becomes WRAP_CONTENT (-2), and missing layout params mean WRAP_CONTENT.
     */
    public void addHeaderView(View view) {
        FrameLayout headerViewContainer = mHeaderViewContainer;
        if (view == null || headerViewContainer == null) {
            return;
        }

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        int height = view.getLayoutParams() != null ? view.getLayoutParams().height
                : ViewGroup.LayoutParams.WRAP_CONTENT;

        height = height == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.WRAP_CONTENT
                : height;

        headerViewContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Same height and parent rules as addHeaderView, applied to the bottom container.
     */
    @Override
    public void addFooterView(View view) {
        FrameLayout footerViewContainer = mFooterViewContainer;
        if (view == null || footerViewContainer == null) {
            return;
        }

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        int height = view.getLayoutParams() != null ? view.getLayoutParams().height
                : ViewGroup.LayoutParams.WRAP_CONTENT;

        height = height == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.WRAP_CONTENT
                : height;

        footerViewContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setFooterViewTopShadowVisible(boolean visible) {
        // Throws if called before init, since the shadow view is found in initView.
        mFooterViewTopLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public FrameLayout getHeaderViewContainer() {
        return mHeaderViewContainer;
    }

    public FrameLayout getFooterViewContainer() {
        return mFooterViewContainer;
    }

    /**
     * A configured URL blocks going back no matter what history the view holds.
     */
    public boolean canGoBack() {
        if (UrlUtils.isConfiguredUrl(mCurrentUrl)) {
            return false;
        }

        return mBrowserView.canGoBack();
    }

    public boolean canGoForward() {
        return mBrowserView.canGoForward();
    }

    public void goBack() {
        mBrowserView.goBack();
    }

    public void goForward() {
        mBrowserView.goForward();
    }

    /**
     * 控制BrowserConfig web webpage的回调 长按事件
     */
    @Override
    public boolean canLongClick() {
        return mBrowserInterface != null && mBrowserInterface.canLongClick();
    }

    public SqBrowserView getBrowserView() {
        return mBrowserView;
    }

    public void onPullDownRefreshComplete() {
        mPullToRefreshWebView.onPullDownRefreshComplete();
    }

    public void loadUrl(String url) {
        // Plugin scheme checking stays on for ordinary loads; JavaScript loads pass false instead.
        loadUrl(url, true);
    }

    /**
     * 重试按钮功能，清理掉WebView的缓存。
     */
    public void reloadUrl(String url, boolean isCache) {
        // Retries through the browser view and then clears history and cache, like onRetryClicked
        // but without the delegate call.
        mBrowserView.onRetryClicked();
        clearWebViewHistory();
    }

    /**
     * 清理掉WebView的缓存
     */
    private void clearWebViewHistory() {
        if (mBrowserView == null) {
            return;
        }

        // Any exception from clearing is printed and swallowed, so callers always continue.
        try {
            mBrowserView.clearHistory();
            mBrowserView.clearCache(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUrl(String url, boolean needCheckPluginSchema) {
        // An invalid URL changes no state and only shows a debug toast. A valid one stores the raw
        // URL in mOriginUrl and the host-resolved URL in mCurrentUrl, which is what is actually
        // loaded.
        if (mBrowserView != null && UrlUtils.isValidUrl(url)) {
            mOriginUrl = url;
            mCurrentUrl = url;
            if (mNetworkErrorView != null) {
                mNetworkErrorView.setCheckHost(url);
            }

            if (!TextUtils.isEmpty(url)) {
                final WebViewHost host = ServiceManager.getService(WebViewHost.class);

                mCurrentUrl = host.resolveUrl(url);
                mBrowserView.loadUrl(mCurrentUrl, needCheckPluginSchema);

                if (DEBUG) {
                    AppLog.d(TAG, "BrowserState.loadUrl(),  url = " + url + ",  final url = " + mCurrentUrl);
                }
            }
        } else {
            if (DEBUG) {
                ToastHelper.showShortToast("not Valid Url !");
            }
        }
    }

    /**
     * 强制加载javascript URL
     */
    public void loadJavascriptUrl(String url) {
        // Loads the given javascript URL as is, without plugin scheme checking.
        if (!TextUtils.isEmpty(url)) {
            mBrowserView.loadUrl(url, false);
        }
    }

    public void loadJavascriptUrl(String methodName, String params) {
        // Builds the call URL from a method name and parameters; parameters may be null, as the
        // menu path passes.
        if (!TextUtils.isEmpty(methodName)) {
            String url = BookstoreJsUtil.getJavascriptMethodUrl(methodName, params);
            mBrowserView.loadUrl(url, false);
        }
    }

    @Override
    public String getOriginUrl() {
        return mOriginUrl;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handledOnDown = mBackKeyDownHandled;
            mBackKeyDownHandled = false;
            if (handledOnDown || checkBackPress()) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkBackPress()) {
                mBackKeyDownHandled = true;
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActionBarBackPressed() {
        // The action bar back button tries the container and web history before closing the page.
        if (checkBackPress()) {
            return;
        }

        super.onActionBarBackPressed();
    }

    /**
     * The container is asked first; web history is used only if the container declines and going
     * back is enabled.
     */
    private boolean checkBackPress() {
        if (mWebBrowserContainerView != null &&
                mWebBrowserContainerView.onBackPress()) {
            return true;
        }
        if (mGoBackEnable && mBrowserView != null && canGoBack()) {
            mBrowserView.goBack();
            return true;
        }
        return false;
    }

    @Deprecated
    public void setAddMaskOnOpenScrollBackground(boolean isAddMaskOnOpenScrollBackground) {
        this.mIsAddMaskOnOpenScrollBackground = isAddMaskOnOpenScrollBackground;
    }

    public void setGoBackEnable(boolean enable) {
        this.mGoBackEnable = enable;
    }

    public void setDownloadable(boolean downloadable) {
        this.mDownloadable = downloadable;
    }

    public void setIgnoreSchemeWhiteList(boolean ignoreSchemeWhiteList) {
        mBrowserView.setIgnoreSchemeWhiteList(ignoreSchemeWhiteList);
    }

    /**
     * 处理下载事件
     */
    public void doDownload(String url) {
        // The checks use the page's current URL, not the download URL: the download goes ahead if
        // downloads are allowed or the page is external. A URL ending in .apk goes to the request
        // validator with its MD5 and empty strings; anything else opens an ACTION_VIEW intent, and
        // failures to start it are caught.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        boolean isExternalUrl = ServiceManager.getService(WebViewHost.class).isExternalUrl(mBrowserView.getUrl());
        if (!mDownloadable && !isExternalUrl) {
            return;
        }

        Uri uri = Uri.parse(url);
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (TextUtils.equals(extension, "apk")) {

                ServiceManager.getService(RequestValidator.class).validateRequest(url, Md5Util.md5(url), "", "", "");

            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                AppLog.error(TAG, "无法启动打开" + url);
            }
        }
    }

    /**
     * params中action=open时设置title的滚动背景（imageData为可选的背景图），否则恢复默认背景。
     */
    public void onCallAppChangeTitleBackground(String params) {
        // {"action":"open"} with no imageData sets an empty scroll background; any other action,
        // or none, resets it. Malformed JSON is only logged.
        ActionBar actionBar = getBdActionBar();
        if (actionBar == null) {
            AppLog.info(TAG, "onCallAppChangeTitleBackground() title view null");
            return;
        }
        try {
            JSONObject jsonParams = new JSONObject(params);
            String action = jsonParams.optString("action");
            if (TextUtils.equals("open", action)) {
                String imageData = jsonParams.has("imageData") ? jsonParams.getString("imageData") : "";
                actionBar.setScrollBackground(imageData);
                if (mIsAddMaskOnOpenScrollBackground) {
                    actionBar.setCoverColor(getResources().getColor(com.norveza.controller.ui.R.color.line_color));
                    actionBar.setEditeState(true);
                }
            } else {
                actionBar.resetBackground();
            }
        } catch (JSONException e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * The share item is created once and later only shown or hidden; the params are stored even
     * when sharing is disabled, so doShare still finds data.
     */
    public void controlShareMenu(ShareParams shareParams) {
        if (shareParams == null) {
            return;
        }

        ActionBar actionBar = getBdActionBar();
        if (actionBar == null) {
            return;
        }

        if (shareParams.shareEnabled) {
            if (mShareMenuItem == null) {
                mShareMenuItem = new MenuItem(getContext(), MENU_ID_SHARE, "分享");
                mShareMenuItem.setHighlighted(true);
                actionBar.addMenuItem(mShareMenuItem);
            }
            mShareMenuItem.setVisible(true);
            actionBar.hideOverflowMenuItems();
        } else if (mShareMenuItem != null) {
            mShareMenuItem.setVisible(false);
            actionBar.hideOverflowMenuItems();
        }

        this.mShareData = shareParams;
    }

    /**
     * 展示或隐藏收藏菜单
     * @param jsonParams 交给菜单服务处理的参数
     */
    public void controlCollectionMenu(String jsonParams) {
        Activity activity = getActivity();
        ActionBar actionBar = getBdActionBar();
        if (activity != null
                && activity instanceof ActionBarActivity
                && actionBar != null && mMenuService != null) {
            mMenuService.controlCollectionMenu(this, jsonParams);
        }
    }

    /**
     * Empty and "0" flags add nothing, and unknown flags are ignored. Flags "1" to "4" add the
     * matching item unless an item with that id already exists. Flag "5" is honoured only if the
     * menu service enables the collection id; that item starts hidden at index 0.
     */
    public void addActionbarMenu(String intentFlag) {
        ActionBar actionBar = getBdActionBar();
        if (actionBar == null) {
            return;
        }

        if (TextUtils.isEmpty(intentFlag)) {
            return;
        }

        if ("0".equals(intentFlag)) {
            return;
        }

        Context context = getContext();
        MenuItem addMenuItem = null;
        if ("1".equals(intentFlag)) { // 书架
            addMenuItem = actionBar.findMenuItemById(MENU_ID_BOOKSHELF);
            if (addMenuItem == null) {
                addMenuItem = new MenuItem(context, MENU_ID_BOOKSHELF, "书架", R.drawable.icon_actionbar_shelf);
                addMenuItem.setHighlighted(true);
                actionBar.addMenuItem(addMenuItem);
            }
        } else if ("2".equals(intentFlag)) { // 首页
            addMenuItem = actionBar.findMenuItemById(MENU_ID_BOOKCITY);
            if (addMenuItem == null) {
                addMenuItem = new MenuItem(context, MENU_ID_BOOKCITY, "首页", R.drawable.icon_actionbar_home);
                addMenuItem.setHighlighted(true);
                actionBar.addMenuItem(addMenuItem);
            }
        } else if ("3".equals(intentFlag)) { // 搜索
            addMenuItem = actionBar.findMenuItemById(MENU_ID_SEARCH);
            if (addMenuItem == null) {
                addMenuItem = new MenuItem(context, MENU_ID_SEARCH, "首页", R.drawable.icon_actionbar_home);
                addMenuItem.setHighlighted(true);
                actionBar.addMenuItem(addMenuItem);
            }
        } else if ("4".equals(intentFlag)) { // 我要写
            addMenuItem = actionBar.findMenuItemById(MENU_ID_WRITE);
            if (addMenuItem == null) {
                addMenuItem = new MenuItem(context, MENU_ID_WRITE, "我要写", R.drawable.icon_actionbar_write);
                addMenuItem.setHighlighted(true);
                actionBar.addMenuItem(addMenuItem);
            }
        } else if (collectionMenuEnabled()) {
            if ("5".equals(intentFlag)) {
                addMenuItem = actionBar.findMenuItemById(MENU_ID_COLLECTION);
                if (addMenuItem == null) {
                    addMenuItem = new MenuItem(context, MENU_ID_COLLECTION, "收藏", R.drawable.icon_actionbar_collect);
                    addMenuItem.setHighlighted(true);
                    addMenuItem.setVisible(false);
                    addMenuItem.setIndex(0);
                    addMenuItem.setResId(R.id.book_collect);
                    actionBar.addMenuItem(addMenuItem);
                }
            }

        }
    }

    private boolean collectionMenuEnabled() {
        // False when no menu controller was found in onCreate.
        return mMenuService != null && mMenuService.isMenuEnabled(MENU_ID_COLLECTION);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);

        if (isBrowserOptionsClickerEnabled) {
            // When WebViewHost claims the item id and the item has a jump URL, it is run as a
            // JavaScript method with null parameters; the switch below still runs.
            if (ServiceManager.getService(WebViewHost.class).shouldOverrideKey(item.getItemId()) && !TextUtils.isEmpty(item.getJumpUrl())) {
                loadJavascriptUrl(item.getJumpUrl(), null);
            }
            Activity activity = getActivity();
            switch (item.getItemId()) {
                case MENU_ID_BOOKSHELF:  //书架
                    ServiceManager.getService(IntentRouter.class).navigateToTab(getContext(), 1);
                    break;
                case MENU_ID_BOOKCITY:  //书城
                    ServiceManager.getService(IntentRouter.class).navigateToTab(getContext(), 0);
                    break;
                case MENU_ID_SEARCH:  //搜索
                    ServiceManager.getService(IntentRouter.class).navigateToTab(getContext(), 2);
                    break;
                case MENU_ID_SHARE:  //分享
                    doShare();
                    break;
                case MENU_ID_COLLECTION: {
                    // The collection item is handed to the menu controller.
                    if (mMenuService != null) {
                        mMenuService.onMenuItemSelected(item.getItemId());
                    }
                }
                default:

                    break;
            }
        }
    }

    private void doShare() {
        // Skipped without share data or while finishing. The share content is rewritten in place
        // into the share_content_format text, and the share result is sent back to the page unless
        // the page was destroyed first.
        if (mShareData == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        String shareContent = mShareData.shareContent;
        mShareData.shareContent = getContext().getString(
                R.string.share_content_format,
                getContext().getString(R.string.share_norveza_with_flag),
                shareContent);

        ServiceManager.getService(ShareHandler.class).share(getActivity(), mShareData, new ShareCallback() {
            @Override
            public void onShareResult(String shareFrom, int shareResultCode, String error) {
                if (isDestroyed()) {
                    return;
                }

                String url = BookstoreJsUtil.getShareResultUrl(
                        shareFrom, mShareData.shareDesc, shareResultCode);
                if (!TextUtils.isEmpty(url)) {
                    loadJavascriptUrl(url);
                }
            }
        });
    }

    public void enableBrowserOptionsClicker(boolean ifEnable) {
        // Turns the browser-specific menu handling in onOptionsMenuItemSelected on or off.
        isBrowserOptionsClickerEnabled = ifEnable;
    }

    public boolean isBrowserOptionsClickerEnabled() {
        return isBrowserOptionsClickerEnabled;
    }

    public void setPullRefreshNoNetWork(String text) {
        mPullToRefreshWebView.setPullRefreshNoNetWork(text);
    }

    public NorvezaPullToRefreshWebView getNorvezaPullToRefreshWebView() {
        return mPullToRefreshWebView;
    }

    public void setErrorText(String errorText){
        mNetworkErrorView.setErrorText(errorText);
    }

    public void setPageCallback(Object pageCallback){
        this.mPageCallback = pageCallback;
    }

    public Object getPageCallback(){
        return mPageCallback;
    }

    public WebBrowserContainerView getWebContainerView() {
        return mWebBrowserContainerView;
    }

    /**
     * Requests 100 and 101 reload mCurrentUrl on success. On failure the activity finishes with no
     * transition only if the container asks for it; other request codes are ignored.
     */
    public void activityResultFromLogin(int requestCode, int resultCode, Intent data){
        boolean dealWithResult = false;
        if (requestCode == 100
                || requestCode == 101) {
            dealWithResult = true;
        }
        if (dealWithResult) {
            if (resultCode == Activity.RESULT_OK) {
                loadUrl(mCurrentUrl);
            } else {
                if (mWebBrowserContainerView != null){
                    if (mWebBrowserContainerView.needFinishWhenLoginFailed()) {
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                    }
                }

            }
        }
    }

    @Override
    protected String getCurrentUTSpm() {
        // Values from setNetUtData win; an empty spm falls back to super.
        if (!TextUtils.isEmpty(getNetSpm())) {
            return getNetSpm();
        }
        return super.getCurrentUTSpm();
    }

    @Override
    protected String getCurrentUTName() {
        // A non-empty page name from setNetUtData wins over the base class name.
        if (!TextUtils.isEmpty(getNetPageName())) {
            return getNetPageName();
        }
        return super.getCurrentUTName();
    }

    /**
     * Keeps the caller's map itself, so later changes to it show up in getNetSpm and hasNetUtData.
     */
    public void setNetUtData(HashMap<String, String> utData, String pageName) {
        mNetUtData = utData;
        mNetPageName = pageName;
    }

    public HashMap<String, String> getNetUtData() {
        return mNetUtData;
    }

    public String getNetSpm() {
        // Returns "" when the map is null or empty, and null when the map has no "spm" key.
        if (mNetUtData != null && !mNetUtData.isEmpty()) {
            return mNetUtData.get("spm");
        } else {
            return "";
        }
    }

    public String getNetPageName() {
        return mNetPageName;
    }

    public boolean hasNetUtData() {
        // True only when both a page name and a non-empty map were supplied.
        return !TextUtils.isEmpty(
                mNetPageName) && mNetUtData != null && !mNetUtData.isEmpty();
    }

}
