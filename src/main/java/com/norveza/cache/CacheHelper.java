/*
 * Static helpers over the Cache registered as "objectDataCache", looked up through CacheRegistry
 * on every call. Reads return null, or the caller's default, when the cache is missing, the key is
 * empty or the stored value has another type. Writes go through ObjectCache's keyed set, because
 * Cache.set takes no key.
 */
package com.norveza.cache;

import android.text.TextUtils;

/**
 * 一些业务常用的缓存工具
 */
public final class CacheHelper {
    public static Object getAndRemove(String key) {
        return getValue(key, true);
    }

    /** 读取但不移除 */
    public static Object getObject(String key) {
        return getValue(key, false);
    }

    @SuppressWarnings("all")
    private static Object getValue(String key, boolean removeAfterGet) {
        Cache cache = CacheRegistry.lookup("objectDataCache");
        Object value = null;

        if (cache != null && !TextUtils.isEmpty(key)) {
            value = cache.get(key);
            if (removeAfterGet) {
                cache.remove(key);
            }
        }
        return value;
    }

    /**
     * Returns defValue unless the stored value is an Integer; e.g. a stored Long 5 gives defValue.
     */
    public static int getInt(String key, int defValue) {
        Cache cache = CacheRegistry.lookup("objectDataCache");
        Object value;

        if (cache != null && !TextUtils.isEmpty(key)) {
            value = cache.get(key);

            if (value instanceof Integer) {
                return (int) value;
            }
        }
        return defValue;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        Cache cache = CacheRegistry.lookup("objectDataCache");
        Object value;

        if (cache != null && !TextUtils.isEmpty(key)) {
            value = cache.get(key);

            if (value instanceof Boolean) {
                return (boolean) value;
            }
        }

        return defValue;
    }

    /**
     * Null values and empty keys are dropped before the lookup. The cast is needed because the
     * keyed set exists only on ObjectCache.
     */
    public static void putObject(String key, Object value) {
        if (value != null && !TextUtils.isEmpty(key)) {
            ObjectCache objectCache = (ObjectCache) CacheRegistry.lookup("objectDataCache");
            objectCache.set(key, value);
        }
    }

    public static void removeObject(String key) {
        Cache cache = CacheRegistry.lookup("objectDataCache");
        if (cache != null && !TextUtils.isEmpty(key)) {
            cache.remove(key);
        }
    }

    /** 清理所有数据，慎用 */
    public static void clearAll() {
        Cache cache = CacheRegistry.lookup("objectDataCache");
        if (cache != null) {
            cache.clear();
        }
    }

}
