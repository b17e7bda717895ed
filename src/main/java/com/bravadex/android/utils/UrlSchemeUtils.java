package com.bravadex.android.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 网页调起应用的 scheme 链接工具。
 */
public class UrlSchemeUtils {

    /**
     * A scheme link is valid when it parses to a URI with a scheme part, e.g. "weixin://dl".
     */
    public static boolean isSchemeValid(String scheme) {
        return !TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(Uri.parse(scheme).getScheme());
    }
}
