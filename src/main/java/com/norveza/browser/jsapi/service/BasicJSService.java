/*
 * Routes JavaScript bridge calls, named by an action string, to eight helper objects that the
 * constructor builds from one activity and web view. The switch in exec has one case per action.
 * Most handlers parse params as JSON and take its "params" object. They then pass it to a helper
 * and answer in one of two ways: through the page's callback via invokeCallback, or with a result
 * string returned at once. Many handlers hand the call to the parent's exec when "params" is
 * missing, and unknown actions and any thrown exception also end there. The generic "call-exec"
 * route works only after a proxy is set with setJSServiceImpl.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.activity.BaseActionBarPage;
import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.IJSServiceProxy;
import com.norveza.browser.jsapi.business.BaseBusiness;
import com.norveza.browser.jsapi.business.JsAdActivityBusiness;
import com.norveza.browser.jsapi.business.JsBookInfoBusiness;
import com.norveza.browser.jsapi.business.JsBrowserStateBusiness;
import com.norveza.browser.jsapi.business.JsCommonBusiness;
import com.norveza.browser.jsapi.business.JsCommonUIBusiness;
import com.norveza.browser.jsapi.business.JsDownloadBusiness;
import com.norveza.browser.jsapi.business.JsOpenPageBusiness;
import com.norveza.browser.jsapi.business.JsUIBusiness;
import com.norveza.browser.jsapi.business.JsUserInfoBusiness;
import com.norveza.security.SecurityHelper;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AbstractJSService, whose exec is the fallback for every call this class does not finish
 * itself.
 */
public class BasicJSService extends AbstractJSService {
    public static final String SERVICE_NAME = "basic";
    private static final String TAG = "BasicJSService";
    /**
     * Helpers are built once in the constructor and kept for the life of this service. Several
     * handlers reach more than one of them.
     */
    private JsUserInfoBusiness mJsUserInfoBusiness;
    private JsUIBusiness mJsUIBusiness;
    private JsCommonBusiness mJsCommonBusiness;
    private JsOpenPageBusiness mJsOpenPageBusiness;
    private JsCommonUIBusiness mJsCommonUIBusiness;
    private JsDownloadBusiness mJsDownloadBusiness;
    private JsAdActivityBusiness mJsAdActivityBusiness;
    private JsBookInfoBusiness mJsBookInfoBusiness;
    /**
     * Null until setJSServiceImpl is called; while it is null, "call-exec" falls back to the
     * parent.
     */
    private IJSServiceProxy mJSServiceProxy;

    public BasicJSService(Activity activity, IWebContainerView webView) {
        super(activity, webView);

        // All eight helpers get the same activity and web view, so they act on the same page.
        mJsUserInfoBusiness = new JsUserInfoBusiness(activity, webView);
        mJsUIBusiness = new JsUIBusiness(activity, webView);
        mJsCommonBusiness = new JsCommonBusiness(activity, webView);
        mJsOpenPageBusiness = new JsOpenPageBusiness(activity, webView);
        mJsCommonUIBusiness = new JsCommonUIBusiness(activity, webView);
        mJsDownloadBusiness = new JsDownloadBusiness(activity, webView);
        mJsAdActivityBusiness = new JsAdActivityBusiness(activity, webView);
        mJsBookInfoBusiness = new JsBookInfoBusiness(activity, webView);
    }

    /**
     * Can be called at any time. Later "call-exec" calls use whichever proxy was set last, and
     * passing null turns that route off again.
     */
    public void setJSServiceImpl(IJSServiceProxy jsServiceProxy) {
        mJSServiceProxy = jsServiceProxy;
    }

