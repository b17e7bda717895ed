package com.bravadex.android.utils;

import java.util.Collection;

/**
 * 集合判断。
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * @return 元素个数，null 为 0
     */
    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
