/*
 * Static helpers over the ObjectCache that CacheManager registers, storing values under string
 * keys and handing each one out once.
 */
package com.norveza.controller.ad.common.utils.cache;

import android.text.TextUtils;

public class CacheUtils {

    public static Object getCacheValue(String key) {
        ObjectCache cache = (ObjectCache) CacheManager.getCache("hcobjectDataCache");
        if (cache == null || TextUtils.isEmpty(key)) {
            return null;
        }
        // The read is destructive: the value is removed after it is fetched, so a second call with
        // the same key returns null.
        Object object = cache.get(key);
        cache.remove(key);
        return object;
    }

    public static void putCacheValue(String key, Object value) {
        // Null values and empty or null keys are ignored without any error.
        if (value == null || TextUtils.isEmpty(key)) {
            return;
        }
        ObjectCache cache = (ObjectCache) CacheManager.getCache("hcobjectDataCache");
        cache.put(key, value);
    }

    public static void removeCacheValue(String key) {
        ObjectCache cache = (ObjectCache) CacheManager.getCache("hcobjectDataCache");
        if (cache == null || TextUtils.isEmpty(key)) {
            return;
        }
        cache.remove(key);
    }

}
