/*
 * Handles general bridge actions (network requests, statistics, slide-back, recharge, device
 * tokens, and string encryption or hashing) by handing them to JsCommonBusiness, JsUIBusiness or
 * JsOpenPageBusiness, all three built once in the constructor. Most actions parse args as a JSON
 * object first; a JSONException is logged and control falls through to AbstractJSService.exec,
 * whose value is returned. Actions that return BaseBusiness.buildSuccessResult(null) answer at
 * once, while the callback is handed on to the business method.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.BaseBusiness;
import com.norveza.browser.jsapi.business.JsCommonBusiness;
import com.norveza.browser.jsapi.business.JsOpenPageBusiness;
import com.norveza.browser.jsapi.business.JsUIBusiness;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonJSService extends AbstractJSService {

    private static final String TAG = "CommonJSService";

    private JsCommonBusiness mJsCommonBusiness;
    private JsUIBusiness mJsUIBusiness;
    private JsOpenPageBusiness mJsOpenPageBusiness;

    public CommonJSService(Activity activity, IWebContainerView sqBrowserView) {
        super(activity, sqBrowserView);

        mJsCommonBusiness = new JsCommonBusiness(activity, sqBrowserView);
        mJsUIBusiness = new JsUIBusiness(activity, sqBrowserView);
        mJsOpenPageBusiness = new JsOpenPageBusiness(activity, sqBrowserView);
    }

    @Override
    public String exec(String action, String args, final String callback) {
        try {
            switch(action) {
                // Has no result of its own: the break leads to the final super.exec, whose value
                // is returned.
                case "netRequest":
                    mJsCommonBusiness.apiRequest(new JSONObject(args), callback);
                    break;
                case "statisticsData":
                    mJsCommonBusiness.statisticsData(new JSONObject(args));
                    return BaseBusiness.buildSuccessResult(null);
                case "setSlideBack":
                    mJsUIBusiness.setSlideAble(new JSONObject(args));
                    return BaseBusiness.buildSuccessResult(null);
                case "openRecharge":
                    // Unlike the other cases, args here may be empty or malformed: json stays null
                    // and callOpenRecharge still runs, with the parse error printed only in debug
                    // builds.
                    JSONObject json = null;
                    if (!TextUtils.isEmpty(args)) {
                        try {
                            json = new JSONObject(args);
                        } catch (Exception e) {
                            if (AppConfig.DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mJsOpenPageBusiness.callOpenRecharge(json, callback);
                    return BaseBusiness.buildSuccessResult(null);
                case "directRecharge":
                    mJsCommonBusiness.directRecharge(args, callback);
                    return BaseBusiness.buildSuccessResult(null);
                // Static calls that ignore both args and callback.
                case "getWua":
                    return JsCommonBusiness.getWua();
                case "getMiniWua":
                    return JsCommonBusiness.getMiniWua();
                // Each crypto case returns the business method's string directly; args that are
                // not valid JSON end up in the JSONException handler.
                case "m9Encrypt":
                    return mJsCommonBusiness.encryptM9(new JSONObject(args));
                case "m9Decrypt":
                    return mJsCommonBusiness.decryptM9(new JSONObject(args));
                case "rc4Encrypt":
                    return mJsCommonBusiness.rc4Encrypt(new JSONObject(args));
                case "rc4Decrypt":
                    return mJsCommonBusiness.rc4Decrypt(new JSONObject(args));
                case "hmacSha1Encrypt":
                    return mJsCommonBusiness.hmacSha1Encrypt(new JSONObject(args));
                default:
                    super.exec(action, args, callback);
                    break;
            }
        }catch (JSONException e) {
            // After logging, execution continues to the super.exec below, so a malformed args
            // string for a local action yields the base class's answer.
            AppLog.errorTrace(TAG, e);

        }
        return super.exec(action, args, callback);
    }
}
