/*
 * Stand-in for the UT core's obfuscated string helper com.alibaba.analytics.a.w.
 */
package com.alibaba.analytics.a;

public class w {
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}
