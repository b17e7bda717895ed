/*
 * Sets up the HttpDNS service and holds the static open flag that HttpDnsConnectionManager and the
 * degradation filter read. init fetches the service, then computes the flag from a local pref, a
 * remote config value, the environment and the system proxy. After that it registers pre-resolve
 * hosts and the degradation filter and sets cache and expiry options. getService is called again
 * by each helper rather than kept in a field. The flag stays false until init sets it or setOpen
 * is called.
 */
package com.norveza.support.httpdns;

import android.app.Application;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppContextHolder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * HttpDns 服务的管理类，主要初始化和获取Httpdns
 */
public class HttpDnsHelper {

    /**
     * Read on every filter callback and URL rewrite, so changing it takes effect without
     * re-registering anything.
     */
    private static boolean open;

    /**
     * httpDns的初始化逻辑
     */
    public static void init() {
        // Returning here leaves open false, so both URL rewriting and the filter stay on local
        // DNS.
        HttpDnsService service = getService();
        if (service == null) {
            return;
        }

        updateHttpDnsSwitch();

        //预解析Host
        applyPreResolveHosts();

        //当访问多链接时，可以开启此功能，每当网络切换或对应解析过期时，自动解析列表中的Host
        service.setPreResolveAfterNetworkChanged(true);

        //降级处理
        applyDegradationFilter();

        //复用过期的解析结果
        service.setExpiredIPEnabled(true);

        //开启缓存
        service.setCachedIPEnabled(true);

        //关闭HttpDns日志
        service.setLogEnabled(false);

        //关闭httpdns https请求能力
        service.setHTTPSRequestEnabled(false);

        Log.d("HttpDnsHelper", "httpDns服务初始化完成");
    }

    private static void updateHttpDnsSwitch() {
        // Pref "0" (also the default) uses the computed value, "1" forces HttpDNS on, and any
        // other value such as "2" forces it off.
        String localSwitch = getPreference("id_httpdns_switch");
        // The computed value needs the remote switch (default true), environment 1 and no system
        // proxy.
        boolean open = getRemoteSwitch(true) && AppConfigManager.getEnvironment() == 1 && !isProxySet();
        if (TextUtils.equals(localSwitch, "0")) {
            setOpen(open);
        } else {
            setOpen(TextUtils.equals(localSwitch, "1"));
        }
    }

    /**
     * 获取HttpDnsService
     *
     * @return 返回服务类
     */
    public static HttpDnsService getService() {
        String sAccountID = "YOUR_HTTPDNS_ACCOUNT_ID";
        String secretKey = "YOUR_HTTPDNS_SECRET_KEY";
        return HttpDns.getService(AppContextHolder.getApplication(), sAccountID, secretKey);
    }

    private static void applyPreResolveHosts() {
        Collection<String> preResolveHosts = AppConfigManager.getAllHosts();
        HttpDnsService service = getService();
        // Hosts are set only when the service exists and the list is non-empty, copied into an
        // ArrayList.
        if (service != null && !preResolveHosts.isEmpty()) {
            service.setPreResolveHosts(new ArrayList<>(preResolveHosts));
        }
    }

    private static void applyDegradationFilter() {
        HttpDnsService service = getService();
        if (service == null) {
            return;
        }
            /*
                外部降级接口，通过实现这个接口，您可以根据当前的Host或请求的URL控制哪些接口需要降级。
                 domain为域名或完整的URL。
                 注意，多次调用setDegradeFilter，将会覆盖之前的值。
              */
        service.setDegradationFilter(new DegradationFilter() {
            // Returning true sends the host to local DNS; isOpen is checked per call, so later
            // setOpen changes apply here.
            @Override
            public boolean shouldDegradeHttpDNS(String host) {
                if (!isOpen()) {
                    //若不开启httpDns，则走本地dns解析
                    return true;
                }

                if (!TextUtils.isEmpty(host)) {
                    //异常上传接口不开启
                    if (host.contains("feedback")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static boolean isProxySet() {
        Application application = AppContextHolder.getApplication();
        // From ICS on, the proxy is read from system properties; older versions ask
        // android.net.Proxy.
        boolean isICSOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        String proxyHost;
        int proxyPort;
        if (isICSOrLater) {
            proxyHost = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            proxyPort = -1;
            try {
                // A missing or unparsable port leaves -1, which the check below treats as no
                // proxy.
                proxyPort = Integer.parseInt(port != null ? port : "-1");
            } catch (NumberFormatException e) {
                // 端口无法解析时按未设置代理处理
            }
        } else {
            proxyHost = Proxy.getHost(application);
            proxyPort = Proxy.getPort(application);
        }

        // A proxy counts only with a non-empty host and a port above 0.
        return (!TextUtils.isEmpty(proxyHost) && (proxyPort > 0));
    }

    public static boolean isOpen() {
        return open;
    }

    public static void setOpen(boolean open) {
        HttpDnsHelper.open = open;
    }

    private static boolean getRemoteSwitch(boolean defaultValue) {
        // "1" or "true" gives true, "0" or "false" gives false, and anything else, including
        // "True" or an empty value, gives the default.
        String httpDnsNewSwitch = AppConfig.getString("httpDnsNewSwitch", "");
        if ("1".equals(httpDnsNewSwitch)) {
            return true;
        }
        if ("0".equals(httpDnsNewSwitch)) {
            return false;
        }
        if (TextUtils.equals(Boolean.TRUE.toString(), httpDnsNewSwitch)) {
            return true;
        }
        if (TextUtils.equals(Boolean.FALSE.toString(), httpDnsNewSwitch)) {
            return false;
        }
        return defaultValue;
    }

    public static String getPreference(String key) {
        // Defaults to "0", so an unset key means the computed switch is used.
        return SharedPrefsUtils.getString2("com.norveza.controller_preferences", key, "0");
    }

}
