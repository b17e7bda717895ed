/*
 * Decides which web URLs belong to the app and adds app parameters to them. A single instance,
 * built when the class loads, compiles the white-domain and downloadable-domain lists from
 * AppConfigManager into host regexes. isWhitelistedUrl and canDownload test a URL's host against
 * these patterns. addAppParamsIfAllowed calls appendAppParams only for whitelisted hosts, or for
 * any host when the developer debug flag is on. The domain lists are read once, so this instance
 * does not see later config changes.
 */
package com.norveza.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norveza.analytics.TrackerManager;
import com.norveza.app.NorvezaApplication;
import com.norveza.developer.DeveloperConfig;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

public class WebkitUrlDealer {

    private static WebkitUrlDealer instance = new WebkitUrlDealer(NorvezaApplication.getContext());
    private final String TAG = "WebkitUrlDealer";
    private Context context;
    private Pattern pattern;
    private Pattern downloadPattern;

    /**
     * Static but assigned in the constructor, so it holds the flag read when the most recent
     * instance was created.
     */
    private static boolean debugCommonParams;

    public WebkitUrlDealer(Context context) {
        this.context = context;
        pattern = compilePattern(AppConfigManager.getWhiteDomains());
        downloadPattern = compilePattern(AppConfigManager.getDownloadable());
        debugCommonParams = DeveloperConfig.getBoolean("id_debug_common_params", false);
    }

    public static WebkitUrlDealer getInstance() {
        return instance;
    }

    public static String addAppParamsToUrl(String url) {
        return instance.addAppParamsIfAllowed(url);
    }

    /**
     * Builds one alternation over the non-empty domains and returns null if none remain. For
     * ["x.y", ".z.w"] the result is (((.*\.)?x\.y)|(.*\.z\.w)). The first branch matches x.y and
     * any subdomain of it; the second matches only hosts ending in .z.w.
     */
    private Pattern compilePattern(List<String> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(1000);
        sb.append("(");
        for (String domain : list) {
            if (TextUtils.isEmpty(domain)) {
                continue;
            }
            sb.append("(");
            sb.append(domain.startsWith(".") ? ".*" : "(.*\\.)?");
            sb.append(domain.replace(".", "\\."));
            sb.append(")|");
        }
        // Only the opening bracket was written, meaning every entry was empty.
        if (sb.length() == 1) {
            return null;
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        AppLog.i(TAG, sb.toString());
        return Pattern.compile(sb.toString());
    }

    public String addAppParamsIfAllowed(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URL mUrl = new URL(url);
                String host = mUrl.getHost();
                // matches() needs the whole host to fit the pattern, so a host that merely
                // contains a listed domain is rejected.
                if (debugCommonParams || (!TextUtils.isEmpty(host) && pattern != null && pattern.matcher(host).matches())) {
                    return appendAppParams(url);
                }

            } catch (MalformedURLException e) {
                AppLog.e(TAG, String.valueOf(e));
            }

        }
        // Reached for empty, malformed and non-whitelisted URLs alike, and each is returned
        // unchanged.
        AppLog.e(TAG, "addAppPrams " + "该地址不在本应用域名列表: " + url);
        return url;
    }

    public boolean isWhitelistedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // file: URLs are refused before host parsing, whatever the pattern.
        if (url.startsWith("file:")) {
            return false;
        }

        Uri uri = android.net.Uri.parse(url);
        String host = uri.getHost();
        return null != pattern && !TextUtils.isEmpty(host) && pattern.matcher(host).matches();
    }

    public boolean canDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // A host in either the white list or the download list allows the download.
        boolean allowDownload = isWhitelistedUrl(url)
                || (null != downloadPattern && !TextUtils.isEmpty
                (host) && downloadPattern.matcher(host).matches());
        AppLog.e(TAG, (allowDownload ? "允许" : "禁止") + "下载，url=" + url);
        return allowDownload;
    }

    /**
     * 校验是否为 http 地址，然后追加应用公共参数
     *
     * @param url 待处理的 url
     * @return processed url
     */
    public String appendAppParams(final String url) {

        // startsWith("http") admits both http and https.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            AppLog.e(TAG, "error url : " + url);
            return url;
        }

        AppLog.i(TAG, "addAppPrams " + "之前：" + url);

        String newUrl = url;
        try {
            URL sourceUrl = new URL(newUrl);
            StringBuilder sb = new StringBuilder();
            sb.append(sourceUrl.getProtocol());
            String host = sourceUrl.getHost();
            sb.append("://").append(host);
            int port = sourceUrl.getPort();
            sb.append(-1 == port ? "" : ":" + port);
            sb.append(sourceUrl.getPath() == null ? "" : sourceUrl.getPath()).append("?");
            sb.append("appfunction=an_bmk,1_clo,1_smjs,1&");

            sb.append(CommonParams.buildVersionWithLog("h5"));
            sb.append("&");

            sb.append("writer_switch");
            sb.append("=");
            if (AppConfig.getBoolean("ognvWritrerSwitch", true)) {
                sb.append("1");
            } else {
                sb.append("0");
            }

            String query = sourceUrl.getQuery();
            if (!TextUtils.isEmpty(query)) {
                sb.append("&").append(query);
            }

            TrackerManager manager = TrackerManager.getInstance();
            sb.append("&");
            sb.append("spm=" + manager.getSpm());

            String ref = sourceUrl.getRef();
            sb.append(ref != null ? "#" + ref : "");
            newUrl = sb.toString();
            sb.setLength(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLog.e(TAG, "addAppPrams " + "之后：" + newUrl);
        return newUrl;
    }
}
