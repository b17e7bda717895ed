/*
 * Static registry from names to caches. It is filled once at class load with a single ObjectCache
 * under "hcobjectDataCache", and getCache returns null for any other name.
 */
package com.norveza.controller.ad.common.utils.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CacheManager {

    private static Map<String, Cache> caches = Collections.synchronizedMap(new HashMap<>());

    static {
        caches.put("hcobjectDataCache", new ObjectCache());
    }

    public static Cache getCache(String key) {
        return caches.get(key);
    }

}
