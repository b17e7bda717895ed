/*
 * Applies ROT13 to ASCII letters, shifting each by 13 within its case and leaving all other
 * characters as they are. Applying it twice restores the input, and null or empty input gives an
 * empty string.
 */
package com.bravadex.android.utils;

import android.text.TextUtils;

/**
 * Rot13加密算法
 */
public class Rot13Utils {
    public static String rot13(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        StringBuilder buff = new StringBuilder(data);
        int len = buff.length();
        int start = 0;
        char c = '0';
        while (start < len) {
            c = buff.charAt(start);
            if (('A' <= c) && (c <= 'Z')) {
                c = (char) (c + 13);
                if (c > 'Z') {
                    // Wrap-around example: 'N' (78) + 13 = 91, 91 % 'Z' (90) = 1, and 'A' + 1 − 1
                    // gives 'A'. The lowercase branch works the same way with 'z'.
                    c = (char) ('A' + (c % 'Z') - 1);
                }
            } else if (('a' <= c) && (c <= 'z')) {
                c = (char) (c + 13);
                if (c > 'z') {
                        c = (char) ('a' + (c % 'z') - 1);
                }
            }
            buff.setCharAt(start, c);
            ++start;
        }
        return buff.toString();
    }
}