    /**
     * Returns a result string at once. The try covers only the switch, so a handler that throws
     * (for example, new JSONObject on params that are not JSON) is logged. The same action, params
     * and callback then go to super.exec, as does any action without a case.
     */
    @Override
    public String exec(String action, String params, String callback) {
        AppLog.debug(TAG, "exec " + action + " " + params + " " + callback);

        try {
            // Switching on a null action throws NullPointerException, which the catch below turns
            // into a call to super.exec.
            switch (action) {
                case "get-user-info":
                    return getUserInfo(params, callback);
                //获取会员信息
                case "get-member-info":
                    return getMemberInfo(params, callback);
                //选取皮肤列表
                case "get-skin-list":
                    return getSkinList(params, callback);
                //获取对应bookid的情况状态
                case "get-book-mark":
                    return getBookMark(params, callback);
                //获取标题栏的高度
                case "get-action-bar-size":
                    return getActionBarSize(callback);
                //隐藏或显示标题栏
                case "action-bar-show":
                    return actionBarShow(params, callback);
                case "close-loading":
                    return closeLoading();
                case "control-loading":
                    return controlLoading(params, callback);
                case "show-error":
                    return showErr();
                case "hide-loading-view":
                    return hideLoadingView();
                case "show-loading-view":
                    return showLoadingView(params);
                case "set-action-bar-color":
                    return setActionBarColor(params, callback);
                case "toast":
                    return toast(params, callback);
                case "copy":
                    return copy(params, callback);
                case "paste":
                    return paste(params, callback);
                case "hidden-app-nav":
                    return hideAppNav(callback);
                case "call-invoke-app":
                    return invokeApp(params, callback);
                case "navigation-app":
                    return navigation(params, callback);
                //调起月票购买
                case "call-app-buy-monthly":
                    return buyMonthly(params, callback);
                //Android安装应用判断
                case "call-is-install-app":
                    return isAppInstalled(params, callback);
                case "call-refresh-personal-account":
                    return refreshAccount();
                //调起分享
                case "open-activity-send-share":
                    return shareData(params, callback);
                //分享图片
                case "share-image":
                    return shareImage(params, callback);
                //集合控制web页面
                case "control-web-page":
                    return controlWebPage(params, callback);
                case "call-back-action":
                    return callBackAction();
                case "call-net-request":
                    return netRequest(params, callback);
                case "call-set-slide-back":
                    return setSlideAble(params);
                case "open-ad-video":
                    return openAdVideo(params, callback);
                case "open-ad-lottery":
                    return openAdLottery(params, callback);
                case "get-app-info":
                    return getAppInfo(params, callback);
                case "call-statistics-data":
                    return statisticsData(params);
                case "call-exec":
                    return execAnyMethod(params, callback);
                // Handled inline: opens the store and returns success without reading params or
                // callback.
                case "open-book-store":
                    mJsOpenPageBusiness.openBookStore();
                    return JsOpenPageBusiness.buildSuccessResult(null);
                case "open-book-shelf":
                    // The shelf is reached by a fixed JSON request that opens the main activity
                    // with its tab extra set to the bookshelf tab.
                    mJsOpenPageBusiness.openAppActivity("{\"pageName\":\"mainActivity\", \"params\":{\"com.norveza.intent.extra.TAB_NAME\":\"tag_bookshelf\"}}");
                    return JsOpenPageBusiness.buildSuccessResult(null);
                case "open-recharge-page-with-callback":
                    // Success is returned right after the request is handed off. The callback is
                    // passed to callOpenRecharge and is not invoked here.
                    openRecharge(params, callback);
                    return JsOpenPageBusiness.buildSuccessResult(null);
                case "call-set-stack-name":
                    return changeStack(params);
                case "call-global-event":
                    return postGlobalEvent(params, callback);
                case "add-app-book-mark":
                    return addAppBookMark(params, callback);
                // Both action names share one handler.
                case "get-book-mark-infos":
                case "get-book-marks":
                    return getBookMarks(params, callback);
                case "update-book-source-rid":
                    return updateBookSourceRid(params, callback);
                case "get-network-status":
                    return getNetworkStatus(callback);
                case "open-book-cover":
                    return openBookCover(params, callback);
                case "open-book-catalog":
                    return openBookCatalog(params);
                case "open-fans-band":
                    return openFansBand(params);
                case "get-specified-book-marks":
                    // Passes the raw params string, leaving JSON parsing to the helper.
                    return mJsBookInfoBusiness.getSpecifiedBookMarks(params, callback);
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        return super.exec(action, params, callback);
    }

    /**
     * A missing "params" object passes null to callOpenRecharge. Only a params string that is not
     * JSON throws, and exec's catch then sends the call to super.exec.
     */
    private void openRecharge(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject rechargeInfo = json.optJSONObject("params");
        mJsOpenPageBusiness.callOpenRecharge(rechargeInfo, callback);
    }

    private String getBookMarks(String params, String callback) {
        return mJsBookInfoBusiness.getBookMarkInfos(params, callback);
    }

    /**
     * Sends the helper's integer through buildDefaultCallData to the callback, and returns success
     * whatever that integer is.
     */
    private String updateBookSourceRid(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            int update = mJsCommonBusiness.updateBookSourceRid(input.toString());
            invokeCallback(callback, BaseBusiness.buildDefaultCallData(update));
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("update-book-source-rid", params, callback);
    }

    /**
     * Calls the static helper with an empty second argument and a null third one. The integer
     * result reaches the page only through the callback.
     */
    private String addAppBookMark(String params, String callback) throws Exception {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            int update = JsCommonBusiness.addAppBookMark(input.toString(), "", null);
            invokeCallback(callback, BaseBusiness.buildDefaultCallData(update));
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("add-app-book-mark", params, callback);
    }

    /**
     * Unlike most handlers, returns the helper's own result string instead of a fixed success
     * result.
     */
    private String postGlobalEvent(String params, String callback) throws Exception {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            return mJsCommonUIBusiness.postGlobalEvent(input);
        }
        return super.exec("call-global-event", params, callback);
    }

    /**
     * Always returns success; a missing "params" object just skips the stack change.
     */
    private String changeStack(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            mJsCommonBusiness.changeStack(input);
        }
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * Needs all three: a "params" array, a proxy set by setJSServiceImpl, and at least four
     * entries, with entries after the fourth ignored. For {"params":["g","f","d","7"]} the proxy
     * gets exec("g","f","d","7"), and its return value becomes this call's result. The callback
     * argument is not used on this path; the fourth array entry serves as the callback id instead.
     */
    private String execAnyMethod(String params, String callback) throws Exception {
        JSONObject json = new JSONObject(params);
        JSONArray array = json.optJSONArray("params");
        if (array != null && mJSServiceProxy != null && array.length() >= 4) {
            // 格式：[group, function, data, callbackId]
            String group = array.optString(0);
            String function = array.optString(1);
            String data = array.optString(2);
            String callbackId = array.optString(3);

            return mJSServiceProxy.exec(group, function, data, callbackId);
        } else {
            return super.exec("call-exec", params, callback);
        }
    }

    /**
     * The ad helper gets the callback along with the JSON string, and its return value is passed
     * back unchanged.
     */
    private String openAdVideo(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            return mJsAdActivityBusiness.showRewardAd(input.toString(), callback);
        }
        return super.exec("net-request", params, callback);
    }

