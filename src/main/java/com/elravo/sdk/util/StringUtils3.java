package com.elravo.sdk.util;

import android.text.TextUtils;

/**
 * Empty and equality checks that take null.
 */
public class StringUtils3 {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
