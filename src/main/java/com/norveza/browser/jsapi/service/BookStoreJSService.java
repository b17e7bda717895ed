/*
 * Routes bridge calls from a web page to JsBookStoreBusiness for banner image colour, data
 * verification and the web intercept rect, passing any other action to AbstractJSService.exec. The
 * business object is built only in setPageState, so that call must come before exec or onDestroy.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.norveza.activity.BaseActionBarPage;
import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.JsBookStoreBusiness;

public class BookStoreJSService extends AbstractJSService {

    private JsBookStoreBusiness mJsBookStoreBusiness;
    /**
     * Kept as a field because the business object is built later, in setPageState, not in the
     * constructor.
     */
    private IWebContainerView mSqBrowserView;

    public BookStoreJSService(Activity activity, IWebContainerView sqBrowserView) {
        super(activity, sqBrowserView);
        mSqBrowserView = sqBrowserView;
    }

    @Override
    public void setPageState(BaseActionBarPage pageState) {
        super.setPageState(pageState);

        // Each setPageState call builds a fresh business object from the current browser state,
        // replacing the earlier one.
        mJsBookStoreBusiness = new JsBookStoreBusiness(mSqBrowserView, getAvailableBrowserState());
    }

    @Override
    public String exec(String action, String args, final String callback) {
        switch (action) {
            case "curimgclor":
                return mJsBookStoreBusiness.curBannerImgColor(args, callback);
            case "verify":
                return mJsBookStoreBusiness.verifyData(args, callback);
            case "interceptrect":
                return mJsBookStoreBusiness.setWebInterceptRect(args, callback);
        }

        return super.exec(action, args, callback);
    }

    @Override
    public void onDestroy() {
        mJsBookStoreBusiness.release();
    }
}
