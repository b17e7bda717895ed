/*
 * Thread-safe key-value store backed by a ConcurrentHashMap, which rejects null keys and values,
 * so a null argument to get, put or remove throws NullPointerException.
 */
package com.norveza.controller.ad.common.utils.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class BaseCache<K, V> implements Cache<K, V> {

    private ConcurrentMap<K, V> map = new ConcurrentHashMap<K, V>();

    public V get(K key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public void remove(K key) {
        map.remove(key);
    }

}
