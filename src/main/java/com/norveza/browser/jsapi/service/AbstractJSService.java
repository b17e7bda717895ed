/*
 * Base for services that JavaScript calls by method name. It holds the activity, web container and
 * page through weak references, and its getters return null once a referent is gone. Subclasses
 * switch on the method name in exec and fall back to this exec, which answers code 302 for any
 * name they do not handle.
 */
package com.norveza.browser.jsapi.service;

import android.app.Activity;

import com.norveza.activity.BaseActionBarPage;
import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.BaseBusiness;

import java.lang.ref.WeakReference;

public abstract class AbstractJSService implements IJSService {

    /**
     * Weak references keep the service from holding the screen in memory after it is gone.
     */
    private WeakReference<Activity> mActivityRef;
    private final WeakReference<IWebContainerView> mWebViewRef;
    private WeakReference<BaseActionBarPage> mBrowserStateRef;

    public AbstractJSService(Activity activity, IWebContainerView webView) {
        mActivityRef = new WeakReference<>(activity);
        mWebViewRef = new WeakReference<>(webView);
    }

    /**
     * Optional: until this is called, getAvailableBrowserState returns null.
     */
    public void setPageState(BaseActionBarPage pageState) {
        mBrowserStateRef = new WeakReference<>(pageState);
    }

    protected Activity getAvailableActivity() {
        Activity activity = null;
        if (mActivityRef != null) {
            activity = mActivityRef.get();
        }
        // A finishing activity counts as unavailable, so callers get null instead of an activity
        // that is closing.
        return activity == null || activity.isFinishing() ? null : activity;
    }

    protected BaseActionBarPage getAvailableBrowserState() {
        BaseActionBarPage browserState = null;
        if (mBrowserStateRef != null) {
            browserState = mBrowserStateRef.get();
        }
        return browserState == null ? null : browserState;
    }

    protected IWebContainerView getWebView() {
        IWebContainerView webView = null;
        if (mWebViewRef != null) {
            webView = mWebViewRef.get();
        }
        return webView == null ? null : webView;
    }

    @Override
    public String exec(String methodName, String params, String callbackId) {
        // Reply for unknown method names, reached from each subclass's switch default.
        return BaseBusiness.buildResult(302, null, "method param is not support");
    }

    @Override
    public void onDestroy() {
    }
}
