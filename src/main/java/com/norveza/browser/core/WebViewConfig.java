/*
 * Holds process-wide browser settings in static fields that every caller shares: debug flags, a
 * global user agent, the requested core type, UI type and render mode, plus a pass-through for the
 * external scheme whitelist. setDebug fans one flag out to Logger2, UC core logging and web
 * contents debugging, and that last step acts only when the stored core type is 1. getCoreType and
 * getSdkCoreType check the requested type against UC SDK support, so callers that need the engine
 * actually available should use them rather than the raw value.
 */
package com.norveza.browser.core;

import android.taobao.windvane.extra.uc.WVUCWebView;

import com.norveza.browser.util.ExternalLinkOpener;
import com.norveza.browser.util.Logger2;
import com.uc.webview.export.WebView;
import com.uc.webview.export.extension.UCCore;

import java.util.ArrayList;

/**
 * 作用描述：浏览器设置
 */
public class WebViewConfig {

    /**
     * Public and mutable; setDebug writes it, but assigning it directly skips the Logger2 and UC
     * logging updates made there.
     */
    public static boolean DEBUG = false;

    public static boolean printLogEnabled = true;

    /**
     * Call setCoreType first: the debugging step reads coreType, and with its default of 0 it does
     * nothing.
     */
    public static void setDebug(boolean isDebug) {
        WebViewConfig.DEBUG = isDebug;
        Logger2.setDebug(isDebug);
        UCCore.setPrintLog(isDebug);

        setWebContentsDebugging(isDebug);
    }

    /**
     * Tests the raw coreType rather than getCoreType, so UC SDK support is not consulted here; for
     * any value other than 1 the call has no effect.
     */
    public static void setWebContentsDebugging(boolean webContentsDebugging) {
        // enable debug
        if (coreType == 1) {
            WebView.setWebContentsDebuggingEnabled(webContentsDebugging);
        }
    }

    /**
     * Delegates to ExternalLinkOpener, which ignores null and otherwise replaces its whole prefix
     * list, including the built-in entry.
     */
    public static void setSchemeWhiteList(ArrayList<String> schemeWhiteList) {
        ExternalLinkOpener.setSchemeWhiteList(schemeWhiteList);
    }

    /**
     * Stays null until setAppUserAgent is called; this class supplies no default.
     */
    private static String userAgent = null;

    public static String getAppUserAgent() {
        return userAgent;
    }

    /**
     * 设置全局的UA
     */
    public static void setAppUserAgent(String ua) {
        userAgent = ua;
    }

    /**
     * Requested core type as set by the app, 0 until setCoreType runs; read it through getCoreType
     * or getSdkCoreType to take UC SDK support into account.
     */
    private static int coreType;

    public static void setCoreType(int type) {
        coreType = type;
    }

    public static int getRawCoreType() {
        return coreType;
    }

    // 1 only when core type 1 is requested and the UC SDK is supported, else 2
    public static int getCoreType() {
        if (coreType == 1 && WVUCWebView.getUCSDKSupport()) {
            return 1;
        }
        return 2;
    }

    /**
     * Uses the same test as getCoreType but yields 3 instead of 1 when it passes; coreType 1
     * without UC support gives 2 from both methods.
     */
    public static int getSdkCoreType() {
        if (coreType == 1 && WVUCWebView.getUCSDKSupport()) {
            return 3;
        }
        return 2;
    }

    /**
     * -1 until setUiType is called; this class attaches no meaning to the value.
     */
    private static int uiType = -1;

    public static int getUiType() {
        return uiType;
    }

    public static void setUiType(int type) {
        uiType = type;
    }


    /**
     * Starts at 1 and is stored as given, with no check on the mode passed in.
     */
    private static int renderMode = 1;

    public static int getRenderMode() {
        return renderMode;
    }

    public static void setRenderMode(int mode) {
        renderMode = mode;
    }
}
