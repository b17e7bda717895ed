/*
 * Hosts a web page in an activity. A launcher builds an Intent from BrowserParams, and onCreate
 * reads the extras back into mBrowserParams before the base activity is created; handleIntentData
 * then applies title, action bar, scroll and menu settings and loads the URL. Nearly all page work
 * is forwarded to the shared BrowserState, which holds the browser view. This class answers that
 * view's callbacks, mostly by sending one tracking event per page start, finish, error or load.
 * File-chooser callbacks are stored when the page asks for a file and handed back in
 * onActivityResult, and a web event listener and JS plugin are registered in onCreate and removed
 * in onDestroy.
 */
package com.norveza.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.norveza.activity.ActionBarActivity;
import com.norveza.analytics.TrackerManager;
import com.norveza.analytics.TrackerManager.OtherEvent;
import com.norveza.analytics.TrackerManager.TrackerEvent;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.browser.core.WebViewConfig;
import com.norveza.browser.model.WebRequest;
import com.norveza.browser.model.WebResponse;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.browser.webutil.BookstoreJsUtil;
import com.norveza.browser.webutil.BrowserCacheUtils;
import com.norveza.browser.webutil.UrlUtils;
import com.norveza.controller.account.DevelopService;
import com.norveza.controller.account.IntentRouter;
import com.norveza.controller.api.web.JsBridgeHandler;
import com.norveza.controller.api.web.WebViewHost;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BrowserViewCallback so the browser view held by mBrowserState reports its page events
 * here; subclasses can be passed to open or getOpenIntent to launch instead of this class.
 */
public class BrowserActivity extends ActionBarActivity implements BrowserViewCallback {

    private static final String TAG = "BrowserActivity";
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Current extra keys; for title and url, getIntentData reads these only when the matching
     * deprecated key is absent from the Intent.
     */
    public static final String INTENT_FULL_SCREEN = "full_screen";
    public static final String INTENT_HIDE_ACTION_BAR = "hideActionBar";
    public static final String INTENT_ACTION_BAR_MODE = "action_bar_mode";
    public static final String INTENT_STATUS_MODE = "status_mode";
    public static final String INTENT_STATUS_COLOR = "status_color";
    public static final String INTENT_ROUTE_TITLE = "title";
    public static final String INTENT_ROUTE_URL = "url";
    /**
     * The deprecated keys are still what getOpenIntent writes, and getIntentData checks pageTitle
     * and targetUrl before the route keys, so launches through open keep using them.
     */
    @Deprecated
    public static final String INTENT_EXTRANAME_TITLE = "pageTitle";
    @Deprecated
    public static final String INTENT_EXTRANAME_URL = "targetUrl";
    @Deprecated
    public static final String INTENT_IS_IGNORE_SCHEME_WHITE_LIST = "isIgnoreSchemeWhiteList";
    @Deprecated
    public static final String INTENT_IS_DOWNLOADABLE = "isDownloadable";
    @Deprecated
    public static final String INTENT_SHOW_ACTIONBAR = "showActionBar";
    @Deprecated
    public static final String INTENT_EXTRANAME_SCROLL = "isShowScroll";
    @Deprecated
    public static final String INTENT_OFFSET_HEIGHT = "offsetHeight";
    @Deprecated
    public static final String INTENT_SCROLL_MODE = "scrollMode";
    @Deprecated
    public static final String INTENT_SCROLL_ENABLED = "scrollEnabled";
    @Deprecated
    public static final String INTENT_GOBACK_ENABLE = "goBackEnable";
    @Deprecated
    public static final String INTENT_CAN_IGNORE_PERMISSION = "ignorePermission";
    @Deprecated
    public static final String INTENT_MENU_STATUS = "status";
    @Deprecated
    public static final String INTENT_TITLE_MODE = "titleMode";
    @Deprecated
    public static final String TITLE_MODE_HOVER = "hover";
    @Deprecated
    public static final String INTENT_ADD_BACKGROUND_MASK = "addBackgroundMask";
    /**
     * Filled by getIntentData before super.onCreate and read by handleIntentData and the page-show
     * tracking; being final, it is the same object for the activity's whole life.
     */
    private final BrowserParams mBrowserParams = new BrowserParams();
    /**
     * Owns the browser view and most page behaviour; almost every public method here forwards to
     * it, and onCreate links it back to this activity before anything else runs.
     */
    private final BrowserState mBrowserState = new BrowserState();
    /**
     * Callbacks handed over by the page's file chooser, kept until onActivityResult passes them to
     * WebViewHost with the picked result; the Uri[] one comes from onShowFileChooser, the
     * single-Uri one from onFileChooser.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Created in onCreate, and the same instance is removed in onDestroy, so the field must not be
     * replaced in between.
     */
    private WindVaneWebEventReceiver mWebEventListener;

