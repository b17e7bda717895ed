package com.norveza.browser.jsapi;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.BrowserState;
import com.norveza.browser.WebBrowserContainerView;
import com.norveza.browser.jsapi.business.JsBrowserStateBusiness;
import com.norveza.browser.jsapi.business.JsCommonBusiness;
import com.norveza.browser.jsapi.business.JsCommonUIBusiness;
import com.norveza.browser.jsapi.business.JsOpenPageBusiness;
import com.norveza.browser.jsapi.business.JsUIBusiness;
import com.norveza.browser.jsapi.business.JsUserInfoBusiness;
import com.norveza.browser.jsapi.listener.ResetTopclassListener;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.controller.api.web.JsBridgeHandler;
import com.norveza.controller.api.web.WebViewPlugin;
import com.norveza.controller.main.R;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

import org.json.JSONObject;

/**
 * Basic JS interface exposed to Norveza web pages.
 */
public class SqWebJsApiBase implements ICommonBaseInteract, ICommonBussiness, IJsApiDeviceInfo, JsBridgeHandler {

    protected static final String TAG = "SqWebJsApiBase";
    /**
     * AppConfig.DEBUG is read once, when the class loads.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /** Js interface object **/
    public static final String JS_OBJECT = "anNorvezaForSqWebJS";

    /** Scroll mode - gradient **/
    public static final String SCROLL_MODE_ALPHA = "1";
    /** Scrolling mode - fixed images **/
    public static final String SCROLL_MODE_IMAGE = "0";
    /** Scroll switch - on **/
    public static final String SCROLL_SWITCH_OPEN = "open";
    /** JS action result - success **/
    public static final int JSACTION_RETURN_SUCCESS = 1;
    /** JS action result - failed **/
    public static final int JSACTION_RETURN_FAIL = 0;

    /** Top class value, updated through the business callbacks **/
    protected String mTopClass = "502";

    /** Type passed on when opening a book catalog **/
    protected String mDisType;
    /** JS Business class of webView state **/
    protected JsBrowserStateBusiness mJsBrowserStateBusiness;
    /**
     * JS Business class of webView Open the page
     */
    protected JsOpenPageBusiness mJsOpenPageBusiness;
    /**
     * JS Business class of webViewUser Class
     */
    protected JsUserInfoBusiness mJsUserInfoBusiness;
    /**
     * JS Business class of webView public Class
     */
    protected JsCommonBusiness mJsCommonBusiness;
    /**
     * JS Business class of webView Interface Class
     */
    private JsUIBusiness mJsUIBusiness;
    /**
     * JS Business class of webView Public interface class
     */
    protected JsCommonUIBusiness mJsCommonUIBusiness;

    private SqBrowserView mSqBrowserView;
    private Activity mActivity;
    private BrowserState mBrowserState;

    private IJSServiceProxy mJSService;

    private WebBrowserContainerView mWebBrowserContainerView;

    public SqWebJsApiBase(BrowserState browserState) {
        mSqBrowserView = browserState.getBrowserView();
        // The view's context must be an Activity, or this cast throws ClassCastException during
        // construction.
        mActivity = (Activity) mSqBrowserView.getContext();
        mBrowserState = browserState;
        init();
    }

    /**
     * This constructor has no BrowserState, so no JsBrowserStateBusiness is created. The share and
     * collection calls then return 0, and the action bar calls do nothing.
     */
    public SqWebJsApiBase(SqBrowserView sqWebView) {
        mSqBrowserView = sqWebView;
        mActivity = (Activity) mSqBrowserView.getContext();
        init();
    }

