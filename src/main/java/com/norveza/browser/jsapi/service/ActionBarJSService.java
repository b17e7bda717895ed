/*
 * JavaScript service for the action bar. exec sends the "show" method to a JsUIBusiness, and any
 * other name gets the base class's unsupported reply. onDestroy releases the business object.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.JsUIBusiness;

public class ActionBarJSService extends AbstractJSService {

    private final JsUIBusiness mJsUIBusiness;

    public ActionBarJSService(Activity activity, IWebContainerView webView) {
        super(activity, webView);
        // Gets the activity as resolved at construction, which is null if it is already finishing.
        mJsUIBusiness = new JsUIBusiness(getAvailableActivity(), getWebView());
    }

    @Override
    public String exec(String methodName, String params, String callbackId) {
        switch (methodName) {
            case "show":
                return mJsUIBusiness.show(params);
            default:
                break;
        }
        return super.exec(methodName, params, callbackId);
    }

    @Override
    public void onDestroy() {
        mJsUIBusiness.release();
    }
}
