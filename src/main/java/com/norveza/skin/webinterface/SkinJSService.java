/*
 * JavaScript service for web pages that answers the getCurSkin action through a JsUIBusiness bound
 * to the host activity and web view, and passes every other action to AbstractJSService.
 */
package com.norveza.skin.webinterface;

import android.app.Activity;

import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.JsUIBusiness;
import com.norveza.browser.jsapi.service.AbstractJSService;

/**
 *  皮肤JS接口，提供获取当前皮肤信息
 */

public class SkinJSService extends AbstractJSService {

    private JsUIBusiness mJsUIBusiness;

    public SkinJSService(Activity activity, IWebContainerView webView) {
        super(activity, webView);
        // Created once, after super has stored the activity and web view that this reads.
        mJsUIBusiness = new JsUIBusiness(getAvailableActivity(), getWebView());
    }

    @Override
    public String exec(String action, String params, String callBack) {
        switch (action) {
            case "getCurSkin":
                return mJsUIBusiness.getCurSkin(params);
            default:
                break;
        }
        return super.exec(action, params, callBack);
    }

    @Override
    public void onDestroy() {
        // Releases the helper that was created in the constructor.
        mJsUIBusiness.release();
    }

}
