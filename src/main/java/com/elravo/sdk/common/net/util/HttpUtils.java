/*
 * Helpers for HTTP requests: mapping a scheme string to its default port, testing for http or
 * https, turning a parameter map into a URL-encoded query string, and giving an HTTPS connection a
 * TLS socket factory. The methods share no state and can be called in any order.
 */
package com.elravo.sdk.common.net.util;

import com.elravo.sdk.business.config.local.LocalConfig;
import com.elravo.sdk.common.net.request.NetErrorInfo;
import com.elravo.sdk.util.StringUtils3;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtils {

    /**
     * 获取 url 的默认端口
     * @param url 请求的 url
     * @return http -> 80, https -> 443, other unknown port -> -1
     */
    public static int getDefaultPort(String url) {
        // The whole argument must equal "http" or "https"; anything else, including a full
        // address, yields -1.
        if (StringUtils3.isEqual(url, "http")) {
            return 80;
        }
        if (StringUtils3.isEqual(url, "https")) {
            return 443;
        }
        return -1;
    }

    /**
     * 判断 url 是否为 http 或者 https 协议
     * @param url 请求的 url
     * @return true -> http or https
     *         false -> other
     */
    public static boolean isHttpUrl(String url) {
        return StringUtils3.isEqual(url, "http") || StringUtils3.isEqual(url, "https");
    }

    /**
     * 生成 url 参数
     * @param parameters 参数
     * @param encoding 编码方式
     * @return url 参数字符串
     * @throws UnsupportedEncodingException
     */
    public static String buildQueryString(Map<String, String> parameters, Charset encoding)
            throws UnsupportedEncodingException {
        String query;
        // A null or empty map gives an empty string, not null.
        if(parameters != null && !parameters.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<String,String>> paramsSet = parameters.entrySet();
            boolean isFirst = true;

            for (Map.Entry<String,String> entry : paramsSet) {
                String name = entry.getKey();
                query = entry.getValue();
                // Entries with an empty name or value are dropped, and isFirst flips only when an
                // entry is written, so no stray "&" appears; e.g. {a:"x y", b:""} gives "a=x+y".
                // Order follows the map's iteration order.
                if (!StringUtils3.isEmpty(name) && !StringUtils3.isEmpty(query)){

                  if(isFirst) {
                      isFirst = false;
                  } else {
                      sb.append("&");
                  }

                  sb.append(name).append("=");
                  // Only the value is URL-encoded with the given charset; the name is appended as
                  // is.
                  sb.append(URLEncoder.encode(query,  encoding.name()));
                }
            }

            query = sb.toString();
        } else {
            query = "";
        }
        return query;
    }

    /**
     * https 使用系统默认的 ca 证书校验
     * @param conn https 连接
     */
    public static void applyTrustAll(HttpsURLConnection conn) {
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");
            // Null arguments make init use the default key managers, trust managers and random
            // source.
            sc.init(null, null, null);
        } catch (NoSuchAlgorithmException e1) {
            // NetErrorInfo is thrown without a throws clause, so it is unchecked; -113 marks a
            // missing TLS algorithm and -134 a failed init.
            throw new NetErrorInfo(-113, e1);
        } catch (KeyManagementException e2) {
            throw new NetErrorInfo(-134, e2);
        }
        // The hostname verifier is replaced with the default one only when this flag is set;
        // otherwise it is left as it was.
        if (LocalConfig.trustAllHostnames) {
            conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }

        conn.setSSLSocketFactory(sc.getSocketFactory());
    }


}