    /**
     * Lets subclasses reach the shared state directly.
     */
    protected BrowserState getBrowserState() {
        return mBrowserState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The state is linked to this activity and set as content state before super.onCreate, and
        // automatic content view setup is switched off so realSetContentView can run after the
        // base class is created.
        mBrowserState.setBrowserInterface(this);
        setContentState(mBrowserState);
        setAutoSetContentView(false);
        setContentViewFullScreen(true);
        // Intent extras are read here, before super.onCreate, so the permission flag, action bar
        // mode, full-screen and status bar settings they produce are already set when the base
        // activity is created.
        getIntentData();

        if (mBrowserParams.canIgnorePermission) {
            setAutoCheckNecessaryPermission(false);
        }

        // A web core URL resets the UI type to 0; any other URL is passed to handleWebCoreQuery
        // instead, so exactly one of the two runs per launch.
        if (UrlUtils.isWebCoreUrl(mBrowserParams.url)) {
            WebViewConfig.setUiType(0);
        } else {
            UrlUtils.handleWebCoreQuery(mBrowserParams.url);
        }
        // Render mode 2 is set only for URLs that isHardwareRenderUrl accepts; other URLs leave
        // the render mode as it was.
        if (UrlUtils.isHardwareRenderUrl(mBrowserParams.url)) {
            WebViewConfig.setRenderMode(2);
        }
        super.onCreate(savedInstanceState);
        // Builds the content view now that the base activity exists, since automatic setup was
        // disabled above.
        realSetContentView();

        // The listener and JS plugin registered here are undone in onDestroy.
        mWebEventListener = new WindVaneWebEventReceiver();
        WindVaneHelper.addWebEventListener(mWebEventListener);
        WindVaneHelper.registerJsPlugin();

        // Applies the stored params and loads the URL; it needs the content view built by
        // realSetContentView.
        handleIntentData();
        ActivityStack.enforceActivityLimit(this);
        BrowserConfig.initWebView();

        // Runs after the content view exists because it reads the browser view's core type.
        initDebugInfo();

        // Sends one web_container_start event with the launch URL each time the activity is
        // created.
        statisticsPageShow();
    }

    /**
     * Tracks the page-show event; web_url is the launch URL, which is null when the Intent carried
     * none.
     */
    public void statisticsPageShow() {
        TrackerEvent event = new OtherEvent();

        event.setPageName("web_container_start");
        if (mBrowserParams != null) {
            event.putParam("web_url", mBrowserParams.url);
        }

        TrackerManager tracker = TrackerManager.getInstance();
        tracker.track(event);
    }

    @Override
    protected void onDestroy() {
        // The web event listener and JS plugin added in onCreate are removed after the base class
        // finishes its own teardown.
        super.onDestroy();
        WindVaneHelper.removeWebEventListener(mWebEventListener);
        WindVaneHelper.unregisterJsPlugin();
    }

