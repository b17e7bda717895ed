package com.bravadex.android.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 字符串工具方法。
 */
public class StringUtils2 {

    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
    private static final Pattern BLANK_LINES = Pattern.compile("\n[\\s\u3000]*\n+");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /**
     * @return null 时返回空串
     */
    public static String safeString(String str) {
        return str == null ? "" : str;
    }

    public static String toSafeString(String str) {
        return safeString(str);
    }

    public static String notNull(String str) {
        return safeString(str);
    }

    public static String nullToEmpty(String str) {
        return safeString(str);
    }

    /**
     * 去掉首尾空白，null 返回空串
     */
    public static String normalize(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * UTF-8 URL 编码，null 返回空串
     */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * 统一换行符为 \n，合并空行，去掉首尾空白。
     */
    public static String formatContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        String text = content.replace("\r\n", "\n").replace('\r', '\n');
        return BLANK_LINES.matcher(text).replaceAll("\n").trim();
    }

    public static String normalizeText(String text) {
        return formatContent(text);
    }
}
