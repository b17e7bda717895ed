/*
 * Static helpers that turn HTML line-break tags into newlines and trim an incomplete tag from the
 * end of a string.
 */
package com.norveza.model;

import android.text.TextUtils;

/**
 * 处理html的工具类
 */
public class HtmlUtils {
    /**
     * 处理 html <br>：<br> 及其变体替换为换行，U+FFFD 替换为空字符串
     */
    public static String[] brTags = {"<br>", "<br/>", "<br />","\ufffd"};
    public static String[] tagPrefixes = {"<br", "<b", "<", "<br/", "<br /",};
    public static String[] brReplacements = {"\n", "\n", "\n","",};

    public static String convertBrToNewline(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }

        // brTags and brReplacements pair up by index, and the check stops at the shorter array.
        for (int i = 0; i < brTags.length; i++) {
            if (i >= brReplacements.length) {
                break;
            }

            // replaceAll takes a regular expression, but none of these tags contain special
            // characters, so each one matches literally.
            html = html.replaceAll(brTags[i], brReplacements[i]);
        }

        return html;
    }

    /**
     * 去掉末尾 <br 这种不完整的标签
     */
    public static String trimTrailingTag(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }

        // Each prefix is tried once, in array order, on the current string, so "abc<br" loses
        // "<br" and becomes "abc".
        for (String prefix : tagPrefixes) {
            if (html.endsWith(prefix)) {
                html = html.substring(0, html.length() - prefix.length());
            }
        }
        return html;
    }
}