    /**
     * Refresh webview
     */
    public void refresh() {
        // The retry touches views, so it is posted to the UI thread. mBrowserState is read when
        // the Runnable runs, so a release() in between turns it into a no-op.
        mJsUIBusiness.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (mBrowserState != null) {
                    // A retry only happens while the browser view is visible on screen.
                    if (mBrowserState.getBrowserView().isShown()) {
                        mBrowserState.onRetryClicked();
                    }
                }
            }
        });
    }

    /**
     * Gets the Activity that this page is in
     *
     * @return Activity
     */
    public final Activity getActivity() {
        return mActivity;
    }

    /**
     * Load webview error
     */
    public void loadError() {
        // Logging only happens in debug builds.
        if (DEBUG)
            AppLog.e(TAG, "SqWebJsApiBase.loadError()");
        if (mBrowserState != null) {
            mBrowserState.onWebLoadError();
        }
    }

    /**
     * The webview finishes loading
     */
    public void loadFinish() {
        if (DEBUG)
            AppLog.d(TAG, "SqWebJsApiBase.loadFinish()");
        if (mBrowserState != null) {
            mBrowserState.onWebLoadSuccess();
        }
    }

    private void setBrowserState(BrowserState browserState) {
        setWebView(browserState.getBrowserView());
        mBrowserState = browserState;
        mJsBrowserStateBusiness = new JsBrowserStateBusiness(mBrowserState);
    }

    /**
     * The container view must be set first because every business object is built with it. The
     * state business exists only when a BrowserState was given, so every use of
     * mJsBrowserStateBusiness has to allow for null.
     */
    private void init() {
        if (mBrowserState != null) {
            mWebBrowserContainerView = mBrowserState.getWebContainerView();
        } else {
            // On this branch mBrowserState is null, so the container view is built without a
            // state.
            mWebBrowserContainerView = new WebBrowserContainerView(mSqBrowserView, mBrowserState);
        }
        mJsCommonBusiness = new JsCommonBusiness(mActivity, mWebBrowserContainerView);
        mJsUserInfoBusiness = new JsUserInfoBusiness(mActivity, mWebBrowserContainerView);
        if (mBrowserState != null) {
            // setBrowserState also reassigns mSqBrowserView from the state. This is the same view
            // the constructor already read.
            setBrowserState(mBrowserState);
        }
        mJsOpenPageBusiness = new JsOpenPageBusiness(mActivity, mWebBrowserContainerView);
        mJsUIBusiness = new JsUIBusiness(mActivity, mWebBrowserContainerView);
        mJsCommonUIBusiness = new JsCommonUIBusiness(mActivity, mWebBrowserContainerView);
    }


    /**
     * Update the gradient percentage of the action bar
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void refreshActionBarAlpha(String json) {
        if (mJsBrowserStateBusiness != null) {
            mJsBrowserStateBusiness.refreshActionBarAlpha(json);
        }
    }


    /**
     * Set the style of the action bar
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void controlActionBarStyle(String json) {
        if (mJsBrowserStateBusiness != null) {
            mJsBrowserStateBusiness.controlActionBarStyle(json);
        }
    }

    /**
     * Dynamically hide or display the share control
     *
     * @return the business result, 0 when there is no browser state
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int controllShare(String json) {
        // Returns JSACTION_RETURN_FAIL (0) when the object was built without a BrowserState.
        return mJsBrowserStateBusiness != null ? mJsBrowserStateBusiness.controllShare(json) : JSACTION_RETURN_FAIL;
    }

    /**
     * Dynamically hide or display the collection control
     *
     * @return the business result, 0 when there is no browser state
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int controllCollection(String json) {
        return mJsBrowserStateBusiness != null ? mJsBrowserStateBusiness.controllCollection(json) : JSACTION_RETURN_FAIL;
    }

    /**
     * Set the background color of the ActionBar of the current page
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void setActionBarColor(String argsValue) {
        if (mJsBrowserStateBusiness != null) {
            // The static setter takes mBrowserState directly. The instance check stands in for "a
            // browser state was given at construction".
            JsBrowserStateBusiness.setActionBarColor(argsValue, mBrowserState);
        }
    }

    /**
     * Get page-related parameters
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getViewport(String args) {
        return mJsUIBusiness.getViewport(args);
    }

    private String getFailMessage() {
        return AppContextHolder.getApplication().getString(R.string.webview_data_fail);
    }

    /**
     * Get the JSON of the NorveZa bookmark
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getNorvezaBookMark(String json) {
        return JsCommonBusiness.getNorvezaBookMark(json);
    }

    /**
     * Whether to display non-wifi alert boxes
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String isNeedNotifyNoWifi(String json) {
        return mJsCommonBusiness.isNeedNotifyNoWifi(json);
    }

    /**
     * Check whether third-party applications are installed
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String isAppInstalled(String jsonParames) {
        // This passes the hosting Activity, which is null after release().
        return mJsCommonBusiness.isAppInstalled(getActivity(), jsonParames);

    }

    /**
     * Download a third-party application
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void downloadThirdPartApk(String jsonParames) {
        mJsCommonBusiness.downloadThirdPartApk(getActivity(), jsonParames);
    }

    /**
     * Open a url in the app browser
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openUrlByAppWebkit(String jsonParames) {
        return mJsOpenPageBusiness.openUrlByAppWebkit(jsonParames);
    }

    /**
     * Open a defined page in the app browser
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openDefineByAppWebkit(String jsonParames) {
        return mJsOpenPageBusiness.openDefineByAppWebkit(jsonParames);
    }

    /**
     * Monthly information
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String callUserMonthlyInfo() {
        return mJsUserInfoBusiness.callUserMonthlyInfo();
    }

    /**
     * Open an app web page
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppWebPage(String jsonParames) {
        return mJsOpenPageBusiness.openAppWebPage(jsonParames);
    }

    /**
     * Pass monthly information from the page to the app
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void setMonthlyInfo(String json) {
        mJsUserInfoBusiness.setMonthlyInfo(json);
    }

    /**
     * Open the reader page
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int readPayBook(String json) {
        // The current mTopClass (initially "502") is passed in. The business may replace it
        // through the callback, and later catalog and bookmark calls then receive the new value.
        return mJsOpenPageBusiness.readPayBook(json, mTopClass, new ResetTopclassListener() {
            @Override
            public void setTopclassValue(String topclass) {
                mTopClass = topclass;
            }
        });
    }

    /**
     * Open the book cover page
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppBookCover(String jsonParames) {
        return mJsOpenPageBusiness.openAppBookCover(jsonParames);
    }

    /**
     * Control webpage loading
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int controlAppPageActive(String json) {
        // The page reports its own load outcome. Both results go to loadError or loadFinish, which
        // forward to the browser state when one exists.
        return mJsUIBusiness.controlAppPageActive(json, new JsBrowserStateBusiness.controlAppPageListener() {
            @Override
            public void loadPageError() {
                loadError();
            }

            @Override
            public void loadPageFinish() {
                loadFinish();
            }
        });
    }

    /**
     * Gets the height of the UI separation
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    @Deprecated
    public String onCallAppWebTopHeight(String args) {
        // The top-height reply also marks the page as loaded through loadFinish.
        return mJsUIBusiness.onCallAppWebTopHeight(args, new JsBrowserStateBusiness.OnWebTopHeightListener() {

            @Override
            public void loadTopHeightFinish() {
                loadFinish();
            }
        });
    }

    /**
     * Open the book catalog
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppBookCatalog(String jsonParames) {
        // This also passes mDisType, which stays null unless setDisType was called first.
        return mJsOpenPageBusiness.openAppBookCatalog(jsonParames, mDisType, mTopClass, new ResetTopclassListener() {
            @Override
            public void setTopclassValue(String topclass) {
                mTopClass = topclass;
            }
        });
    }

    /**
     * Open the catalog of a free book
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppFreeBookCatalog(String args) {
        return mJsOpenPageBusiness.openAppFreeBookCatalog(args);
    }

    /**
     * No longer supported: shows an error toast and returns 0
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppAuthor(String jsonParames) {
        // The author page is not supported. Every call shows the same fixed toast and returns 0.
        ToastHelper.showShortToast("调用异常");
        return 0;
    }

    /**
     * Open the login page
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppLoginActivity(String jsonParames) {
        return mJsOpenPageBusiness.openAppLoginActivity(jsonParames);
    }

    /**
     * Pass the user info refresh result back to the page
     */
    @Override
    public void callRefreshAppUserInfoCallback(int value) {
        // This method has no @JavascriptInterface, so page script cannot call it. Native code uses
        // it to push the refresh result to the page.
        mJsUserInfoBusiness.callRefreshAppUserInfoCallback(value);
    }

    /**
     * Gets the user's basic information
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getAppUserInfo(String json) {
        return mJsUserInfoBusiness.getAppUserInfoForBase(json);
    }

    /**
     * Set the selected monthly type
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void setSelectedMonthlyType(String json) {
        mJsUserInfoBusiness.setSelectedMonthlyType(json);
    }

    /**
     * This is static and reads shared monthly-type state, so it needs no instance.
     */
    static public String getMonthlyType() {
        return JsUserInfoBusiness.getMonthlyType();
    }

    /**
     * Open the bind mobile page
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppBindMobile(String json) {
        return mJsOpenPageBusiness.openAppBindMobile(json);
    }

    /**
     * Get the app configuration version
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getAppConfigVersion(String json) {
        return JsUserInfoBusiness.getAppConfigVersion(json);
    }

    /**
     * Show a message requested by the page
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int showAppMessage(String json) {
        return mJsUIBusiness.showAppMessage(json);
    }

    /**
     * Open the favourites page
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppMyFavouriteActivity(String args) {
        return mJsOpenPageBusiness.openAppMyFavouriteActivity(args);
    }

    /**
     * Finish the book cover page
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int callAppBookCoverFinsh(String args) {
        return mJsCommonBusiness.callAppBookCoverFinsh(args);
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getAppChangeTitleSize(String args) {
        return mJsBrowserStateBusiness != null ? mJsBrowserStateBusiness.getAppChangeTitleSize() : "{}";
    }

    /**
     * Change the title bar background on the UI thread
     *
     * @param jsonData json string
     * @return "{}"
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String callAppChangeTitleBackground(final String jsonData) {
        AppLog.d(TAG, "callAppChangeTitleBackground() " + jsonData);
        if (mJsBrowserStateBusiness != null) {
            // The page gets "{}" at once. The title change runs later on the UI thread, so the
            // return value never reflects its outcome.
            mJsBrowserStateBusiness.runOnUIThread(new Runnable() {
                // jsonData is declared final so this anonymous Runnable can capture it.
                public void run() {
                    mJsBrowserStateBusiness.callAppChangeTitleBackground(jsonData);
                }
            });
        }
        return "{}";
    }

    /**
     * Add a bookmark
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int addAppBookMark(String jsonParames) {
        // This shares mTopClass with readPayBook and openAppBookCatalog, so a value written back
        // here is seen by those calls.
        return JsCommonBusiness.addAppBookMark(jsonParames, mTopClass, new ResetTopclassListener() {
            public void setTopclassValue(String topclass) {
                mTopClass = topclass;
            }
        });

    }

    /*****************************
     * Obtain information about the downloaded books
     *********************************/
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getDownloadBookInfo(String json) {
        return mJsCommonBusiness.getDownloadBookInfo(json);
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getUserMobile(String json) {
        return mJsCommonBusiness.getUserMobile(json);
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppSendShareData(String json) {
        return mJsCommonBusiness.openAppSendShareData(json);
    }

    /**
     * Open the comment page
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openCommentPage(String jsonParames) {
        return mJsOpenPageBusiness.openCommentPage(jsonParames);
    }

    /**
     * Unified interface for opening an app native page
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String openAppActivity(String jsonParames) {
        return mJsOpenPageBusiness.openAppActivity(jsonParames);
    }

    /**
     * Open the bookstore home page
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openBookStore() {
        return mJsOpenPageBusiness.openBookStore();
    }


    /**
     * Update the resource id of a book source
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int updateBookSourceRid(String json) {
        return mJsCommonBusiness.updateBookSourceRid(json);
    }

    /**
     * Open or close a web view activity
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int controlAppWebViewActivity(String jsonparames) {
        return mJsUIBusiness.controlAppWebViewActivity(jsonparames);
    }

    /**
     * Monthly results are returned to the page
     */
    @Override
    public void callWebMonthlyResult() {
        // This is a native-to-page callback and is not exposed to script.
        mJsUserInfoBusiness.callWebMonthlyResult();
    }

    /**
     * Invoke the page's refresh-browser callback
     */
    @Override
    public void callRefreshBrowserCallback() {
        mJsCommonBusiness.callRefreshBrowserCallback();
    }

    /*****************************
     * Open the dou ticket page
     *************************************/
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void callOpenDouTicket() {
        mJsOpenPageBusiness.callOpenDouTicket();
    }

    /*****************************
     * Pass the page's refresh-browser parameters on
     *************************************/
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void refreshBrowserCallback(String jsonParames) {
        mJsCommonBusiness.refreshBrowserCallback(jsonParames);
    }

    /**
     * Return the new guide gift result to the page
     */
    @Override
    public void callWebNewGuideGiftResult() {
        mJsOpenPageBusiness.callWebNewGuideGiftResult();
    }

    /*****************************
     * Open the new guide gift check-in page
     *************************************/
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void newGuideGiftOpenCheckin(String jsonparames) {
        mJsOpenPageBusiness.newGuideGiftOpenCheckin(jsonparames);
    }

    /*****************************
     * Open the monthly buy page
     *************************************/
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int callOpenMonthlyBuy(String jsonparames) {
        return mJsUserInfoBusiness.callOpenMonthlyBuy(jsonparames);
    }

    /**
     * Refresh the user account
     *
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int callRefreshUserAccount() {
        return mJsUserInfoBusiness.callRefreshUserAccount();
    }

    /**
     * Open the check-in page
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int callOpenCheckin() {
        return mJsOpenPageBusiness.callOpenCheckin();
    }

    /**
     * Check the clipboard
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openClipboard(boolean jsonParames) {
        return mJsCommonBusiness.openClipboard(jsonParames);
    }

    /**
     * Copy text to the clipboard
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void copy2Clipboard(final String jsonParames) {
        mJsCommonBusiness.copy2Clipboard(jsonParames);
    }

    /**
     * Get clipboard text to paste into the web page
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String pasteToWebpage(int index) {
        // The index goes to pasteCode unchanged and is not checked here.
        return JsCommonBusiness.pasteCode(index);
    }

    /**
     * Refresh the user account; the parameter is ignored
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int callRefreshUserAccount(String jsonParames) {
        // This overload serves pages that pass an argument. It behaves exactly like the
        // no-argument version.
        return mJsUserInfoBusiness.callRefreshUserAccount();
    }

    /**
     * Forward the page's horizontal gesture state to the page callback
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int notifyWebHorizontalGuesture(String jsonParames) {
        // All three must hold: a state is present, its page callback implements
        // IWebHorizontalScroll, and the payload is non-empty. Otherwise the call is ignored.
        if (mBrowserState != null && mBrowserState.getPageCallback() instanceof IWebHorizontalScroll && !TextUtils.isEmpty(jsonParames)) {
            try {
                JSONObject obj = new JSONObject(jsonParames);
                // optString returns "" when the key is missing. "0".endsWith(s) is true for both
                // "0" and "", so a missing or empty touchState is passed on as true.
                String string = obj.optString("touchState");
                ((IWebHorizontalScroll) mBrowserState.getPageCallback()).notifyWebHorizontalGuestureAction("0".endsWith(string));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This returns success even when nothing was forwarded or the JSON failed to parse. Parse
        // errors are only printed.
        return JSACTION_RETURN_SUCCESS;
    }

    /**
     * to exec js interface implement plugin service
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String exec(String serviceName, String action, String params, String callbackFun) {
        // Returns "" when no plugin proxy has been attached through setJSService.
        if (mJSService != null)
            return mJSService.exec(serviceName, action, params, callbackFun);
        return "";
    }

    @Override
    public void setJSService(WebViewPlugin service) {
        // Plugins that do not implement IJSServiceProxy are ignored, and any previously attached
        // proxy stays in place.
        if (service instanceof IJSServiceProxy) {
            mJSService = (IJSServiceProxy) service;
        }
    }

    @Override
    public void release() {
        // After release, getActivity() returns null, and refresh, loadError and loadFinish do
        // nothing because they check mBrowserState.
        mBrowserState = null;
        mActivity = null;
        // Only the state business can be null here. The other four are always created in init().
        if (mJsBrowserStateBusiness != null) {
            mJsBrowserStateBusiness.release();
        }
        mJsOpenPageBusiness.release();
        mJsUserInfoBusiness.release();
        mJsCommonBusiness.release();
        mJsUIBusiness.release();
    }

    private SqBrowserView getWebView() {
        return mSqBrowserView;
    }

    /**
     * This only swaps the view reference. The business objects keep the container view they were
     * built with.
     */
    public void setWebView(SqBrowserView webView) {
        mSqBrowserView = webView;
    }

    public String getDisType() {
        return mDisType;
    }


    public void setDisType(String disType) {
        this.mDisType = disType;
    }

    @Override
    public String getInterfaceName() {
        // This is the name under which this object is exposed to page script.
        return JS_OBJECT;
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int setWaEntr(String json) {
        // not implemented
        return 0;
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getWaEntr(String json) {
        // not implemented
        return "";
    }
}
