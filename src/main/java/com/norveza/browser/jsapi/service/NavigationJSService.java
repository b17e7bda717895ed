/*
 * Forwards page navigation, going back and launching another app to one JsOpenPageBusiness,
 * created in the constructor and released in onDestroy. Any other action goes to
 * AbstractJSService.exec.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.JsOpenPageBusiness;

public class NavigationJSService extends AbstractJSService {

    private static final String TAG = "NavigationService";

    private final JsOpenPageBusiness mJsOpenPageBusiness;

    public NavigationJSService(Activity activity, IWebContainerView sqBrowserView) {
        super(activity, sqBrowserView);
        mJsOpenPageBusiness = new JsOpenPageBusiness(activity, sqBrowserView);
    }

    @Override
    public String exec(String action, String args, final String callback) {
        switch (action) {
            case "navigation":
                // Navigation and back receive no callback and answer only through the returned
                // string; only invokeApp is handed one.
                return mJsOpenPageBusiness.navigation(args);
            case "back":
                return mJsOpenPageBusiness.back();
            case "invokeApp":
                return mJsOpenPageBusiness.invokeApp(args, callback);
        }
        return super.exec(action, args, callback);
    }

    @Override
    public void onDestroy() {
        mJsOpenPageBusiness.release();
    }

}