    /**
     * Appends up to two debug lines: the browser core label, only when the debug-info switch is on
     * and a browser view exists, and the link key whenever a person domain is set, independently
     * of that switch.
     */
    private void initDebugInfo() {
        if (ServiceManager.getService(DevelopService.class).isDebugInfoDisplay()) {
            if (mBrowserState != null && mBrowserState.getBrowserView() != null) {
                int coreType = mBrowserState.getBrowserView().getCurrentViewCoreType();
                String typeName;
                // Core types 1 and 3 each get their own label; every other value, including 0,
                // gets the third label.
                if (coreType == 1) {
                    typeName = "U3内核";
                } else if (coreType == 3) {
                    typeName = "U4内核";
                } else {
                    typeName = "原生内核";
                }
                appendDebugInfo("浏览内核", typeName);
            }
        }

        if (!TextUtils.isEmpty(WebDomainConfig.getPersonDomain())) {
            appendDebugInfo("链接IP", WebDomainConfig.getPersonKey());
        }
    }

    /**
     * Copies launch extras into mBrowserParams and sets action bar and status bar modes; with no
     * Intent it returns at once, so every field keeps its BrowserParams default.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String title;
        String url;
        // The deprecated pageTitle and targetUrl extras win whenever present, even with a null
        // value; the route keys title and url are read only as a fallback.
        if (intent.hasExtra(INTENT_EXTRANAME_TITLE)) {
            title = intent.getStringExtra(INTENT_EXTRANAME_TITLE);
        } else {
            title = intent.getStringExtra(INTENT_ROUTE_TITLE);
        }
        if (intent.hasExtra(INTENT_EXTRANAME_URL)) {
            url = intent.getStringExtra(INTENT_EXTRANAME_URL);
        } else {
            url = intent.getStringExtra(INTENT_ROUTE_URL);
        }
        String menuMode = intent.getStringExtra(INTENT_MENU_STATUS);
        String titleMode = intent.getStringExtra(INTENT_TITLE_MODE);
        boolean showScrollBar = intent.getBooleanExtra(INTENT_EXTRANAME_SCROLL, false);
        // Hover is chosen only for the exact string hover; for example titleMode hover gives true,
        // while Hover or null gives false.
        boolean titleBarHover = TextUtils.equals(TITLE_MODE_HOVER, titleMode);
        boolean fromPush = ServiceManager.getService(IntentRouter.class).isFromPush(intent);
        boolean addMaskOnOpenScrollBackground = intent.getBooleanExtra(INTENT_ADD_BACKGROUND_MASK, false);

        boolean scrollEnabled = intent.getBooleanExtra(INTENT_SCROLL_ENABLED, false);
        int offsetHeight = intent.getIntExtra(INTENT_OFFSET_HEIGHT, 0);
        int scrollMode = intent.getIntExtra(INTENT_SCROLL_MODE, 0);
        boolean canIgnorePermission = intent.getBooleanExtra(INTENT_CAN_IGNORE_PERMISSION, false);
        // goBackEnable defaults to true, unlike the other boolean flags here, which default to
        // false.
        boolean goBackEnable = intent.getBooleanExtra(INTENT_GOBACK_ENABLE, true);
        boolean isDownloadable = intent.getBooleanExtra(INTENT_IS_DOWNLOADABLE, false);
        boolean isIgnoreSchemeWhiteList = intent.getBooleanExtra(INTENT_IS_IGNORE_SCHEME_WHITE_LIST, false);
        // hideActionBar may arrive as a string or a boolean. getStringExtra yields null when the
        // extra is a boolean, so the empty check falls back to reading it as a boolean; a string
        // goes through parseBoolean, so "true" in any letter case gives true and "yes" gives
        // false.
        String hideActionBar = intent.getStringExtra(INTENT_HIDE_ACTION_BAR);
        boolean hide = false;
        if (TextUtils.isEmpty(hideActionBar)) {
            hide = intent.getBooleanExtra(INTENT_HIDE_ACTION_BAR, false);
        } else {
            hide = Boolean.parseBoolean(hideActionBar);
        }
        mBrowserParams.url = url;
        mBrowserParams.title = title;
        mBrowserParams.titleMode = titleMode;
        // OR-assigned, so an Intent can turn hover on but never clears a hover flag already set on
        // mBrowserParams.
        mBrowserParams.titleBarHover |= titleBarHover;
        mBrowserParams.menuMode = menuMode;
        mBrowserParams.fromPush = fromPush;

        mBrowserParams.showScrollBar = showScrollBar;
        mBrowserParams.addMaskOnOpenScrollBackground = addMaskOnOpenScrollBackground;
        mBrowserParams.scrollEnabled = scrollEnabled;
        mBrowserParams.offsetHeight = offsetHeight;
        mBrowserParams.scrollMode = scrollMode;
        mBrowserParams.canIgnorePermission = canIgnorePermission;
        mBrowserParams.goBackEnable = goBackEnable;
        mBrowserParams.isDownloadable = isDownloadable;
        mBrowserParams.isIgnoreSchemeWhiteList = isIgnoreSchemeWhiteList;
        // Hover takes priority over hide: when both are set, only HOVER is requested and full
        // screen is not touched in this branch.
        if (titleBarHover) {
            setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        } else if (hide) {
            setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
            setContentViewFullScreen(false);
        }
        // Applied after the hover/hide choice; only the four known action_bar_mode strings make a
        // call, and any other value or null changes nothing.
        setActionBarMode(intent.getStringExtra(INTENT_ACTION_BAR_MODE));
        // full_screen defaults to true when the extra is absent.
        setContentViewFullScreen(intent.getBooleanExtra(INTENT_FULL_SCREEN, true));
        setStatusBarColor(intent.getStringExtra(INTENT_STATUS_COLOR));
        setStatusBarTintMode(intent.getStringExtra(INTENT_STATUS_MODE));

        if (DEBUG) {
            AppLog.debug(TAG, "BrowserActivity.getIntentData() begin =====");
            AppLog.debug(TAG, "    url            = " + url);
            AppLog.debug(TAG, "    title          = " + title);
            AppLog.debug(TAG, "    titleMode      = " + titleMode);
            AppLog.debug(TAG, "    titleBarHover  = " + titleBarHover);
            AppLog.debug(TAG, "    menuMode       = " + menuMode);
            AppLog.debug(TAG, "    fromPush       = " + fromPush);
            AppLog.debug(TAG, "    showScrollBar  = " + showScrollBar);
            AppLog.debug(TAG, "    scrollEnabled  = " + scrollEnabled);
            AppLog.debug(TAG, "    offsetHeight   = " + offsetHeight);
            AppLog.debug(TAG, "    scrollMode  = " + scrollMode);
            AppLog.debug(TAG, "    addMaskOnOpenScrollBackground  = " + addMaskOnOpenScrollBackground);
            AppLog.debug(TAG, "BrowserActivity.getIntentData() end =======");
        }
    }

    /**
     * Maps an exact lowercase mode string to an ActionBarMode; for example below selects BELOW,
     * while Top or an empty string is ignored.
     */
    private void setActionBarMode(String actionBarMode) {
        if ("none".equals(actionBarMode)) {
            setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        } else if ("top".equals(actionBarMode)) {
            setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
        } else if ("hover".equals(actionBarMode)) {
            setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        } else if ("below".equals(actionBarMode)) {
            setActionBarMode(ActionBarInterface.ActionBarMode.BELOW);
        }
    }

