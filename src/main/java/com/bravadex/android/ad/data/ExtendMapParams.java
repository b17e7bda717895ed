/*
 * Stores loosely typed settings under arbitrary keys and offers a typed lookup.
 */
package com.bravadex.android.ad.data;

import java.util.HashMap;

/**
 * 用于存放部分设置类型的键值对 例如开屏广告 部分参数设置
 */
public class ExtendMapParams extends HashMap<Object, Object> {

    private static Object get(ExtendMapParams extendMap, Object key, Object defaultValue) {
        if (extendMap != null && extendMap.containsKey(key)) {
            return extendMap.get(key);
        }
        return defaultValue;
    }

    /**
     * Returns defaultValue when the map is null, the key is absent, or the value is null or not a
     * tClass instance. For example, an Integer 5 fetched with String.class gives the default.
     */
    public static <T> T fetch(ExtendMapParams extendMap, Object key, Class<T> tClass,
                              T defaultValue) {
        Object value = get(extendMap, key, defaultValue);
        if (value != null && tClass.isInstance(value)) {
            return (T) value;
        }
        return defaultValue;
    }


}