    /**
     * Same shape as openAdVideo, but for the lottery ad: the helper's result is returned as is.
     */
    private String openAdLottery(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            return mJsAdActivityBusiness.showLotteryAd(input.toString(), callback);
        }
        return super.exec("open-adlottery", params, callback);
    }

    /**
     * The helper gets the JSON object itself, not its string form, plus the callback. Its return
     * value is returned unchanged.
     */
    private String netRequest(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            return mJsCommonBusiness.apiRequest(input, callback);
        }
        return super.exec("net-request", params, callback);
    }


    /**
     * Returns the helper's result from going back, not a fixed success result.
     */
    private String callBackAction() {
        return mJsOpenPageBusiness.back();
    }

    /**
     * Passes the control JSON to the helper and reports success. No callback is sent, so the page
     * learns nothing about the outcome.
     */
    private String controlWebPage(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            mJsUIBusiness.controlAppWebViewActivity(input.toString());
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("control-web-page", params, callback);
    }

    /**
     * No callback is passed to the helper, so sharing an image reports only the immediate success.
     */
    private String shareImage(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            mJsCommonBusiness.shareImage(input.toString());
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("share-image", params, callback);
    }

    /**
     * Unlike shareImage, this hands the callback to the share helper, which can answer the page
     * itself.
     */
    private String shareData(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            mJsCommonBusiness.share(input.toString(), callback);
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("open-activity-send-share", params, callback);
    }

    /**
     * Ignores params and always returns success after asking the helper to refresh.
     */
    private String refreshAccount() {
        mJsUserInfoBusiness.callRefreshUserAccount();
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * The callback goes to the helper, which answers the page itself; this method only reports
     * success.
     */
    private String isAppInstalled(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            mJsDownloadBusiness.isAppInstalled(input.toString(), callback);
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("call-is-install-app", params, callback);
    }

    /**
     * Returns success even when "params" is missing and nothing is opened.
     */
    private String buyMonthly(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            mJsUserInfoBusiness.callOpenMonthlyBuy(input.toString());
        }
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * The helper's navigation result string is sent to the callback as is, while the caller gets a
     * plain success result.
     */
    private String navigation(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            String result = mJsOpenPageBusiness.navigation(input.toString());
            invokeCallback(callback, result);
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("navigation-app", params, callback);
    }

    /**
     * Maps the helper's integer result with buildDefaultCallData before sending it to the
     * callback.
     */
    private String openBookCover(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            int result = mJsOpenPageBusiness.openAppBookCover(input.toString());
            invokeCallback(callback, BaseBusiness.buildDefaultCallData(result));
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("open-book-cover", params, callback);
    }

    private String invokeApp(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            mJsOpenPageBusiness.invokeApp(input.toString(), callback);
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("call-invoke-app", params, callback);
    }

    /**
     * A missing "maxLimit" makes optInt return 0, and that 0 is passed on as the size limit.
     * Nothing is sent to the callback here.
     */
    private String paste(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            int maxSize = input.optInt("maxLimit");
            JsCommonBusiness.pasteCode(maxSize);
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("paste", params, callback);
    }

    /**
     * A missing "text" key gives optString's empty string, which is still copied.
     */
    private String copy(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            String text = input.optString("text");
            mJsCommonBusiness.copy2Clipboard(text);
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("copy", params, callback);
    }

    private String toast(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            // The page's "msg" value is copied under "message" before the helper gets the JSON.
            // For example, {"msg":"Saved"} becomes {"msg":"Saved","message":"Saved"}, and a
            // missing "msg" gives an empty message.
            input.put("message", input.optString("msg"));
            mJsUIBusiness.showAppMessage(input.toString());
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("toast", params, callback);
    }

    private String setActionBarColor(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            // The color JSON is passed together with the page from getAvailableBrowserState, which
            // may be null.
            JsBrowserStateBusiness.setActionBarColor(input.toString(), getAvailableBrowserState());
            return BaseBusiness.buildSuccessResult(null);
        }
        return super.exec("set-action-bar-color", params, callback);
    }

    /**
     * params is not read. With no available page nothing is shown, yet success is still returned.
     */
    private String showLoadingView(String params) throws JSONException {
        BaseActionBarPage actionBarPage = getAvailableBrowserState();
        if (actionBarPage != null) {
            actionBarPage.showLoadingView();
        }
        return BaseBusiness.buildSuccessResult(null);
    }

    private String hideLoadingView() {
        BaseActionBarPage actionBarPage = getAvailableBrowserState();
        if (actionBarPage != null) {
            // Clears the network error view as well as the loading view, so a page that calls this
            // after an error is not left showing the error view.
            actionBarPage.dismissNetErrorView();
            actionBarPage.dismissLoadingView();
        }
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * Works like "action-bar-show" with {"show":false}. The helper's result goes both to the
     * callback and back to the caller.
     */
    private String hideAppNav(String callback) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("show", false);
        String result = mJsUIBusiness.show(param.toString());
        invokeCallback(callback, result);
        return result;
    }

    // {"loadError":"show"}：展示 error 视图
    private String showErr() {
        // The listener forwards error and finish events to the web view. It looks the view up when
        // each event fires and skips the event if the view is gone.
        mJsUIBusiness.controlAppPageActive("{\"loadError\":\"show\"}",
                new JsBrowserStateBusiness.controlAppPageListener() {
                    @Override
                    public void loadPageError() {
                        IWebContainerView webView = getWebView();
                        if (webView != null) {
                            webView.loadError();
                        }
                    }

                    @Override
                    public void loadPageFinish() {
                        IWebContainerView webView = getWebView();
                        if (webView != null) {
                            webView.loadFinish();
                        }
                    }
                });
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * A missing "params" object sends an empty string to the helper rather than failing. The same
     * kind of listener as in showErr routes the result to the web view.
     */
    private String controlLoading(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        String inputStr = input == null ? "" : input.toString();
        mJsUIBusiness.controlAppPageActive(inputStr, new JsBrowserStateBusiness.controlAppPageListener() {
            @Override
            public void loadPageError() {
                IWebContainerView webView = getWebView();
                if (webView != null) {
                    webView.loadError();
                }
            }

            @Override
            public void loadPageFinish() {
                IWebContainerView webView = getWebView();
                if (webView != null) {
                    webView.loadFinish();
                }
            }
        });
        return BaseBusiness.buildSuccessResult(null);
    }

    private String closeLoading() {
        // Sends the fixed {"loading":"hide"} command, so params and callback play no part.
        mJsUIBusiness.controlAppPageActive("{\"loading\":\"hide\"}", new JsBrowserStateBusiness.controlAppPageListener() {
            @Override
            public void loadPageError() {
                IWebContainerView webView = getWebView();
                if (webView != null) {
                    webView.loadError();
                }
            }

            @Override
            public void loadPageFinish() {
                IWebContainerView webView = getWebView();
                if (webView != null) {
                    webView.loadFinish();
                }
            }
        });
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * A missing "params" object sends an empty string to the helper. Unlike most handlers, this
     * returns the helper's result as well as sending it to the callback.
     */
    private String actionBarShow(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        String inputStr = input == null ? "" : input.toString();
        String result = mJsUIBusiness.show(inputStr);
        invokeCallback(callback, result);
        return result;
    }

    /**
     * Reads the title bar size from the current page, then returns it and also sends it to the
     * callback.
     */
    private String getActionBarSize(String callback) {
        String size = JsBrowserStateBusiness.getAppChangeTitleSize(getAvailableBrowserState());
        invokeCallback(callback, size);
        return size;
    }

    /**
     * A missing "params" object sends an empty string to the static lookup. The bookmark info
     * reaches the page only through the callback.
     */
    private String getBookMark(String params, String callback) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        String bookInfo = JsCommonBusiness.getNorvezaBookMark(input == null ? "" : input.toString());
        invokeCallback(callback, bookInfo);
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * Passes the whole raw params string, not the inner "params" object, to the skin lookup.
     */
    private String getSkinList(String params, String callback) {
        invokeCallback(callback, mJsUIBusiness.getCurSkin(params));
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * The helper receives the raw params and the callback and answers the page itself.
     */
    private String getMemberInfo(String params, String callback) {
        mJsUserInfoBusiness.getMemberInfo(params, callback);
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * The user info is built from the raw params string and sent through the callback; the caller
     * only gets success.
     */
    private String getUserInfo(String params, String callback) {
        invokeCallback(callback, mJsUserInfoBusiness.getAppUserInfoForBase(params));
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * Parses the helper's config string as JSON, so a non-JSON result throws and exec sends the
     * call to super.exec. The "feature" value is decrypted and rebuilt from underscore-separated
     * "key,value" pairs into an object that replaces the original string. Only pairs with exactly
     * two parts are kept, so "a,1_b,2_c" becomes {"a":"1","b":"2"}. If decryption gives an empty
     * or null string, the original value stays in place.
     */
    private String getAppInfo(String params, String callback) throws JSONException {
        String str = JsUserInfoBusiness.getAppConfigVersion(params);
        JSONObject json = new JSONObject(str);
        String featureStr = SecurityHelper.decrypt(json.optString("feature"));
        if (!TextUtils.isEmpty(featureStr)) {
            String[] features = featureStr.split("_");
            if (features != null) {
                JSONObject feature = new JSONObject();
                for (String f : features) {
                    String[] entry = f.split(",");
                    if (entry.length == 2) {
                        feature.put(entry[0], entry[1]);
                    }
                }
                json.put("feature", feature);
            }
        }
        invokeCallback(callback, json.toString());
        return BaseBusiness.buildSuccessResult(null);
    }

    private String getNetworkStatus(String callback) throws JSONException {
        // The platform network type string is mapped to a small integer before it reaches the
        // page, which receives {"status":n} through the callback.
        String type = NetworkUtils.getNetworkType(AppContextHolder.getApplication());
        // 0 无网络 1:移动网络 2:wifi -1:未知
        JSONObject json = new JSONObject();
        json.put("status", convertToResultNetStatus(type));
        invokeCallback(callback, json.toString());
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * Checks "nonet" first, then mobile types, then "wifi"; any other type string maps to -1.
     */
    private int convertToResultNetStatus(String type) {
        if ("nonet".equals(type)) return 0;
        else if (NetworkUtils.isMobileType(type)) return 1;
        else if ("wifi".equals(type)) return 2;
        // 未知
        return -1;
    }

    /**
     * Does nothing when callback is null or empty or no web view is available, so handlers can
     * call it without checking first.
     */
    private void invokeCallback(String callback, String data) {
        if (!TextUtils.isEmpty(callback) && getWebView() != null) {
            getWebView().invokeCallback(callback, data);
        }
    }

    /**
     * Passes the "params" object even when it is null, leaving the helper to decide what that
     * means.
     */
    private String setSlideAble(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        mJsUIBusiness.setSlideAble(input);
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * Returns success whether or not there was anything to record.
     */
    private String statisticsData(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            mJsCommonBusiness.statisticsData(input);
        }
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * Passes empty strings and null for the catalog helper's extra arguments; only the JSON string
     * comes from the page.
     */
    private String openBookCatalog(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            mJsOpenPageBusiness.openAppBookCatalog(input.toString(), "", "", null);
        }
        return BaseBusiness.buildSuccessResult(null);
    }

    /**
     * Opens the fans page only when "params" is present, and reports success either way.
     */
    private String openFansBand(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        JSONObject input = json.optJSONObject("params");
        if (input != null) {
            mJsOpenPageBusiness.openFansBandActivity(input.toString());
        }
        return BaseBusiness.buildSuccessResult(null);
    }

}
