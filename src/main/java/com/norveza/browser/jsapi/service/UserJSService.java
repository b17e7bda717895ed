/*
 * Routes user and account bridge actions to one JsUserInfoBusiness built in the constructor and
 * released in onDestroy. These cover user and member info, login, binding, membership purchase,
 * third-party accounts, recharge mode and user change. Unknown actions fall through to
 * AbstractJSService.exec.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.JsUserInfoBusiness;

public class UserJSService extends AbstractJSService {

    private final JsUserInfoBusiness mJsUserInfoBusiness;

    public UserJSService(Activity activity, IWebContainerView sqBrowserView) {
        super(activity, sqBrowserView);
        mJsUserInfoBusiness = new JsUserInfoBusiness(activity, sqBrowserView);
    }

    @Override
    public String exec(String action, String args, final String callback) {
        // Each case returns the business method's string unchanged as the bridge result.
        switch(action) {
            case "notifyFollowChange":
                // NotifyFollowChange and getDefaultRechargeMode take args only; every other action
                // here also hands the JS callback to the business method.
                return mJsUserInfoBusiness.notifyFollowChange(args);
            case "getUserInfo":
                return mJsUserInfoBusiness.getUserInfo(args, callback);
            case "getMemberInfo":
                return mJsUserInfoBusiness.getMemberInfo(args, callback);
            case "loginOrBindTaobao":
                return mJsUserInfoBusiness.loginOrBindTaobao(args, callback);
            case "buyMember":
                return mJsUserInfoBusiness.buyMember(args, callback);
            case "getThirdPartUserInfo":
                return mJsUserInfoBusiness.getThirdPartUserInfo(args, callback);
            case "getDefaultRechargeMode":
                return mJsUserInfoBusiness.getDefaultRechargeMode(args);
            case "userChange":
                return mJsUserInfoBusiness.userChange(args, callback);
            case "invokeLogin":
                return mJsUserInfoBusiness.invokeLogin(args, callback);
            case "authThirdpartAccountInfo":
                return mJsUserInfoBusiness.authThirdpartAccountInfo(args, callback);
        }

        return super.exec(action, args, callback);
    }

    @Override
    public void onDestroy() {
        mJsUserInfoBusiness.release();
    }
}
