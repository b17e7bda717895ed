/*
 * String helpers that check for query parameters and append them to URLs while keeping any
 * fragment at the end.
 */
package com.norveza.android.qigsaw.url;

import android.text.TextUtils;

public final class UrlUtils {

    public static boolean hasParam(String url, String param) {
        if (url != null) {
            // Without a '?', indexOf gives -1, so the whole string is scanned as the query. Keys
            // compare case-insensitively, so p?x=1&Y=2 matches the param y.
            String[] urlparts = url.substring(url.indexOf('?') + 1).split("&");
            for (String urlpart : urlparts) {
                String[] paramAndVal = urlpart.split("=");
                String key = paramAndVal[0];
                if (param.equalsIgnoreCase(key)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String addParamsToUrl(String url, String key, String value) {
        return appendParam(url, key, value, true);
    }

    public static String appendParam(String url, String key, String value, boolean force) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
            String anchor = null;
            boolean hasAnchor = false;
            int anchorPos = url.indexOf("#");
            // Example: p?a=1#top with key b and value 2 gives p?a=1&b=2#top. A '#' at position 0
            // is not treated as a fragment.
            if (anchorPos > 0) {
                hasAnchor = true;
                anchor = url.substring(anchorPos);
                url = url.substring(0, anchorPos);
            }

            if (url.indexOf("?") < 0) {
                url = url + "?" + key + "=" + (value == null ? "" : value);
            } else if (force || !hasParam(url, key)) {
                url = url + "&" + key + "=" + (value == null ? "" : value);
            }

            if (hasAnchor) {
                url = url + anchor;
            }
        }

        return url;
    }
}
