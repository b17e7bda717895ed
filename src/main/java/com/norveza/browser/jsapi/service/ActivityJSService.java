/*
 * JavaScript service for activity-related calls. The three gift method names get a fixed code 304
 * reply without any work. The two ad method names are passed, with params and callbackId, to a
 * JsAdActivityBusiness. Any other name gets the base class's unsupported reply.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.JsAdActivityBusiness;

/**
 * 用于 Activity 相关打开
 */
public class ActivityJSService extends AbstractJSService {
    private static final String JS_NAME_GIFT_PAY_COMPONENT = "showGiftPayComponent";
    private static final String JS_NAME_GIFT_CACHED_BOOKS = "giftCachedBooks";
    private static final String JS_NAME_GIFT_SELECTED_BOOK = "giftSelectedBooks";
    private static final String JS_NAME_OPEN_AD_VIDEO = "openAdVideo"; // 打开广告视频
    private static final String JS_NAME_OPEN_AD_LOTTERY = "openAdLottery"; // 打开广告彩票
    private JsAdActivityBusiness mJsAdActivityBusiness;

    public ActivityJSService(Activity activity, IWebContainerView webView) {
        super(activity, webView);
        // Built once, with the activity and web view as resolved at construction; the activity is
        // null if it was already finishing.
        mJsAdActivityBusiness = new JsAdActivityBusiness(getAvailableActivity(), getWebView());
    }

    @Override
    public String exec(String methodName, String params, String callbackId) {
        switch (methodName) {
            case JS_NAME_GIFT_PAY_COMPONENT:
            case JS_NAME_GIFT_CACHED_BOOKS:
            case JS_NAME_GIFT_SELECTED_BOOK:
                // The gift cases ignore params and callbackId and build no reply object, returning
                // the literal JSON directly.
                return "{\"code\":304}";
            case JS_NAME_OPEN_AD_VIDEO:
                // Both ad calls pass callbackId along with params, and the business object's
                // string is returned to the page unchanged.
                return mJsAdActivityBusiness.showRewardAd(params, callbackId);
            case JS_NAME_OPEN_AD_LOTTERY:
                return mJsAdActivityBusiness.showLotteryAd(params, callbackId);
            default:
                break;
        }
        return super.exec(methodName, params, callbackId);
    }

    @Override
    public void onDestroy() {
    }
}
