/*
 * Connects JavaScript calls from a hosted web page to the app's account, login, third-party
 * authorization, membership and app-config data. Each public entry point takes the page's JSON
 * parameter string and usually a callback name. It returns a synchronous result string built by
 * the base class. Where the work finishes later, it sends a JSON payload to the page on the UI
 * thread, either through callbackToWeb or by calling invokeCallback directly. Callback names that
 * later refreshes need are stored in fields and fired by callRefreshAppUserInfoCallback and
 * callWebMonthlyResult. The activity and web container are held until release clears them, and
 * every page delivery checks the container for null first.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.WeakProxyFactory;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.account.ResultCallback;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountStatReporter;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.share.sdk.ShareChannel;
import com.norveza.share.sdk.ShareChannelUtil;
import com.norveza.share.sdk.ShareHandler;
import com.norveza.share.sdk.WeChatUtil;
import com.norveza.activity.SystemBarHelper;
import com.norveza.android.channel.AppConfig;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.IWebContainerView;
import com.norveza.common.CommonParams;
import com.norveza.common.utils.FileUtils2;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.model.collection.VipBannerSp;
import com.norveza.operation.beans.NorvezaVipBannerInfo;
import com.norveza.recharge.RechargeCache;
import com.norveza.security.AesUtil;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;
import com.norveza.user.LoginManager;
import com.norveza.y4.common.file.ReaderUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类，获取用户相关信息
 */
public class JsUserInfoBusiness extends BaseBusiness {

    /**
     * Log tag used by both the static and the instance methods.
     */
    protected static final String TAG = CommonUtils.addSqPrefix("JsUserInfoBusiness");

    /**
     * 默认的月票充值类型
     */
    private static String monthlyType = "1";

    /**
     * Callback name recorded by getAppUserInfoForBase. callRefreshAppUserInfoCallback does nothing
     * while it is null or empty.
     */
    private String mRefreshAppUserInfoCallback;

    /**
     * 月票购买之后的HTML回调函数
     */
    private String mMonthlyCallBack;

    private final String REFRESH_USER_EXTRAINFO = "1";

    /**
     * Set to null by release(). Runnables posted to the UI thread check these fields again when
     * they run instead of relying on their state at call time.
     */
    private Activity mActivity;
    private IWebContainerView mBrowserView;

    public JsUserInfoBusiness(Activity activity, IWebContainerView browserView) {
        mActivity = activity;
        mBrowserView = browserView;
    }

