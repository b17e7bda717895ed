/*
 * Adds a single query parameter to a URL, with the value percent-encoded as UTF-8 form data and
 * any '#' fragment kept at the end. appendQueryParam calls encodeUrl only for non-empty values,
 * and encodeUrl can also be used on its own.
 */
package com.bravadex.android.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtils {
    private static final boolean DEBUG = DebugFlag.DEBUG;

    public static String appendQueryParam(String url, String param, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param)) {
            return url;
        }
        if (!TextUtils.isEmpty(value)) {
            value = encodeUrl(value);
        } else if (value == null) {
            value = "";
        }

        String mark = "?";
        String extra = null;
        String paramStr = param + '=';
        int queryIndex = url.indexOf(mark);

        if (queryIndex < 0) {
            int index = url.indexOf('#');

            StringBuilder sb;
            if (index < 0) {
                sb = new StringBuilder(url);
            } else {
                // It has a fragment. Strip it off in advance.
                extra = url.substring(index);
                String before = url.substring(0, index);
                sb = new StringBuilder(before);
            }
            sb.append(mark).append(paramStr);
            sb.append(value);
            if (extra != null) {
                sb.append(extra);
            }
            return sb.toString();
        } else {
            // It has a query string; the param is only added when it isn't there yet.
            if (url.indexOf('&' + paramStr, queryIndex) < 0 && url.indexOf(mark + paramStr, queryIndex) < 0) {
                int fragmentIndex = url.indexOf('#');
                StringBuilder sb;
                if (fragmentIndex < 0) {
                    sb = new StringBuilder(url);
                } else {
                    extra = url.substring(fragmentIndex);
                    url = url.substring(0, fragmentIndex);
                    sb = new StringBuilder(url);
                }
                // Only add a separator when the query doesn't already end with one.
                if (!url.endsWith("&") && !url.endsWith("?")) {
                    sb.append('&');
                }
                sb.append(paramStr);
                sb.append(value);
                if (extra != null) {
                    sb.append(extra);
                }
                url = sb.toString();
            }

            return url;
        }
    }

    public static String encodeUrl(String url) {
        return encodeUrl(url, false);
    }

    /**
     * URLEncoder writes a space as '+' and a literal '+' as %2B, so with the flag set only spaces
     * become %20. If UTF-8 is unsupported, the input comes back unencoded.
     */
    public static String encodeUrl(String url, boolean plusToSpace) {
        try {
            String encoded = URLEncoder.encode(url, "UTF-8");
            if (plusToSpace) {
                return encoded.replaceAll("\\+", "%20");
            } else {
                return encoded;
            }
        } catch (UnsupportedEncodingException e) {
            Log.w("HttpUtils", e.toString());
            return url;
        }
    }
}
