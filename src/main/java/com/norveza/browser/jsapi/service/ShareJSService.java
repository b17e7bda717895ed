/*
 * Serves the share and shareImage bridge actions through its own JsCommonBusiness, built in the
 * constructor and released in onDestroy; anything else reaches AbstractJSService.exec.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.JsCommonBusiness;

public class ShareJSService extends AbstractJSService {

    private final JsCommonBusiness mJsCommonBusiness;

    public ShareJSService(Activity activity, IWebContainerView sqBrowserView) {
        super(activity, sqBrowserView);

        mJsCommonBusiness = new JsCommonBusiness(activity, sqBrowserView);
    }

    @Override
    public String exec(String action, String args, final String callback) {
        switch(action) {
            case "share":
                return mJsCommonBusiness.share(args, callback);
            case "shareImage":
                // Image sharing gets args only; unlike share, it is given no JS callback.
                return mJsCommonBusiness.shareImage(args);
        }
        return super.exec(action, args, callback);
    }

    @Override
    public void onDestroy() {
        mJsCommonBusiness.release();
    }
}
