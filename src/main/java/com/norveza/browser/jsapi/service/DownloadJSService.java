/*
 * Maps the bridge's third-party app actions (install check, download, pause, resume, cancel, state
 * query and progress listener) onto one JsDownloadBusiness built in the constructor and released
 * in onDestroy. Actions it does not know go to AbstractJSService.exec.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.JsDownloadBusiness;

public class DownloadJSService extends AbstractJSService {

    private JsDownloadBusiness mJsDownloadBusiness;
    private IWebContainerView mSqBrowserView;

    public DownloadJSService(Activity activity, IWebContainerView sqBrowserView) {
        super(activity, sqBrowserView);
        mSqBrowserView = sqBrowserView;

        mJsDownloadBusiness = new JsDownloadBusiness(activity, sqBrowserView);
    }

    @Override
    public String exec(String action, String args, String callback) {
        switch (action) {
            case "isAppInstalled":
                return mJsDownloadBusiness.isAppInstalled(args, callback);
            case "downloadThirdApp":
                return mJsDownloadBusiness.downloadThirdApp(args, callback);
            // Pause and cancel share changeDownloadThirdAppState with a numeric state and are
            // given no callback; resume has its own method that takes one.
            case "pauseDownloadThirdApp":
                // 1: pause
                return mJsDownloadBusiness.changeDownloadThirdAppState(args, 1);
            case "resumeDownloadThirdApp":
                return mJsDownloadBusiness.resumeDownloadThirdAppState(args, callback);
            case "cancelDownloadThirdApp":
                // 3: cancel
                return mJsDownloadBusiness.changeDownloadThirdAppState(args, 3);
            // State query and listener registration both hand the JS callback on to the business
            // object.
            case "checkDownloadThirdAppState":
                return mJsDownloadBusiness.checkDownloadThirdAppState(args, callback);
            case "registerThirdAppDownloadListener":
                return mJsDownloadBusiness.registerThirdAppDownloadListener(args, callback);
        }

        return super.exec(action, args, callback);
    }

    @Override
    public void onDestroy() {
        mJsDownloadBusiness.release();
    }
}
