/*
 * Keeps download objects in memory by string key in one static map shared by every caller. Entries
 * stay until clearCache empties the map.
 */
package com.norveza.download.batch;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载的内存缓存类
 */
public final class DownloadMemoryCache {

    private static Map<String, Object> cache = new HashMap<>();

    /**
     * 从缓存中获取对象
     *
     * @return 若不存在，则返回null，否则返回对应缓存对象
     * @see #putCachedObject(String, Object)
     */
    public static Object getCachedObject(String key) {
        // An empty key always returns null.
        if (cache == null || TextUtils.isEmpty(key)) {
            return null;
        }

        return cache.get(key);
    }

    /**
     * 缓存对象
     *
     * @param key 对象key
     * @param obj 缓存的对象
     */
    public static void putCachedObject(String key, Object obj) {
        // Null objects and empty keys are ignored, so an entry cannot be removed by putting null.
        // Reusing a key replaces the old object.
        if (obj == null || TextUtils.isEmpty(key)) {
            return;
        }

        cache.put(key, obj);
    }

    /**
     * 清除所有的内存缓存
     */
    public static void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }
}
