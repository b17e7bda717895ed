/*
 * Null-tolerant array helpers: a null array reports length -1, and both null and zero-length
 * arrays count as empty.
 */
package com.bravadex.android.utils;

public final class ArrayUtils {

    public static <T> boolean isArrayEmpty(T[] array) {
        return getArrayLength(array) <= 0;
    }

    public static <T> int getArrayLength(T[] array) {
        return array == null ? -1 : array.length;
    }

}
