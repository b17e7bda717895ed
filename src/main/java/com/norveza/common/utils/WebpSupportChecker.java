/*
 * Probes WebP support by loading the page named by the local_html_address string resource in an
 * off-screen WebView with JavaScript on, then reading the first console message it logs. A message
 * equal to the webp_support_true string sets the static result to 1, and one equal to
 * webp_support_false sets it to 2. The result is stored through AppPrefs and handed to
 * CommonParams.setImageType by saveLastSupportWebp, and then the WebView is destroyed.
 * loadWebpSupportState restores the stored result later and reports whether one exists.
 */
package com.norveza.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norveza.browser.core.WebViewConfig;
import com.norveza.common.CommonParams;
import com.norveza.controller.main.R;
import com.norveza.support.global.AppLog;

public class WebpSupportChecker {

    /**
     * Held statically so destroyCheckWebView can release it from the callback or the catch block.
     */
    private static WebView checkWebView;
    private static String KEY = "WebPSupportState";
    /**
     * 0 means no result, 1 supported and 2 not supported; shared by the callback,
     * saveLastSupportWebp and loadWebpSupportState.
     */
    private static int webpSupportResult;

    public static void checkWebpSupport(final Context context) {
        try {
            checkWebView = new WebView(context);
            checkWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    String message = cm.message();
                    // Any console message ends the probe, and one matching neither string leaves
                    // the previous result, which is then stored unchanged.
                    if (!TextUtils.isEmpty(message) && message.contains(context.getString(R.string.jsstring_head))) {
                        if (message.equals(context.getString(R.string.webp_support_true))) {
                            webpSupportResult = 1;
                        } else if (message.equals(context.getString(R.string.webp_support_false))) {
                            webpSupportResult = 2;
                        }
                    }
                    AppPrefs.setWebpSupportState(KEY, webpSupportResult);
                    saveLastSupportWebp();
                    destroyCheckWebView();
                    return true;
                }
            });

            checkWebView.getSettings().setJavaScriptEnabled(true);
            checkWebView.loadUrl(context.getString(R.string.local_html_address));
        } catch (Exception e) {
            AppLog.error("WebPTestUtil", "在运行检测webp的代码checkWebpSupport()过程中发生异常");
            destroyCheckWebView();
        }
    }

    private static void destroyCheckWebView() {
        if (checkWebView != null) {
            checkWebView.destroy();
            checkWebView = null;
        }
    }

    private static int lastSupportWebp;

    public static void saveLastSupportWebp() {
        // Only core type 2 uses the probe result; any other core type gets 1.
        if (WebViewConfig.getCoreType() == 2) {
            lastSupportWebp = webpSupportResult;
        } else {
            lastSupportWebp = 1;
        }
        AppLog.debug("WebPTestUtil", "setLastSupportWebp:" + lastSupportWebp);
        CommonParams.setImageType(lastSupportWebp);
    }

    public static boolean loadWebpSupportState() {
        webpSupportResult = AppPrefs.getWebpSupportState(KEY);
        // 0 is the AppPrefs fallback, so false means no result has been stored.
        if (webpSupportResult == 0) {
            return false;
        }

        return true;
    }
}
