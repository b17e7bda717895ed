/*
 * Browser activity that loads a URL only when its host exactly matches an entry of the configured
 * securityWhiteDomains array, and finishes itself otherwise. It also turns off the default JS
 * bridge before the base activity's creation runs. Both loadUrl overloads route through the host
 * check.
 */
package com.norveza.browser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norveza.support.appconfig.AppConfig;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 安全web容器，不允许加载非信任的第三方域名
 */
public class SecurityWebActivity extends BrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the flag is already set when the base class's creation
        // steps run.
        forbidDefaultJsBridge();
        super.onCreate(savedInstanceState);
    }

    /**
     * 打开安全Web容器
     */
    public static void open(Context context, BrowserParams params) {
        // Starts this class through the shared BrowserActivity launcher.
        open(context, params, SecurityWebActivity.class);
    }

    /**
     *禁用默认的通用js桥接口
     */
    private void forbidDefaultJsBridge() {
        BrowserState browserState = getBrowserState();
        if (browserState != null) {
            browserState.setAllowDefaultJsBridge(false);
        }
    }

    @Override
    public void loadUrl(String url, boolean useCurrentSession) {
        // A URL whose host is not listed closes the whole activity instead of being skipped.
        if (isInSecurityWhiteDomains(getHostFromUrl(url))) {
            //在白名单中，正常加载
            super.loadUrl(url, useCurrentSession);
        } else {
            //不在白名单中，直接退出
            finish();
        }
    }

    @Override
    public void loadUrl(String url) {
        // The single-argument form always uses the current session.
        loadUrl(url, true);
    }

    /**
     * 域名是否在配置的白名单中
     */
    private boolean isInSecurityWhiteDomains(String sourceUrl) {
        String[] securityWhiteDomains = AppConfig.getStringArray("securityWhiteDomains");
        for (String url : securityWhiteDomains) {
            // Matching is exact apart from case, so a subdomain of a listed host does not match.
            if (sourceUrl != null && sourceUrl.equalsIgnoreCase(url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取域名，不包含协议及端口号
     */
    private String getHostFromUrl(String url) {
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            try {
                // Keeps only the host, dropping scheme, port and path. A malformed URL is logged
                // and leaves the host empty.
                host = new URL(url).getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(host) ? "" : host;
    }
}
