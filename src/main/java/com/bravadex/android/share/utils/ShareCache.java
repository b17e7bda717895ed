package com.bravadex.android.share.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内暂存分享数据，供分享页面取用。
 */
public class ShareCache {

    private static final Map<String, Object> sCache = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        sCache.put(key, value);
    }

    public static synchronized Object get(String key) {
        return sCache.get(key);
    }

    public static synchronized void remove(String key) {
        sCache.remove(key);
    }
}
