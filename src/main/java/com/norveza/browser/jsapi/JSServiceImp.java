/*
 * Routes calls from page script to named native service objects, creating each one lazily on first
 * use. init stores the hosting activity, web container and page state. getService then builds a
 * service through its (Activity, IWebContainerView) constructor, gives it the page state and
 * caches it by name, and exec forwards the method, parameters and callback to it. onDestroy passes
 * destruction to each cached service and drops the stored references; it shares one lock with
 * getService over the cache.
 */
package com.norveza.browser.jsapi;

import android.app.Activity;

import com.norveza.activity.BaseActionBarPage;
import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.business.BaseBusiness;
import com.norveza.browser.jsapi.service.AbstractJSService;
import com.norveza.browser.jsapi.service.ActionBarJSService;
import com.norveza.browser.jsapi.service.ActivityJSService;
import com.norveza.browser.jsapi.service.BasicJSService;
import com.norveza.browser.jsapi.service.BookJSService;
import com.norveza.browser.jsapi.service.BookStoreJSService;
import com.norveza.browser.jsapi.service.CommonJSService;
import com.norveza.browser.jsapi.service.DownloadJSService;
import com.norveza.browser.jsapi.service.NavigationJSService;
import com.norveza.browser.jsapi.service.NotificationJSService;
import com.norveza.browser.jsapi.service.ShareJSService;
import com.norveza.browser.jsapi.service.UiJSService;
import com.norveza.browser.jsapi.service.UserJSService;
import com.norveza.skin.webinterface.SkinJSService;
import com.norveza.support.global.AppLog;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;

public class JSServiceImp implements IJSServiceProxy {

    private Activity mActivity;

    private IWebContainerView mBrowserView;

    private BaseActionBarPage mBrowserState;

    /**
     * Per-proxy cache keyed by service name, holding at most one service per name.
     */
    private HashMap<String, AbstractJSService> mServices = new HashMap<String, AbstractJSService>();

    /**
     * Static and shared by all proxies: only these names can be resolved, and each class must have
     * a public (Activity, IWebContainerView) constructor for getService to build it.
     */
    private static HashMap<String, Class> sServiceClassMap = new HashMap<String, Class>();
    static {
        sServiceClassMap.put("basic", BasicJSService.class);
        sServiceClassMap.put("actionBar", ActionBarJSService.class);
        sServiceClassMap.put("skin", SkinJSService.class);
        sServiceClassMap.put("share", ShareJSService.class);
        sServiceClassMap.put("navigation", NavigationJSService.class);
        sServiceClassMap.put("book", BookJSService.class);
        sServiceClassMap.put("bookstore", BookStoreJSService.class);
        sServiceClassMap.put("ui", UiJSService.class);
        sServiceClassMap.put("user", UserJSService.class);
        sServiceClassMap.put("download", DownloadJSService.class);
        sServiceClassMap.put("activity", ActivityJSService.class);
        sServiceClassMap.put("common", CommonJSService.class);
        sServiceClassMap.put("notification", NotificationJSService.class);
    }

    @Override
    public void init(Activity activity, Object browserView, Object browserState) {
        mActivity = activity;

        // An argument of another type is ignored and the field keeps its previous value, so
        // services created afterwards receive null for it.
        if (browserView instanceof IWebContainerView) {
            mBrowserView = (IWebContainerView) browserView;
        }

        if (browserState instanceof BaseActionBarPage) {
            mBrowserState = (BaseActionBarPage) browserState;
        }
    }

    @Override
    public String exec(String serviceName, String method, String parameters, String callback) {
        AppLog.info("CommonJs", "exec: " + serviceName + " " + method + " " + parameters + " " + callback);

        // Example: exec("ui", m, p, cb) with no cached "ui" entry first builds a UiJSService, then
        // calls its exec(m, p, cb).
        AbstractJSService jsService = getService(serviceName);
        if (jsService != null) {
            return jsService.exec(method, parameters, callback);
        }

        // Reached when the name is not in the class map or construction failed.
        return BaseBusiness.buildResult(301, null, "service is not support");
    }

    @Override
    public synchronized void onDestroy() {
        // The services stay in the map after this loop.
        Collection<AbstractJSService> values = mServices.values();
        for (AbstractJSService jsService : values) {
            jsService.onDestroy();
        }

        mBrowserView = null;
        mBrowserState = null;
        mActivity = null;
    }

    private synchronized AbstractJSService getService(String serviceName) {
        AbstractJSService service = mServices.get(serviceName);
        if (service == null) {
            // For a name missing from the class map this is null, so getConstructor throws, the
            // catch prints it, and null is returned.
            Class serviceClass = sServiceClassMap.get(serviceName);
            try {
                Class[] methodParamTypes = new Class[] {
                    Activity.class, IWebContainerView.class};
                Constructor ctor = serviceClass.getConstructor(methodParamTypes);
                service = (AbstractJSService) ctor.newInstance(mActivity, mBrowserView);
                // The page state is set before caching, so a cached service always has it.
                service.setPageState(mBrowserState);
                // Only the basic service gets a back reference to this proxy.
                if (service instanceof BasicJSService) {
                    ((BasicJSService) service).setJSServiceImpl(this);
                }
                mServices.put(serviceName, service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return service;
    }

}
