/*
 * Classifies URL strings by prefix, substring or query parameter to choose browser behaviour:
 * which ones count as loadable, which require a particular web engine, which ask for hardware
 * rendering, and which are on a configured no-go-back list. handleWebCoreQuery also changes the UI
 * type as a side effect.
 */
package com.norveza.browser.webutil;

import android.net.Uri;
import android.text.TextUtils;

import com.norveza.browser.core.WebViewConfig;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.appconfig.AppConfigManager;

public class UrlUtils {

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("http:") ||
            url.startsWith("https:") ||
            url.startsWith("javascript:") ||
            url.startsWith("file:")) {
            return true;
        }
        return false;
    }

    public static boolean isWebCoreUrl(String url) {
        // A URL qualifies if it hits the configured keyword list, or if it carries SqCoreType=3
        // while the SDK core type is 1, or SqCoreType=4 while it is 3.
        return isOriginCoreUrl(url) || (!TextUtils.isEmpty(url) && ((WebViewConfig.getSdkCoreType() == 1 && url.contains("SqCoreType=3"))
            || (WebViewConfig.getSdkCoreType() == 3 && url.contains("SqCoreType=4"))));
    }

    public static boolean isOriginCoreUrl(String url) {
        String[] nativeCoreUrlList = AppConfig.getStringArray("originCoreList");

        if (TextUtils.isEmpty(url) || nativeCoreUrlList.length == 0) {
            return false;
        }

        // Plain substring test: a configured keyword found anywhere in the URL, path or query
        // included, makes it match.
        for (String keyword : nativeCoreUrlList) {
            if (url.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 处理h5端通过页面参数控制内核类型
     */
    public static boolean handleWebCoreQuery(String url) {
        boolean deal = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String isSystemWebViewPage = uri.getQueryParameter("sqWebCore");
                // Values other than "1" or "2", or a missing parameter, leave the UI type
                // unchanged and return false.
                if (TextUtils.equals(isSystemWebViewPage, "1")) {
                    WebViewConfig.setUiType(0);
                    deal = true;
                } else if (TextUtils.equals(isSystemWebViewPage, "2")) {
                    WebViewConfig.setUiType(1);
                    deal = true;
                }
            } catch (Exception e) {
                if (com.norveza.support.global.app.AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return deal;
    }

    public static boolean isHardwareRenderUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("SqHardWare=1"));
    }

    public static boolean isConfiguredUrl(String url) {
        return AppConfigManager.isDisableGoBackUrl(url);
    }
}
