/*
 * Sets up the shared web view configuration and supplies user agent strings. initWebView pushes
 * the scheme whitelist on every call but runs the rest only once per process: the app user agent
 * suffix, then the core choice, then a WebViewHost state reset. getUserAgent serves a cached user
 * agent filled by initUserAgent, which reads it from a throwaway SqBrowserView on the UI thread
 * and then notifies registered listeners. getCoreTypeParam maps the WebViewConfig core values onto
 * this class's three core constants.
 */
package com.norveza.browser;

import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.browser.core.WebViewConfig;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.controller.account.AppEnvironment;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.api.web.WebViewHost;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 属性
 */
public class BrowserConfig {
    public static final String TAG = "BrowserConfig";
    public static final boolean DEBUG = com.norveza.support.global.app.AppConfig.DEBUG;
    
    /**
     * Guards the once-only part of initWebView; nothing in this class sets it back to false.
     */
    private static boolean sInitedWebView = false;
    /**
     * Written on the UI thread by initUserAgent and read from any thread by getUserAgent, hence
     * volatile.
     */
    private static volatile String sUserAgent;
    /**
     * Copy-on-write, so a listener can register or unregister while onGotUA callbacks are being
     * iterated.
     */
    private static List<UserAgentListener> sUserAgentListenerList = new CopyOnWriteArrayList<>();
    /** 原生webview */
    private static final int CORE_TYPE_ORIGIN = 0;
    /** U3.0内核 */
    private static final int CORE_TYPE_U3 = 1;
    /** U4.0内核 */
    private static final int CORE_TYPE_U4 = 2;

    private static final String DEBUG_UC_CORE_URL = "http://download.example/pm/app/libkernelu4_zip_uc_tracing.zip";

    public static void initWebView() {
        // The whitelist is the configured scheme list plus the environment UUID when that is
        // non-empty, rebuilt and set on every call, including after the first.
        final ArrayList<String> schemeList = new ArrayList<>();
        List<String> list = AppConfigManager.getSchemeList();
        if (list != null && list.size() > 0) {
            schemeList.addAll(list);
        }
        String schemeUUid = ServiceManager.getService(AppEnvironment.class)
                .getUuid();
        if (!TextUtils.isEmpty(schemeUUid)) {
            schemeList.add(schemeUUid);
        }
        WebViewConfig.setSchemeWhiteList(schemeList);
        WebViewConfig.setDebug(DEBUG);
        
        // Everything below this check runs only on the first call.
        if (sInitedWebView) {
            if (DEBUG) {
                AppLog.debug(TAG, "initWebView end ======");
            }
            return;
        }
        sInitedWebView = true;

        if (DEBUG) {
            AppLog.debug(TAG, "initWebView begin ====");
            AppLog.debug(TAG, "    has inited webkit = " + sInitedWebView);
            AppLog.debug(TAG, "    support scheme list begin");
            for (String s : schemeList){
                AppLog.debug(TAG, "        scheme: " + s);
            }
            AppLog.debug(TAG, "    support scheme list end");
        }
        
        WebViewConfig.setAppUserAgent(getAppUserAgent());
        boolean isOpenUC = com.norveza.support.appconfig.AppConfig.getBoolean("ucCore", true);

        if (DEBUG){
            AppLog.debug(TAG, "    ucCore = " + isOpenUC);
        }
        // The UC path needs both the "ucCore" switch (true when unset) and a WebViewHost load
        // progress of exactly 1; in every other case initOrigin runs.
        if (isOpenUC && (ServiceManager.getService(WebViewHost.class).getLoadProgress()==1)) {
            initUC();
        } else {
            initOrigin();
        }

        ServiceManager.getService(WebViewHost.class).resetState();
        
        if (DEBUG) {
            AppLog.debug(TAG, "initWebView end ======");
        }
    }

