/*
 * Sets one query parameter on a URL string. When the key already begins a parameter, every such
 * occurrence is rewritten through a regex. Otherwise "key=value" is appended after "?" or "&".
 */
package com.bravadex.android.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    /**
     * 对已有key的参数进行替换，否则在后面追加
     */
    public static String appendOrReplaceParam(String url, String key, String value) {
        // A null or empty url comes back unchanged, and so does any url when key is empty.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        // A "key=" that begins a parameter selects replacement. The replaced value is inserted as given,
        // while appended values are URL-encoded.
        if(Pattern.compile("(^|[?&])" + Pattern.quote(key) + "=").matcher(url).find()) {
            return replaceParamFromUrl(url, key, value);
        } else {
            // A URL without "?" gets one added, so appendParam sees the trailing "?" and skips the
            // "&". For example, "a/b" with key "k" and value "x y" gives "a/b?k=x+y".
            if(!url.contains("?")) {
                url += "?";
            }
            return appendParam(url, key, value);
        }
    }

    private static String replaceParamFromUrl(String url, String key, String value) {
        // Pattern.quote keeps regex characters in the key literal, and $1 restores the "?", "&" or
        // empty start that preceded the key. quoteReplacement stops a "$" or "\" in the value from
        // being read as a group reference. The old value runs up to the next "&", so "a?k=1&m=2"
        // with value 5 becomes "a?k=5&m=2".
        return url.replaceAll("(^|[?&])" + Pattern.quote(key) + "=" + "[^&]*", "$1" + Matcher.quoteReplacement(key + "=" + value));
    }

    /**
     * 拼接url中的param
     */
    private static String appendParam(String url, String param, String value) {
        StringBuilder sb = new StringBuilder(url);
        // A URL that already ends with "?" gets no separator.
        if (!url.endsWith("?")) {
            sb.append("&");
        }
        try {
            sb.append(param).append("=");
            String v;
            // A null value is sent as an empty string, giving "key=".
            if (value == null) {
                v = "";
            } else {
                v = value;
            }

            // Only the value is encoded; the parameter name is appended as given.
            sb.append(URLEncoder.encode(v, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
