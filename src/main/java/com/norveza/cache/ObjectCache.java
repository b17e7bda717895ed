/*
 * String-keyed object cache over a store from CacheFactory. The keyed set ignores null values and
 * empty keys, and get returns null for an empty key.
 */
package com.norveza.cache;

import android.text.TextUtils;

/**
 * 基于内存 KeyValueStore 的对象缓存
 */
@Deprecated
public class ObjectCache implements Cache<Object> {

    private KeyValueStore<String, Object> store = CacheFactory.create().createStore();

    @Override
    public Object get(String key) {
        if (!TextUtils.isEmpty(key)) {
            return store.get(key);
        }
        return null;
    }

    @Override
    public void remove(String key) {
        store.remove(key);
    }

    @Override
    public void clear() {
        store.clear();
    }

    /**
     * The keyless set from Cache is empty; values are stored only through set(key, value).
     */
    @Override
    public void set(Object v) {
    }

    public void set(String key, Object v) {
        if (v != null && !TextUtils.isEmpty(key)) {
            store.put(key, v);
        }
    }

}