    /**
     * 判断用户是否发生变化
     *
     * @param params
     * @param callBackFuncName
     * @return
     */
    public String userChange(String params, final String callBackFuncName) {
        // webInfo ends as {"success":false}, because the second put replaces the first value
        // before toString is taken.
        final JSONObject jsonObject = new JSONObject();
        String webInfo = "";
        String userId = "";

        try {
            jsonObject.put("success", true);
            jsonObject.toString();
            jsonObject.put("success", false);
            webInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A params string that is not JSON leaves userId empty. That leads to the failure branch
        // below instead of an exception reaching the caller.
        try {
            JSONObject object = new JSONObject(params);
            userId = JsonUtils.getDecodedString(object, "userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only an empty userId calls the page, with the false payload, and the caller gets the
        // default error. Any non-empty userId returns success and sends no page callback.
        if (TextUtils.isEmpty(userId)) {
            if (mBrowserView != null) {
                mBrowserView.invokeCallback(callBackFuncName, webInfo);
            }
            return buildDefaultErrorResult();
        }

        return buildSuccessResult(null);
    }

    /**
     * Handler for the current third-party request. It is created on the UI thread for each call, a
     * later call replaces it, and release() releases it and clears it.
     */
    private ShareHandler mThirdLogin;
    /**
     * Kept in a field so the listener stays referenced for the life of this object, whatever the
     * proxy passed to the handler holds.
     */
    private ShareChannel mThirdUserInfoImpl;

    /**
     * 第三方登陆，获取第三方资料
     *
     * @param params
     * @param callback
     * @return
     */
    public String getThirdPartUserInfo(String params, String callback) {
        // Every rejection path sends this same empty object, so the page sees {} on failure.
        // Fields are added only by ThirdUserInfoImpl.onComplete.
        final JSONObject callbackJsonObject = new JSONObject();
        // When the network is down, a toast is shown and the page gets the empty object.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(
                    AppContextHolder.getApplication().getString(R.string.net_error_text));
            callbackToWeb(callback, callbackJsonObject);
            return buildDefaultErrorResult();
        }

        // A missing container, or an activity that is released or finishing, cannot host the
        // third-party flow, so the call fails before anything is posted.
        if (mBrowserView == null || mActivity == null || mActivity.isFinishing()) {
            callbackToWeb(callback, callbackJsonObject);
            return buildDefaultErrorResult();
        }

        if (TextUtils.isEmpty(params)) {
            callbackToWeb(callback, callbackJsonObject);
            return buildDefaultErrorResult();
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            String thirdType = jsonObject.optString("type");
            if (TextUtils.isEmpty(thirdType)) {
                callbackToWeb(callback, callbackJsonObject);
                return buildDefaultErrorResult();
            }

            // typeFromName maps the page's type name to a channel constant; -1 means the name is
            // not recognized.
            int type = ShareChannelUtil.typeFromName(thirdType);
            if (type == -1) {
                callbackToWeb(callback, callbackJsonObject);
                return buildDefaultErrorResult();
            }

            final int thirdLoginType = type;

            // The handler is created and started on the UI thread. The success returned at the end
            // only means the request was accepted; the outcome reaches the page later through the
            // callback.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // release() may run between posting and execution, so the activity is checked
                    // again here.
                    if (mActivity == null) {
                        return;
                    }
                    mThirdUserInfoImpl = new ThirdUserInfoImpl(callback, callbackJsonObject);
                    mThirdLogin = ShareChannelUtil.createHandler(thirdLoginType);
                    if (mThirdLogin == null) {
                        callbackToWeb(callback, callbackJsonObject);
                        return;
                    }
                    AccountStatReporter.reportEvent(thirdLoginType);
                    // Starts the flow with the literal action "getUserInfo". Results come back
                    // through ThirdUserInfoImpl, which writes into the shared callbackJsonObject.
                    mThirdLogin.share(mActivity,
                            WeakProxyFactory.createWeakProxy(mThirdUserInfoImpl), "getUserInfo");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callbackToWeb(callback, callbackJsonObject);
            return buildDefaultErrorResult();
        }
        return buildSuccessResult(null);
    }

    /**
     * 回调到H5
     */
    private void callbackToWeb(final String callback, final JSONObject callbackJsonObject) {
        // Delivery is posted to the UI thread, and the object is serialized only when the runnable
        // runs, so fields put before that moment are included. Nothing is sent if the container
        // was released in the meantime.
        runOnUIThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mBrowserView != null) {
                            mBrowserView.invokeCallback(callback, callbackJsonObject.toString());
                        }
                    }
                }
        );
    }

    /**
     * Returns {"rechargeMode": ...} for the userId in params. When params is empty or has no
     * userId, it uses the current account instead. The userId variable also holds the result, so
     * invalid params JSON skips the rest and returns an empty string.
     */
    public String getDefaultRechargeMode(String params) {
        final JSONObject jsonObject = new JSONObject();
        String userId = "";
        try {
            if (!TextUtils.isEmpty(params)) {
                userId = new JSONObject(params).optString("userId");
            }
            userId = TextUtils.isEmpty(userId) ? AccountUtil.getCurrentUserId() : userId;
            String rechargeMode = RechargeCache.getDefaultMode(userId);
            jsonObject.put("rechargeMode", rechargeMode);
            userId = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * 第三方登陆，获取授权信息
     *
     * @param params
     * @param callback
     * @return
     */
    public String authThirdpartAccountInfo(String params, final String callback) {
        // Only the type "weixin" starts an authorization. Any other or missing type still returns
        // success and never calls the page back. Malformed JSON returns an empty string instead of
        // the base error result.
        try {
            String tempType = "";
            boolean getUserInfo = false;
            if (!TextUtils.isEmpty(params)) {
                JSONObject jsonObject = new JSONObject(params);
                tempType = jsonObject.optString("type");
                getUserInfo = jsonObject.optBoolean("getUserInfo");
            }

            if (!TextUtils.isEmpty(tempType)) {
                if (TextUtils.equals("weixin", tempType)) {
                    // The getUserInfo flag from params decides whether a profile request follows a
                    // completed authorization.
                    weixinAuthor(mActivity, callback, getUserInfo);
                }
            }

            return buildSuccessResult(null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs WeChat authorization through the Umeng share API on the UI thread and, when asked,
     * chains a profile request. Both stages write into one callbackJsonObject and one dataJson, so
     * a fully successful run gives data.authInfo and data.userInfo together. mContext is cast to
     * Activity for both requests; the caller passes mActivity.
     */
    private void weixinAuthor(
            final Context mContext, final String callback, final boolean getUserInfo) {
        try {
            // Created outside the runnable so that the authorization listener and the profile
            // listener fill the same object.
            final JSONObject dataJson = new JSONObject();
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject callbackJsonObject = new JSONObject();
                    UMShareAPI.get(mContext).doOauthVerify((Activity) mContext, SHARE_MEDIA.WEIXIN,
                            new UMAuthListener() {
                                @Override
                                public void onComplete(SHARE_MEDIA platform, int action,
                                                       Map<String, String> data) {
                                    // A null or empty authorization map is reported as status "0"
                                    // with a failure message. It still goes on to the profile
                                    // request when getUserInfo is true.
                                    if (data == null || data.isEmpty()) {
                                        try {
                                            callbackJsonObject.put("status", "0");
                                            callbackJsonObject.put("message", "失败");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            callbackJsonObject.put("status", "200");
                                            callbackJsonObject.put("message", "成功");

                                            JSONObject authJson = new JSONObject();

                                            // Copies every entry of the authorization map into
                                            // authInfo as string pairs.
                                            for (Map.Entry<String, String> entry : data.entrySet()) {
                                                authJson.put(entry.getKey(), entry.getValue());
                                            }
                                            dataJson.put("authInfo", authJson);
                                            callbackJsonObject.put("data", dataJson);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Without getUserInfo, the page gets the authorization result
                                    // alone, for example
                                    // {"status":"200","message":...,"data":{"authInfo":{...}}}.
                                    if (!getUserInfo) {
                                        callbackToWeb(callback, callbackJsonObject);
                                        return;
                                    }
                                    // The profile listener changes status and message only on
                                    // failure. A successful profile keeps whatever status the
                                    // authorization stage set. userInfo reaches the page only if
                                    // the authorization branch attached dataJson under data.
                                    UMShareAPI.get(mContext).getPlatformInfo((Activity) mContext,
                                            SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                                                @Override
                                                public void onComplete(SHARE_MEDIA platform,
                                                                       int action,
                                                                       Map<String, String> data) {
                                                    // An empty profile map overwrites the status with
                                                    // "0" and a failure message, and delivers at once.
                                                    if (data == null || data.isEmpty()) {
                                                        try {
                                                            callbackJsonObject
                                                                    .put("status", "0");
                                                            callbackJsonObject
                                                                    .put("message", "失败");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        callbackToWeb(callback,
                                                                callbackJsonObject);
                                                        return;
                                                    }

                                                    JSONObject userInfoJson = new JSONObject();

                                                    // Each profile entry is put in its own try, so one
                                                    // failed put does not drop the remaining entries.
                                                    for (Map.Entry<String, String> entry : data
                                                            .entrySet()) {
                                                        try {
                                                            userInfoJson.put(entry.getKey(),
                                                                    entry.getValue());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    try {
                                                        // dataJson is already referenced from
                                                        // callbackJsonObject, so adding userInfo here
                                                        // updates the payload without putting data again.
                                                        dataJson.put("userInfo", userInfoJson);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    callbackToWeb(callback, callbackJsonObject);
                                                }

                                                @Override
                                                public void onError(SHARE_MEDIA platform, int action,
                                                                    Throwable t) {
                                                    try {
                                                        String status = "0";
                                                        String message = t.getMessage();
                                                        // When WeChat is not available, a failed profile
                                                        // request is reported as status "2" with an install
                                                        // prompt. Otherwise it is status "0" with the
                                                        // throwable's message.
                                                        if (!WeChatUtil.isWeChatAvailable(mActivity)) {
                                                            status = "2";
                                                            message = "请安装最新版微信客户端";
                                                        }
                                                        callbackJsonObject.put("status", status);

                                                        callbackJsonObject.put("status", status);
                                                        callbackJsonObject.put("message", message);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    callbackToWeb(callback, callbackJsonObject);
                                                }

                                                @Override
                                                public void onCancel(SHARE_MEDIA platform, int action) {
                                                    // Cancelling during the profile stage reports status
                                                    // "0", while cancelling during authorization reports
                                                    // "1".
                                                    try {
                                                        callbackJsonObject.put("status", "0");
                                                        callbackJsonObject.put("message", "用户取消");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    callbackToWeb(callback, callbackJsonObject);
                                                }
                                            });
                                }

                                @Override
                                public void onError(SHARE_MEDIA platform, int action,
                                                    Throwable t) {
                                    // Uses the same status mapping as the profile error: "2" with
                                    // the install prompt when WeChat is unavailable, otherwise "0"
                                    // with the throwable's message.
                                    try {
                                        String status = "0";
                                        String message = t.getMessage();
                                        if (!WeChatUtil.isWeChatAvailable(mActivity)) {
                                            status = "2";
                                            message = "请安装最新版微信客户端";
                                        }
                                        callbackJsonObject.put("status", status);

                                        callbackJsonObject.put("message", message);
                                        callbackToWeb(callback, callbackJsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA platform, int action) {
                                    try {
                                        // Cancelling authorization reports status "1" and sends no
                                        // profile request.
                                        callbackJsonObject.put("status", "1");
                                        callbackJsonObject.put("message", "取消");
                                        callbackToWeb(callback, callbackJsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            });
        } catch (Exception e) {
            // Catches only failures while posting the runnable. Exceptions inside the runnable or
            // the listeners happen later and do not pass through here.
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Always answers with the default error result and never calls the page back.
     */
    public String loginOrBindTaobao(String params, String callBack) {
        return buildDefaultErrorResult();
    }

    /**
     * 登陆
     *
     * @param params
     * @param callBack
     * @return
     */
    public String invokeLogin(final String params, final String callBack) {
        // Login goes ahead only when isAccountFeatureOn() returns false; a true result rejects the
        // call at once.
        if (AccountUtil.isAccountFeatureOn()) {
            return buildDefaultErrorResult();
        }

        // One object yields both payloads: sucResult is {"success":true} and failResult is
        // {"success":false}. Both are fixed before the asynchronous callback captures them.
        final JSONObject object = new JSONObject();
        String sucResult = "";
        String failResult = "";
        try {
            object.put("success", true);
            sucResult = object.toString();
            object.put("success", false);
            failResult = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // loginType defaults to 1 when it is absent or params is not JSON. Only the value 1 sets
        // needLogin on the share params.
        int loginType = 1;
        try {
            JSONObject jsonObject = new JSONObject(params);
            loginType = jsonObject.optInt("loginType", loginType);
            jsonObject.optBoolean("isRefresh");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ShareParams shareParams = new ShareParams.Builder()
                .setPlatform(201)
                .setNeedLogin(loginType == 1)
                .build();

        final String sucResultData = sucResult;
        final String failResultData = failResult;
        // resultCode 0 sends the success payload, and any other code sends the failure payload,
        // each posted to the UI thread.
        AccountManagerProvider.getInstance().login(mActivity, shareParams, new ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == 0) {
                    final String content = sucResultData;
                    runOnUIThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (mBrowserView != null) {
                                        mBrowserView.invokeCallback(callBack, content);
                                    }
                                }
                            }
                    );
                } else {
                    runOnUIThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (mBrowserView != null) {
                                        mBrowserView.invokeCallback(callBack, failResultData);
                                    }
                                }
                            }
                    );
                }
            }
        }, -1);
        // Returns success immediately; the login outcome reaches the page only through callBack.
        return buildSuccessResult(null);
    }

    /**
     * 购买会员，仅校验网络和参数
     *
     * @param params
     * @param callBack
     */
    public String buyMember(String params, String callBack) {
        // The page gets the empty object when the network is down or params is empty. Otherwise
        // success is returned and the page receives no callback.
        JSONObject callbackJsonObject = new JSONObject();
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(
                    AppContextHolder.getApplication().getString(R.string.net_error_text));
            callbackToWeb(callBack, callbackJsonObject);
            return buildDefaultErrorResult();
        }

        if (TextUtils.isEmpty(params)) {
            callbackToWeb(callBack, callbackJsonObject);
            return buildDefaultErrorResult();
        }
        return buildSuccessResult(null);
    }

    /**
     * 设置会员的购买类型
     *
     * @param params
     */
    public void setSelectedMonthlyType(String params) {
        // Stores the decoded monthlyType in the static field, which every instance shares and
        // getMonthlyType reads. Empty, missing or malformed input keeps the previous value,
        // initially "1".
        AppLog.i(TAG, "setSelectedMonthlyType " + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String type = JsonUtils.getDecodedString(jsonObject, "monthlyType");
            if (!TextUtils.isEmpty(type)) {
                setMonthlyType(type);
            }
        } catch (JSONException e) {
            AppLog.e(TAG, " e = " + e);
        }
    }

    /**
     * Records the page's refresh callback even when the user is logged out, then returns the user
     * snapshot as JSON. A logged-out user or a JSON failure yields "{}".
     */
    public String getAppUserInfoForBase(String callbackString) {
        AppLog.i(TAG, "getUserInfo() " + callbackString);
        if (!TextUtils.isEmpty(callbackString)) {
            try {
                JSONObject object = new JSONObject(callbackString);
                mRefreshAppUserInfoCallback = JsonUtils.getDecodedString(object, "callback");
            } catch (JSONException e) {
                AppLog.e(TAG, e.getMessage());
            }
        }
        if (AccountUtil.isLoggedIn()) {
            // String fields are URL-encoded with JsonUtils.urlEncode before they are put.
            // authorState and memberType are put unencoded.
            DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
            JSONObject mainJsonObject = new JSONObject();
            try {
                mainJsonObject.put("user_id", JsonUtils.urlEncode(userInfo.getUserId()));
                mainJsonObject.put("nickName", JsonUtils.urlEncode(userInfo.getNickName()));
                mainJsonObject.put("session", JsonUtils.urlEncode(userInfo.getSession()));
                mainJsonObject.put("head", JsonUtils.urlEncode(userInfo.getHead()));
                mainJsonObject.put("authorState", userInfo.getAuthorState());
                // The isLogin field carries this VIP flag as "1" or "0", not the login state. The
                // isAlipayBound result, held in isTaobaoKey, feeds alipayBind.
                boolean isVipUser = AccountUtil.isVip(
                        AccountManagerProvider.getInstance().getCurrentUserInfo());

                boolean isTaobaoKey = AccountUtil.isAlipayBound(userInfo);

                mainJsonObject.put("isLogin", JsonUtils.urlEncode(isVipUser ? "1" : "0"));
                mainJsonObject.put("alipayBind", JsonUtils.urlEncode(isTaobaoKey ? "1" : "0"));
                mainJsonObject.put("alipayKey", JsonUtils.urlEncode(userInfo.getAlipayKey()));
                mainJsonObject.put("taobaoKey", JsonUtils.urlEncode(userInfo.getTaobaoKey()));
                mainJsonObject.put("sinaKey", JsonUtils.urlEncode(userInfo.getSinaKey()));
                mainJsonObject.put("qqKey", JsonUtils.urlEncode(userInfo.getQqKey()));
                mainJsonObject.put("wechatKey", JsonUtils.urlEncode(userInfo.getWechatKey()));
                mainJsonObject.put("mobile", JsonUtils.urlEncode(userInfo.getMobile()));

                final NorvezaVipBannerInfo info = VipBannerSp
                        .getVipBannerInfo(userInfo.getUserId());
                // When no banner entry is cached for this user, memberType defaults to 1.
                int state = info != null ? info.state : 1;
                mainJsonObject.put("memberType", state);

                String callback = mainJsonObject.toString();
                AppLog.i(TAG, callback);
                return callback;
            } catch (JSONException e) {
                e.printStackTrace();
                return "{}";
            }
        }
        return "{}";
    }

    /**
     * 调用H5刷新用户信息的回调函数
     */
    public void callRefreshAppUserInfoCallback(int type) {
        // Fires only when a callback was recorded and type equals this instance's hashCode(), so a
        // request carrying any other value is ignored. The page gets an empty argument.
        if (!TextUtils.isEmpty(mRefreshAppUserInfoCallback)) {
            if (type == hashCode()) {
                if (mBrowserView != null && mActivity != null && !mActivity.isFinishing()) {
                    mBrowserView.invokeCallback(mRefreshAppUserInfoCallback, "");
                }
            }
        }
    }

    /**
     * 获取用户的月票信息
     */
    public String getMemberInfo(String params, final String callback) {
        // Builds the monthly info on the calling thread and hands the finished string to the UI
        // thread. The caller receives only the success result, not the payload.
        final String info = callUserMonthlyInfo();
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.invokeCallback(callback, info);
                }
            }
        });
        return buildSuccessResult(null);
    }

    /**
     * 获取当前用户信息，并回调给H5
     *
     * @param params
     * @param callback
     * @return
     */
    public String getUserInfo(String params, final String callback) {
        // Unlike getAppUserInfoForBase, puts values without URL encoding, sends them to the page
        // and also returns them, for example
        // {"status":200,"data":{"userId":...,"isLogin":true,...}}. isLogin comes from
        // LoginManager. A JSONException returns an empty string and skips the callback.
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        JSONObject object = new JSONObject();
        try {
            object.put("status", 200);
            JSONObject dataJson = new JSONObject();
            dataJson.put("userId", userInfo.getUserId());
            dataJson.put("nickname", userInfo.getNickName());
            dataJson.put("gender", userInfo.getGender());
            dataJson.put("love", userInfo.getPreferenceGender());
            dataJson.put("photoUrl", userInfo.getHead());
            dataJson.put("token", userInfo.getToken());
            dataJson.put("isLogin", LoginManager.isLogin());
            dataJson.put("bindPhone", userInfo.getMobile());
            dataJson.put("bindWxKey", userInfo.getWechatKey());
            dataJson.put("bindWxName", userInfo.getWechatName());
            dataJson.put("memberState", userInfo.getMonthlyPaymentState());
            object.put("data", dataJson);
            final String json = object.toString();
            runOnUIThread(() -> {
                if (mBrowserView != null) {
                    mBrowserView.invokeCallback(callback, json);
                }
            });
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 返回用户的月票信息
     * 涉及的接口有：
     * 自动续费，普通月票，超级会员，新版超级月票
     *
     * @return
     */
    public String callUserMonthlyInfo() {
        // Builds a nested object with autoRenewInfo, monthlyInfo, superInfo, newInfo,
        // priorityInfo, highInfo and userCouponInfo. userCouponInfo groups the ticket, sign,
        // fullBuy, chapterBuy and buyRecord counters.
        JSONObject dataJsonObject = new JSONObject();

        JSONObject autoRenewJson = new JSONObject();
        JSONObject normalMonthlyInfoJson = new JSONObject();
        JSONObject superMonthlyInfoJson = new JSONObject();
        JSONObject newMonthlyInfoJson = new JSONObject();
        JSONObject userCouponInfoJson = new JSONObject();
        JSONObject ticketInfoJson = new JSONObject();
        JSONObject signInfoJson = new JSONObject();
        JSONObject fullBuyInfoJson = new JSONObject();
        JSONObject chapterBuyInfoJson = new JSONObject();
        JSONObject buyRecordJson = new JSONObject();
        JSONObject priorityInfoJson = new JSONObject();
        JSONObject highInfoJson = new JSONObject();

        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();

        try {

            autoRenewJson.put("autoRenewSwitch", userInfo.getAutoRenewSwitch());
            autoRenewJson.put("type", userInfo.getAutoRenewType());
            String renewtag = userInfo.getAutoRenewTag();
            // A null renew tag becomes an empty string. Further down, null payment states default
            // to "1" and a null remind flag defaults to "0".
            renewtag = renewtag == null ? "" : renewtag;
            autoRenewJson.put("autoRenewTag", renewtag);
            autoRenewJson.put("autoChargeTime", userInfo.getAutoChargeTime());

            String normalMonthlyState = userInfo.getMonthlyPaymentState() == null ? "1" : userInfo
                    .getMonthlyPaymentState();
            normalMonthlyInfoJson.put("monthlyType", normalMonthlyState);
            normalMonthlyInfoJson.put("expiredTime", userInfo.getMonthlyPaymentEndTime());
            normalMonthlyInfoJson.put("isRemind", (userInfo.getIsRemind() == null) ? "0" : userInfo
                    .getIsRemind());

            String supMonthlyState = userInfo.getSupperMonthlyPaymentState() == null ? "1"
                    : userInfo.getSupperMonthlyPaymentState();
            superMonthlyInfoJson.put("superType", supMonthlyState);
            superMonthlyInfoJson.put("expiredTime", userInfo.getSupperMonthlyPaymentEndTime());

            String newMonthlyState = userInfo.getNewMonthlyPaymentState() == null ? "1"
                    : userInfo.getNewMonthlyPaymentState();
            newMonthlyInfoJson.put("monthlyType", newMonthlyState);
            newMonthlyInfoJson.put("expiredTime", userInfo.getNewMonthlyPaymentEndTime());

            priorityInfoJson.put("superInfo", userInfo.getSupperMonthlyPriority());
            priorityInfoJson.put("monthlyInfo", userInfo.getCommonMonthlyPriority());
            priorityInfoJson.put("newInfo", userInfo.getNewMonthlyPriority());

            ticketInfoJson.put("unUsedNum", userInfo.getTicketUnUsedNum());
            signInfoJson.put("unUsedNum", userInfo.getSignUnUsedNum());
            fullBuyInfoJson.put("unUsedNum", userInfo.getFullCouponNum());
            fullBuyInfoJson.put("expiredTime", userInfo.getFullBuyExpiredTime());
            fullBuyInfoJson.put("totalUnUsedNum", userInfo.getFullBuyTotalUnUsedNum());
            chapterBuyInfoJson.put("unUsedNum", userInfo.getChapterCouponNum());
            chapterBuyInfoJson.put("usedNum", userInfo.getChapterBuyUsedNum());
            chapterBuyInfoJson.put("expiredTime", userInfo.getChapterBuyExpiredTime());
            chapterBuyInfoJson.put("totalUnUsedNum", userInfo.getChapterBuyTotalUnUsedNum());
            buyRecordJson.put("num", userInfo.getBuyRecordNum());

            userCouponInfoJson.put("ticket", ticketInfoJson);
            userCouponInfoJson.put("sign", signInfoJson);
            userCouponInfoJson.put("fullBuy", fullBuyInfoJson);
            userCouponInfoJson.put("chapterBuy", chapterBuyInfoJson);
            userCouponInfoJson.put("buyRecord", buyRecordJson);

            highInfoJson.put("isHigh", userInfo.getCommonHighly());
            highInfoJson.put("remainDay", userInfo.getHightlyRemainDay());

            // Sub-objects are attached only after they are filled. A JSONException partway through
            // returns whatever was attached so far, which is {} when it happens before this point.
            dataJsonObject.put("autoRenewInfo", autoRenewJson);
            dataJsonObject.put("monthlyInfo", normalMonthlyInfoJson);
            dataJsonObject.put("superInfo", superMonthlyInfoJson);
            dataJsonObject.put("newInfo", newMonthlyInfoJson);
            dataJsonObject.put("priorityInfo", priorityInfoJson);

            dataJsonObject.put("highInfo", highInfoJson);

            dataJsonObject.put("userCouponInfo", userCouponInfoJson);
        } catch (JSONException e) {
            AppLog.e(TAG, e.getMessage());
        }

        String result = dataJsonObject.toString();
        AppLog.d(TAG, "callUserMonthlyInfo()" + result);

        return result;
    }

    /**
     * 设置月票信息
     *
     * @param callbackString
     */
    public void setMonthlyInfo(String callbackString) {
        // Parses the monthlyInfo member into AccountMonthlyInfo with fastjson and applies it to
        // the current account. The user is read before the update and again after it, and both are
        // passed to notifyUserInfoChanged. No notification is sent when there is no current user.
        try {
            JSONObject json = new JSONObject(callbackString);
            AccountMonthlyInfo monthlyInfo = JSON
                    .parseObject(json.optString("monthlyInfo"), AccountMonthlyInfo.class);
            DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
            AccountManagerProvider.getInstance().updateMonthlyInfo(userInfo, monthlyInfo, null);
            if (userInfo != null) {
                DbUserInfo newUserInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
                AccountManagerProvider.getInstance().notifyUserInfoChanged(userInfo, newUserInfo);
            }
        } catch (JSONException e) {
            AppLog.e(TAG, e.getMessage());
        }
    }

    /**
     * 刷新用户账户信息
     *
     * @return 1
     */
    public int callRefreshUserAccount() {
        // Posts an EnableRefreshAccountEvent on the event bus for its subscribers and always
        // returns 1.
        AppLog.e(TAG, "callRefreshUserAccount");
        EventBus.post(new EnableRefreshAccountEvent());
        return 1;
    }

    /**
     * app配置的信息
     *
     * @param configString
     * @return
     */
    public static String getAppConfigVersion(String configString) {
        // Static, so it needs no attached page. Collects channel, version, device identifiers and
        // screen metrics into JSON, URL-encoding most string values, and returns "{}" if a put
        // fails.
        JSONObject jsonObject = new JSONObject();
        Application application = AppContextHolder.getApplication();
        try {
            jsonObject.put("channelInfo", AppConfig.getInstance().getRawData());
            jsonObject.put("appName", AppUtils.getAppName());
            jsonObject.put("appVerInfo", getAppVersionInfo(false));
            jsonObject.put("soft_id", JsonUtils.urlEncode("1"));
            jsonObject.put("ver", JsonUtils.urlEncode(com.norveza.support.global.app.AppConfig.getChannel()));
            jsonObject.put("appVer", JsonUtils.urlEncode(CommonParams.getAppVersion()));
            jsonObject.put("placeid", JsonUtils.urlEncode(CommonParams.getPlaceId()));
            // cur_fr is left out entirely when it is empty, rather than sent blank.
            if (!TextUtils.isEmpty(CommonParams.getCurFr())) {
                jsonObject.put("cur_fr", JsonUtils.urlEncode(CommonParams.getCurFr()));
            }
            // The device identifier is encrypted to hex by AesUtil.aesEncryptHex before it is
            // URL-encoded.
            jsonObject.put("imei",
                    JsonUtils.urlEncode(AesUtil.aesEncryptHex(CommonParams.getImei(), false)));
            jsonObject.put("sn", JsonUtils.urlEncode(CommonParams.getSN()));
            jsonObject.put("utdid", JsonUtils.urlEncode(CommonParams.getUtdid()));
            jsonObject.put("feature",
                    JsonUtils.urlEncode(FileUtils2.getReaderFeatureConfig()));
            jsonObject.put("schemeList", JsonUtils.toJsonArray(AppConfigManager.getSchemeList()));
            boolean isSupport = com.norveza.support.appconfig.AppConfig.getBoolean("isSupportYearRank", false);
            jsonObject.put("isSupportYearRank", isSupport);

            jsonObject.put("net", JsonUtils.urlEncode(CommonParams.getNetEnv()));
            // Pixel width and height are divided by the display density, for example 1080 px at
            // density 3.0 gives 360.
            jsonObject.put("width", ReaderUtils.getScreenWidth(application) / DisplayUtils
                    .getDensity(application));
            jsonObject.put("height", ReaderUtils.getScreenHeight(application) / DisplayUtils
                    .getDensity(application));
            jsonObject.put("statusBarHeight", SystemBarHelper.getStatusBarHeight());
            jsonObject.put("net_env", JsonUtils.urlEncode(NetworkUtils
                    .getNetworkType(AppContextHolder.getApplication())));
            jsonObject.put("platform", "115");
            jsonObject.put("appkey", "norvezaFast");

            String result = jsonObject.toString();
            AppLog.i(TAG, result);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * Builds a version line from parts joined by two spaces: a fixed label, the channel, the
     * default channel with "1" or "0" for the debug flag, and the place id. The sys code follows
     * when present. The fr value is appended with no separator unless it is null, empty or "xxxx".
     * For example, channel C, default D, place P, no sys code and no fr give the label then "  C
     * D0  P".
     */
    private static String getAppVersionInfo(boolean isDebug) {
        String info = "";
        String channel = com.norveza.support.global.app.AppConfig.getDefaultChannel();
        info = info + channel;
        if (isDebug) {
            info = info + "1";
        } else {
            info = info + "0";
        }
        String syscode = "";
        if (!TextUtils.isEmpty(CommonParams.getSysCode())) {
            syscode = "  " + CommonParams.getSysCode();
        }
        String cFr = "";
        if (!(CommonParams.getFr() == null || "".equals(CommonParams
                .getFr()) || "xxxx".equals(CommonParams.getFr()))) {
            cFr = CommonParams.getFr();
        }
        return "软件版本  " + com.norveza.support.global.app.AppConfig.getChannel() + "  " + info + "  " + CommonParams
                .getPlaceId() + syscode + cFr;
    }

    /**
     * Writes the static field, so the value is shared by every instance and outlives release().
     */
    private void setMonthlyType(String monthlyType) {
        JsUserInfoBusiness.monthlyType = monthlyType;
    }

    public static String getMonthlyType() {
        return monthlyType;
    }

    /**
     * Callback contract carrying a reward id and whether a ticket was used.
     */
    public interface OnRewardSuccessListener {
        void onRewardSuccess(String rewardId, boolean useTicket);
    }

    /**
     * 月票回调JS函数
     */
    private static final String JS_CALLBACK_REFRESH_MEMBER = "libSQ_callback_refreshVip";

    /**
     * 记录月票页面的H5回调函数
     *
     * @param callbackString
     */
    public int callOpenMonthlyBuy(String callbackString) {
        // Records the decoded callback name for callWebMonthlyResult and returns 1. Returns 0 when
        // the activity is released or the input is empty or not JSON, and in those cases the
        // earlier callback name is kept.
        if (mActivity == null) {
            return 0;
        }

        AppLog.i(TAG, "callOpenMonthlyBuy(): " + callbackString);
        if (TextUtils.isEmpty(callbackString)) {
            return 0;
        }
        try {
            JSONObject object = new JSONObject(callbackString);
            mMonthlyCallBack = JsonUtils.getDecodedString(object, "callback");
            return 1;
        } catch (JSONException e) {
            AppLog.e(TAG, e.getMessage());
            return 0;
        }
    }

    /**
     * 生成月票回调函数，调用H5，回调
     */
    public void callWebMonthlyResult() {
        // Falls back to the fixed refresh function name when no callback was recorded, so the page
        // is called either way, with an empty argument.
        String callback = mMonthlyCallBack;
        if (TextUtils.isEmpty(callback)) {
            callback = JS_CALLBACK_REFRESH_MEMBER;
        }
        if (mBrowserView != null && mActivity != null && !mActivity.isFinishing()) {
            mBrowserView.invokeCallback(callback, "");
        }
    }

    /**
     * 用于Web主动通知APP端主动关注或取消主动关注了某个作者。
     */
    public String notifyFollowChange(String callbackString) {
        // Checks only that authorId and status both decode to non-empty values; this method takes
        // no further action on success. Anything else returns the default error.
        if (!TextUtils.isEmpty(callbackString)) {
            try {
                JSONObject object = new JSONObject(callbackString);
                String id = JsonUtils.getDecodedString(object, "authorId");
                String authorType = JsonUtils.getDecodedString(object, "status");

                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(authorType)) {
                    return buildSuccessResult(null);
                }
            } catch (JSONException e) {
                AppLog.e(TAG, e.getMessage());
            }
        }
        return buildDefaultErrorResult();
    }

    /**
     * Takes the third-party result and copies tpid, nickname and headpic into the shared object as
     * tpUid, nickName and headPic, then delivers it. Keys that are absent are left out, and an
     * error delivers the object unchanged.
     */
    private class ThirdUserInfoImpl implements ShareChannel {

        private final String callback;
        private final JSONObject callbackJsonObject;

        ThirdUserInfoImpl(String callback, JSONObject callbackJsonObject) {
            this.callback = callback;
            this.callbackJsonObject = callbackJsonObject;
        }

        @Override
        public void onComplete(HashMap<String, String> map, String str) {
            if (map != null && !map.isEmpty()) {
                try {
                    if (map.containsKey("tpid")) {
                        callbackJsonObject.put("tpUid", map.get("tpid"));
                    }
                    if (map.containsKey("nickname")) {
                        callbackJsonObject.put("nickName", map.get("nickname"));
                    }
                    if (map.containsKey("headpic")) {
                        callbackJsonObject.put("headPic", map.get("headpic"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            callbackToWeb(callback, callbackJsonObject);
        }

        @Override
        public void onError(String str) {
            callbackToWeb(callback, callbackJsonObject);
        }
    }

    /**
     * Releases and drops the third-party handler, then detaches the activity and web container so
     * later callbacks find null and skip delivery. mThirdUserInfoImpl and the recorded callback
     * names are not cleared here.
     */
    @Override
    public void release() {
        if (mThirdLogin != null) {
            mThirdLogin.release();
            mThirdLogin = null;
        }
        mActivity = null;
        mBrowserView = null;
    }
}
