/*
 * Exposes a single bridge action, openNotification, served by a JsNotificationBusiness built in
 * the constructor; every other action goes to AbstractJSService.exec.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.JsNotificationBusiness;

public class NotificationJSService extends AbstractJSService {

    private JsNotificationBusiness mJsNotificationBusiness;

    public NotificationJSService(Activity activity, IWebContainerView sqBrowserView) {
        super(activity, sqBrowserView);

        mJsNotificationBusiness = new JsNotificationBusiness(activity, sqBrowserView);
    }

    @Override
    public String exec(String action, String args, String callback) {
        switch(action) {
            case "openNotification":
                // Args and the JS callback are passed through unchanged, and the business method's
                // string is returned as the bridge result.
                return mJsNotificationBusiness.openNotification(args, callback);
        }
        return super.exec(action, args, callback);
    }
}