    /**
     * Color.parseColor takes forms such as #RRGGBB or #AARRGGBB, so #FF0000 becomes 0xFFFF0000. A
     * value it rejects throws IllegalArgumentException, which is swallowed so the tint stays as
     * before; null or empty skips parsing.
     */
    private void setStatusBarColor(String statusBarColor) {
        if (!TextUtils.isEmpty(statusBarColor)) {
            try {
                int color = Color.parseColor(statusBarColor);
                setStatusBarTintColor(color);
            } catch (IllegalArgumentException e) {
                ;
            }
        }
    }

    /**
     * Only exact dark or light change the status bar mode; anything else, including null, leaves
     * it alone.
     */
    private void setStatusBarTintMode(String tintMode) {
        if ("dark".equals(tintMode)) {
            setStatusBarTintMode(SystemBarTintManager.StatusBarMode.DARK);
        } else if ("light".equals(tintMode)) {
            setStatusBarTintMode(SystemBarTintManager.StatusBarMode.LIGHT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the app user agent each time the activity comes to the front.
        WebViewConfig.setAppUserAgent(WebViewConfig.getAppUserAgent());
        notifyNotificationCallback();
    }

    /**
     * When WebViewHost reports it can go back, builds {"result":1} or {"result":0} from a check
     * run on this activity and loads a JavaScript method URL, built from the host's page title and
     * that JSON, into the browser view; a JSONException is only printed.
     */
    private void notifyNotificationCallback() {
        try {
            if (ServiceManager.getService(WebViewHost.class).canGoBack()) {
                JSONObject object = new JSONObject();
                object.put("result", android.taobao.windvane.jsbridge.a.b.I(this) ? 1 : 0);
                String json = object.toString();
                String url = BookstoreJsUtil.getJavascriptMethodUrl(ServiceManager.getService(WebViewHost.class).getPageTitle(), json);
                // Passes false as loadFromBackForward, the same value used for URLs the view
                // redirects through shouldOverrideUrlLoading.
                getBrowserView().loadUrl(url, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the stored params into UI settings once the content view exists; the URL is loaded
     * after the view settings but before the go-back, download and scheme flags are set on the
     * state.
     */
    private void handleIntentData() {
        if (!TextUtils.isEmpty(mBrowserParams.title)) {
            setActionBarTitle(mBrowserParams.title);
        }
        setVerticalScrollBarEnabled(mBrowserParams.showScrollBar);
        // Hover mode makes the action bar see-through: no shadow, a transparent background, back
        // icon and colors from the skin, and a title at alpha 0.
        if (mBrowserParams.titleBarHover) {
            showActionBarShadow(false);
            setActionBarBackgroundColorResId(com.norveza.controller.container.R.color.c_transparent);
            ActionBar actionBar = mBrowserState.getBdActionBar();
            if (actionBar != null) {
                actionBar.setLeftZoneSkin(com.norveza.skin.R.drawable.icon_actionbar_back, com.norveza.skin.R.color.cc2_color_selector);
                actionBar.setTitleAlpha(0.0F);
            }
        }

        // Menu mode and the background mask are applied only when the options clicker is enabled
        // on the state.
        if (mBrowserState != null && mBrowserState.isBrowserOptionsClickerEnabled()) {
            mBrowserState.addActionbarMenu(mBrowserParams.menuMode);
            setAddMaskOnOpenScrollBackground(mBrowserParams.addMaskOnOpenScrollBackground);
        }

        // Scroll-driven action bar alpha is set only for scroll mode 2; offsetHeight becomes the
        // scroll height and scrollEnabled switches the alpha change on.
        if (getBdActionBar() != null && mBrowserParams.scrollMode == 2) {
            getBdActionBar().getAlphaScrollHandler().setScrollHeight(mBrowserParams.offsetHeight).setAlphaEnabled(mBrowserParams.scrollEnabled);
        }

        // An empty or missing URL loads nothing and sends no load event.
        if (!TextUtils.isEmpty(mBrowserParams.url)) {
            loadUrl(mBrowserParams.url);
        }
        setGoBackEnable(mBrowserParams.goBackEnable);
        setDownloadable(mBrowserParams.isDownloadable);
        setIgnoreSchemeWhiteList(mBrowserParams.isIgnoreSchemeWhiteList);
    }

    public void setAddMaskOnOpenScrollBackground(boolean addMask) {
        mBrowserState.setAddMaskOnOpenScrollBackground(addMask);
    }

    public void setGoBackEnable(boolean enable) {
        mBrowserState.setGoBackEnable(enable);
    }

    public void setDownloadable(boolean downloadable) {
        mBrowserState.setDownloadable(downloadable);
    }

    public void setIgnoreSchemeWhiteList(boolean ignore) {
        mBrowserState.setIgnoreSchemeWhiteList(ignore);
    }

    public void setPullToRefreshText(String text) {
        mBrowserState.setPullToRefreshText(text);
    }

    public void setOnRefreshListener(PullToRefreshBase.RefreshListener<SqBrowserView> listener) {
        mBrowserState.setOnRefreshListener(listener);
    }

    public void setOnPullRefreshStateChangedListener(NorvezaPullToRefreshWebView.OnPullRefreshStateChangedListener listener) {
        mBrowserState.setOnPullRefreshStateChangedListener(listener);
    }

    public void setPullRefreshResult(boolean success, String resultMessage) {
        mBrowserState.setPullRefreshResult(success, resultMessage);
    }

    @Override
    public void shouldOverrideUrlLoading(View view, String url) {
        mBrowserState.loadUrl(url, false);
        statisticsShouldOverrideUrl(url);
    }

    /**
     * Shares its event name with the one-argument loadUrl, so both paths show up as the same load
     * event.
     */
    public void statisticsShouldOverrideUrl(String url) {
        try {
            TrackerEvent event = new OtherEvent();

            event.setPageName("web_container_load_url");
            event.putParam("web_url", url);

            TrackerManager tracker = TrackerManager.getInstance();
            tracker.track(event);

        } catch (Exception e) {
            e.printStackTrace(); // 预防埋点发生问题，Crash
        }
    }

    @Override
    public void onProgressChanged(View view, int newProgress) {

    }

    @Override
    public void onReceivedTitle(View view, String title) {

    }

    @Override
    public void onPageStarted(View view, String url, Bitmap favicon) {
        try {
            TrackerEvent event = new OtherEvent();

            event.setPageName("web_container_page_start");
            event.putParam("web_url", url);

            TrackerManager tracker = TrackerManager.getInstance();
            tracker.track(event);
        } catch (Exception e) {
            e.printStackTrace(); // 预防埋点发生问题，Crash
        }

    }

    @Override
    public void onPageFinished(View view, String url) {
        try {
            TrackerEvent event = new OtherEvent();

            event.setPageName("web_container_page_finish");
            event.putParam("web_url", url);

            TrackerManager tracker = TrackerManager.getInstance();
            tracker.track(event);
        } catch (Exception e) {
            e.printStackTrace(); // 预防埋点发生问题，Crash
        }
    }

    @Override
    public void onWebScrollChanged(View view, int scrollY_diff, int getScale) {

    }

    @Override
    public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
        try {
            TrackerEvent event = new OtherEvent();

            event.setPageName("web_container_page_error");
            event.putParam("failed_url", failingUrl);
            event.putParam("error_code", String.valueOf(errorCode));
            event.putParam("error_message", description);

            TrackerManager tracker = TrackerManager.getInstance();
            tracker.track(event);
        } catch (Exception e) {
            e.printStackTrace(); // 预防埋点发生问题，Crash
        }
    }

    @Override
    public WebResponse shouldInterceptRequest(View view, String url, WebRequest request) {
        return BrowserCacheUtils.shouldInterceptRequest(view, url, request);
    }

    @Override
    public void onRetryClicked() {
        // Do Nothing
    }

    @Override
    public boolean canLongClick() {
        return false;
    }

    @Override
    public void onReceivedSslError(View view, String errorMessage) {

        try {
            TrackerEvent event = new OtherEvent();

            event.setPageName("web_container_page_ssl_error");
            event.putParam("error_message", errorMessage);

            TrackerManager tracker = TrackerManager.getInstance();
            tracker.track(event);
        } catch (Exception e) {
            e.printStackTrace(); // 预防埋点发生问题，Crash
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        mBrowserState.doDownload(url);
    }

    @Override
    public void onFileChooser(ValueCallback<Uri> valueCallback, String string) {
        // Attaches this activity to WebViewHost before storing the callback, so onActivityResult
        // can deliver the chosen file through it.
        ServiceManager.getService(WebViewHost.class).attachHost(this);
        mUploadMessage = valueCallback;
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // Same as onFileChooser but for the multi-file Uri[] callback.
        ServiceManager.getService(WebViewHost.class).attachHost(this);
        mFilePathCallback = filePathCallback;
    }

    @Override
    protected boolean isSupportTriggerThirdLogin() {
        return true;
    }

    @Override
    public void onWebLoadSuccess() {
        try {
            TrackerEvent event = new OtherEvent();

            event.setPageName("web_container_page_on_web_load_suc");

            TrackerManager tracker = TrackerManager.getInstance();
            tracker.track(event);
        } catch (Exception e) {
            e.printStackTrace(); // 预防埋点发生问题，Crash
        }
    }

    @Override
    public void onWebLoadError() {

        try {
            TrackerEvent event = new OtherEvent();

            event.setPageName("web_container_page_on_web_load_error");

            TrackerManager tracker = TrackerManager.getInstance();
            tracker.track(event);
        } catch (Exception e) {
            e.printStackTrace(); // 预防埋点发生问题，Crash
        }
    }

    public void setVerticalScrollBarEnabled(boolean enabled) {
        mBrowserState.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void showLoadingView() {
        mBrowserState.showLoadingView();
    }

    @Override
    public void showNetErrorView() {
        mBrowserState.showNetErrorView();
    }

    @Override
    public void onPullToRefresh(PullToRefreshBase<SqBrowserView> refreshView) {

    }

    @Override
    public void addFooterView(View footerView) {
        mBrowserState.addFooterView(footerView);
    }

    public void addHeaderView(View headerView) {
        mBrowserState.addHeaderView(headerView);
    }

    public FrameLayout getFooterViewContainer() {
        return mBrowserState.getFooterViewContainer();
    }

    public FrameLayout getHeaderViewContainer() {
        return mBrowserState.getHeaderViewContainer();
    }

    public void setFooterViewTopShadowVisible(boolean visible) {
        mBrowserState.setFooterViewTopShadowVisible(visible);
    }

    public boolean canGoBack() {
        return mBrowserState.canGoBack();
    }

    public boolean canGoForward() {
        return mBrowserState.canGoForward();
    }

    public void goBack() {
        mBrowserState.goBack();
    }

    public void goForward() {
        mBrowserState.goForward();
    }

    /**
     * Loads through the two-argument overload with loadFromBackForward true, then records
     * web_container_load_url; shouldOverrideUrlLoading passes false instead.
     */
    public void loadUrl(String url) {
        loadUrl(url, true);

        try {
            TrackerEvent event = new OtherEvent();

            event.setPageName("web_container_load_url");
            event.putParam("web_url", url);

            TrackerManager tracker = TrackerManager.getInstance();
            tracker.track(event);
        } catch (Exception e) {
            e.printStackTrace(); // 预防埋点发生问题，Crash
        }

    }

    public void reloadUrl(String url, boolean restoreHistoryPage) {
        mBrowserState.reloadUrl(url, restoreHistoryPage);
    }

    @Override
    public void loadUrl(String url, boolean loadFromBackForward) {
        mBrowserState.loadUrl(url, loadFromBackForward);
    }

    public void loadJavascriptUrl(String methodName) {
        mBrowserState.loadJavascriptUrl(methodName);
    }

    public void loadJavascriptUrl(String methodName, String params) {
        mBrowserState.loadJavascriptUrl(methodName, params);
    }

    @Override
    public String getOriginUrl() {
        return mBrowserState.getOriginUrl();
    }

    public String getCurrentUrl() {
        return mBrowserState.getCurrentUrl();
    }

    public SqBrowserView getBrowserView() {
        return mBrowserState.getBrowserView();
    }

    public void setCanLongClick(boolean canLongClick) {
        mBrowserState.setCanLongClick(canLongClick);
    }

    public void setPullToRefreshEnable(boolean pullToRefreshEnabled) {
        mBrowserState.setPullToRefreshEnable(pullToRefreshEnabled);
    }

    @Override
    public JsBridgeHandler getJsObject() {
        return mBrowserState.getJsObject();
    }

    @Override
    public JsBridgeHandler createDefaultJsObject() {
        return null;
    }

    public void addJavascriptInterface(Object object, String name) {
        mBrowserState.addJavascriptInterface(object, name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login result is offered to the state first, then WebViewHost receives the stored
        // file-chooser callbacks, then the base class runs, and finally the browser's web view
        // gets the same result.
        activityResult(requestCode, resultCode, data);
        // 处理webview选择文件的返回值
        ServiceManager.getService(WebViewHost.class).handleFileChooserResult(this, mFilePathCallback, mUploadMessage, requestCode,
                resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        getBrowserView().getWebView().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Protected hook so subclasses can change what happens with a result before the file-chooser
     * handling runs.
     */
    protected void activityResult(int requestCode, int resultCode, Intent data) {
        if (mBrowserState != null) {
            mBrowserState.activityResultFromLogin(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onBackFromExternal(String externalApp) {
        // Returning from an external app first navigates to tab 0, then lets the base class handle
        // the return.
        ServiceManager.getService(IntentRouter.class).navigateToTab(this, 0);
        super.onBackFromExternal(externalApp);
    }

    public void enableBrowserOptionsClicker(boolean enabled) {
        if (mBrowserState != null) {
            mBrowserState.enableBrowserOptionsClicker(enabled);
        }
    }

    public void setErrorText(String errorText) {
        if (mBrowserState != null) {
            mBrowserState.setErrorText(errorText);
        }
    }

    /**
     * Launches this class itself with the given params.
     */
    public static void open(Context context, BrowserParams params) {
        open(context, params, BrowserActivity.class);
    }

    /**
     * Builds the Intent with getOpenIntent and starts it through ActivityLauncher from the given
     * context.
     */
    public static void open(Context context, BrowserParams params, Class<? extends BrowserActivity> webactivity) {
        Intent intent = getOpenIntent(context, params, webactivity);
        ActivityLauncher.startActivityFromContext(context, intent);
    }

    /**
     * A null class falls back to BrowserActivity. titleBarHover is carried as titleMode hover,
     * which changes the caller's params object; getIntentData turns that back into titleBarHover.
     * Title and URL are written under the deprecated keys, which getIntentData reads first.
     */
    public static Intent getOpenIntent(Context context, BrowserParams params, Class<? extends BrowserActivity> webactivity) {
        if (webactivity == null) {
            webactivity = BrowserActivity.class;
        }
        if (params.titleBarHover) {
            params.titleMode = TITLE_MODE_HOVER;
        }
        Intent intent = new Intent(context, webactivity);
        intent.putExtra(INTENT_EXTRANAME_TITLE, params.title);
        intent.putExtra(INTENT_EXTRANAME_URL, params.url);
        intent.putExtra(INTENT_EXTRANAME_SCROLL, params.showScrollBar);
        intent.putExtra(INTENT_MENU_STATUS, params.menuMode);
        intent.putExtra(INTENT_TITLE_MODE, params.titleMode);
        intent.putExtra(INTENT_SCROLL_ENABLED, params.scrollEnabled);
        intent.putExtra(INTENT_OFFSET_HEIGHT, params.offsetHeight);
        intent.putExtra(INTENT_SCROLL_MODE, params.scrollMode);
        intent.putExtra(INTENT_ADD_BACKGROUND_MASK, params.addMaskOnOpenScrollBackground);
        intent.putExtra(INTENT_SHOW_ACTIONBAR, params.showActionBar);
        intent.putExtra(INTENT_CAN_IGNORE_PERMISSION, params.canIgnorePermission);
        intent.putExtra(INTENT_GOBACK_ENABLE, params.goBackEnable);
        intent.putExtra(INTENT_IS_DOWNLOADABLE, params.isDownloadable);
        intent.putExtra(INTENT_IS_IGNORE_SCHEME_WHITE_LIST, params.isIgnoreSchemeWhiteList);
        return intent;
    }

}
