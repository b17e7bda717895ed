/*
 * True for null or zero-length strings; whitespace-only strings count as non-empty.
 */
package com.belnotec.adversdk.util;

public class StringUtils2 {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