    public static int getCoreTypeParam() {
        int rawCoreType = WebViewConfig.getRawCoreType();
        // Only raw type 1 can give a UC constant: raw 1 with SDK 1 gives CORE_TYPE_U3, raw 1 with
        // SDK 3 gives CORE_TYPE_U4, and raw 1 with SDK 2, or any other raw type, gives
        // CORE_TYPE_ORIGIN.
        int type = CORE_TYPE_ORIGIN;
        if (rawCoreType == 1) {
            if (WebViewConfig.getSdkCoreType() == 1) {
                type = CORE_TYPE_U3;
            } else if (WebViewConfig.getSdkCoreType() == 3) {
                type = CORE_TYPE_U4;
            }
        }
        return type;
    }
    
    private static void initUC() {
        if (DEBUG) {
            AppLog.debug(TAG, "    init uc webkit");
        }
        WebViewConfig.setCoreType(1);
    }

    private static void initOrigin() {
        if (DEBUG) {
            AppLog.debug(TAG, "    init origin webkit");
        }
        WebViewConfig.setCoreType(2);
    }

    private static String getAppUserAgent() {
        StringBuilder userAgent = new StringBuilder();
        // Shape: " Norveza (MANUFACTURER-MODEL__norveza__<app version>__<os version>)
        // AliApp(<environment version>/<app version>)". The leading space is part of the value.
        userAgent.append(" Norveza (").append(Build.MANUFACTURER).append("-")
                .append(Build.MODEL).append("__norveza__")
                .append(AppUtils.getAppVersionName())
                .append("__").append(ServiceManager.getService(NorvezaHost.class).getOsVersion())
                .append(") ").append("AliApp(").append(ServiceManager.getService(AppEnvironment.class).getVersionName())
                .append("/").append(AppUtils.getAppVersionName()).append(")");

        return userAgent.toString();
    }

    public static String getUserAgent() {
        // With nothing cached, initUserAgent is started and the cache is checked again; that
        // second check only succeeds if the posted UI work has already finished, otherwise this
        // call returns NetworkUtils.getUserAgent().
        if (!TextUtils.isEmpty(sUserAgent)) {
            return sUserAgent;
        } else {
            initUserAgent();

            if (!TextUtils.isEmpty(sUserAgent)) {
                return sUserAgent;
            } else {
                return NetworkUtils.getUserAgent();
            }
        }
    }

    /**
     * 初始化缓存UA，优先主动获取缓存UA
     */
    public static void initUserAgent() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SqBrowserView view = null;
                // The top activity is preferred as the view's context, with the application as
                // fallback when no activity is on the stack.
                ContextWrapper activity = ActivityStack.getTopActivity();
                if (activity == null) {
                    activity = AppContextHolder.getApplication();
                }
                try {
                    view = new SqBrowserView(activity);
                    sUserAgent = view.getUserAgent();
                } catch (Exception e) {
                    e.printStackTrace();
                    sUserAgent = NetworkUtils.getUserAgent();
                } finally {
                    // The temporary view is destroyed whether or not reading succeeded.
                    if (view != null) {
                        view.destroy();
                    }
                }

                // Listeners are told only after the cache has been written, so onGotUA can read it
                // through getUserAgent.
                if (sUserAgentListenerList != null && !sUserAgentListenerList.isEmpty()) {
                    Iterator<UserAgentListener> it = sUserAgentListenerList.iterator();
                    while (it.hasNext()) {
                        UserAgentListener listener = it.next();
                        listener.onGotUA();
                    }
                }

            }
        });
    }

    /**
     * Listeners stay registered across calls and are notified on every initUserAgent run until
     * removed; adding the same listener twice notifies it twice.
     */
    public static void registerUserAgentListener(UserAgentListener listener) {
        sUserAgentListenerList.add(listener);
    }

    public static void unRegisterUserAgentListener(UserAgentListener listener) {
        sUserAgentListenerList.remove(listener);
    }

    public interface UserAgentListener {
        void onGotUA();
    }

}
