/*
 * Opens an HttpURLConnection whose host is replaced by an IP from HttpDNS, for a RequestInfo
 * holding a URL and headers. openConnection resolves the URL with resolveUrlWithHttpDns and
 * returns null when nothing changed. Otherwise it sets headers, the original Host, timeouts,
 * manual redirects and, for HTTPS, an SNI socket factory and hostname verifier, then reads the
 * response code. On a 3xx it calls handleRedirect, which resolves Location and calls
 * openConnection again. A thread-local set of visited URLs is created on the first hop and removed
 * when that hop returns, so redirect loops stop. A null return means the request was not handled
 * here.
 */
package com.norveza.support.httpdns;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.norveza.support.httpdns.HttpDnsWebInterceptor.RequestInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HttpDns的链接请求处理类
 */
public class HttpDnsConnectionManager {

    private static final String TAG = "HttpDnsConnectionManager";

    /**
     * URLs visited in the current redirect chain; per thread because each hop recurses on the same
     * thread through openConnection.
     */
    private static final ThreadLocal<Set<String>> sRedirectUrls = new ThreadLocal<Set<String>>();

    /**
     * 获取经过HttpDns 的链接
     *
     * @param requestInfo requestInfo
     * @return 返回打开的Connection
     */
    public static URLConnection openConnection(RequestInfo requestInfo) {
        if (requestInfo == null) {
            return null;
        }
        String originUrl = requestInfo.getUrl();
        if (TextUtils.isEmpty(originUrl)) {
            return null;
        }

        try {
            String newUrl = resolveUrlWithHttpDns(originUrl);

            // With HttpDNS off or no IP found, resolveUrlWithHttpDns returns the input unchanged,
            // so equality means there is nothing to do.
            if (TextUtils.equals(newUrl, originUrl)) {
                //地址没变化表示请求未解析，不做处理
                return null;
            }

            URL url = new URL(newUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The Host header comes from the original URL because the connection URL now carries
            // an IP.
            configureConnection(urlConnection, requestInfo, new URL(originUrl).getHost());
            // Reading the response code sends the request; with automatic redirects disabled, a
            // 3xx surfaces here.
            int httpCode = urlConnection.getResponseCode();
            if (isRedirectCode(httpCode)) {
                // The 3xx connection is disconnected once the follow-up is opened; the result is
                // null when the redirect is not followed.
                URLConnection redirectConnection = handleRedirect(requestInfo, urlConnection);
                urlConnection.disconnect();
                return redirectConnection;
            }

            Log.d(TAG, "redirect finish");
            return urlConnection;
        } catch (MalformedURLException ex) {
            Log.w(TAG, "recursiveRequestAsync MalformedURLException");
        } catch (IOException ex) {
            Log.w(TAG, "recursiveRequestAsync IOException");
        } catch (Exception e) {
            Log.w(TAG, "unknow exception");
        }
        return null;
    }

    private static URLConnection handleRedirect(RequestInfo requestInfo, HttpURLConnection urlConnection) {
        try {
            Map<String, String> requestHeaders = requestInfo.getHeaderFields();
            String path = requestInfo.getUrl();
            int httpCode = urlConnection.getResponseCode();
            // Requests carrying a header whose name contains "Cookie" are not followed, and null
            // is returned.
            if (hasCookie(requestHeaders)) {
                //带Cookie的请求不做重定向处理
                return null;
            }

            // The lookup tries both "Location" and "location".
            String location = urlConnection.getHeaderField("Location");
            if (location == null) {
                location = urlConnection.getHeaderField("location");
            }
            if (location != null) {
                if (!(location.startsWith("http://") || location.startsWith("https://"))) {
                    //某些时候会省略主机名，URL必须是完整路径，此处补全
                    URL originalUrl = new URL(path);
                    location = new URL(originalUrl, location).toString();
                }
                Log.d(TAG, "code:" + httpCode + "; location:" + location + "; path" + path);
                Set<String> visitedUrls = sRedirectUrls.get();
                // Only the call that creates the set owns it; nested hops reuse it.
                boolean firstHop = visitedUrls == null;
                if (firstHop) {
                    visitedUrls = new HashSet<String>();
                    visitedUrls.add(path);
                    sRedirectUrls.set(visitedUrls);
                }
                try {
                    // add returns false for a URL already seen, so a chain A to B to A stops at
                    // the second A.
                    if (!visitedUrls.add(location)) {
                        //重定向形成循环，不再跟随
                        return null;
                    }
                    // Updating requestInfo makes the nested openConnection treat the location as
                    // its original URL, including the Host header it sends.
                    requestInfo.setUrl(location);
                    return openConnection(requestInfo);
                } finally {
                    // Only the outermost hop clears the set, so a later request on this thread
                    // starts with a fresh chain.
                    if (firstHop) {
                        sRedirectUrls.remove();
                    }
                }
            }
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把域名解析为ip
     *
     * @param hostOrIp 需要转换ip的域名
     */
    public static String resolveHostToIp(String hostOrIp) {
        // Returns the host unchanged when no service exists; a null from getIpByHostAsync is
        // treated by resolveUrlWithHttpDns as unresolved.
        HttpDnsService httpService = HttpDnsHelper.getService();
        if (httpService == null) {
            return hostOrIp;
        }
        return httpService.getIpByHostAsync(hostOrIp);
    }

    private static boolean hasCookie(Map<String, String> headerFields) {
        if (headerFields != null) {
            Set<Map.Entry<String, String>> mapEntries = headerFields.entrySet();
            for (Map.Entry<String, String> entry : mapEntries) {
                // Case-sensitive substring match, so "Cookie" and "Set-Cookie" count but "cookie"
                // does not.
                if (entry.getKey().contains("Cookie")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 针对https地址需要使用这个处理
     */
    private static void applySslSocketFactory(HttpsURLConnection urlConnection) {
        // 当面向https的url使用HttpDns解析域名并发情况时，url里的host会被设置成ip，进而导致证书校验报错。针对这种情况，需要重新为https定制sni域名验证。
        // 设置自定义的SSLSocketFactory
        if (HttpDnsHelper.isOpen() && urlConnection != null) {
            // Reads the Host request property, so configureConnection must have set Host before
            // calling this.
            urlConnection.setSSLSocketFactory(new SniSocketFactory(urlConnection.getHostnameVerifier(), urlConnection.getRequestProperty("Host")));
        }
    }

    /**
     * 替换url中的host为ip地址
     *
     * @param url 需要替换的url 域名
     * @return 返回替换后的 url
     */
    public static String resolveUrlWithHttpDns(String url) {
        String newUrl = url;
        if (HttpDnsHelper.isOpen() && null != url) {
            try {
                URL urlObj = new URL(url);
                String host = urlObj.getHost();
                // 进行域名解析
                String ip = resolveHostToIp(host);
                Log.d(TAG, "========================================");
                if (null != ip) {
                    Log.d(TAG, "原url：" + url);
                    newUrl = url.replaceFirst(urlObj.getHost(), ip);
                    Log.d(TAG, "新url：" + newUrl);
                } else {
                    Log.d(TAG, "未解析到： 原url：" + url);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return newUrl;
    }

    /**
     * 对请求的内容进行配置
     *
     * @param urlConnection urlConnection
     * @param requestInfo   requestInfo
     * @param originHost    originHost
     */
    private static void configureConnection(HttpURLConnection urlConnection, RequestInfo requestInfo, String originHost) {
        // Caller headers are copied first, so the Host set next overrides any Host among them.
        Map<String, String> headerFields = requestInfo.getHeaderFields();
        if (headerFields != null) {
            Set<Map.Entry<String, String>> mapEntries = headerFields.entrySet();
            for (Map.Entry<String, String> entry : mapEntries) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // 设置请求的Host域
        urlConnection.setRequestProperty("Host", originHost);
        // 设置连接和回话超时时间
        urlConnection.setConnectTimeout(30000);
        // Connect and read timeouts are both 30000 ms.
        urlConnection.setReadTimeout(30000);
        //需要禁用自动跳转，只能手动处理，否者无法处理错误重定向
        urlConnection.setInstanceFollowRedirects(false);

        //请求为https请求，需要添加HostnameVerifier到urlConnection
        if (urlConnection instanceof HttpsURLConnection) {
            final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
            applySslSocketFactory(httpsURLConnection);

            // 设置自定义的HostnameVerifier
            httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Verifies the certificate against the original Host rather than the hostname
                    // argument, which is the IP; it falls back to the URL host when Host is unset.
                    String host = httpsURLConnection.getRequestProperty("Host");
                    if (null == host) {
                        host = httpsURLConnection.getURL().getHost();
                    }
                    boolean isVerified = HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    Log.d(TAG, "拦截原生内核网页请求时，https校验结果：" + isVerified);
                    return isVerified;
                }
            });
        }
    }

    private static boolean isRedirectCode(int code) {
        // Any code from 300 to 399 inclusive counts, including 304.
        return code >= 300 && code < 400;
    }

}
