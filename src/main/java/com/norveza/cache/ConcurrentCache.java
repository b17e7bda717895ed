/*
 * KeyValueStore backed by a ConcurrentHashMap, which rejects null keys and values. getMap returns
 * the live map, so changes through it affect this store.
 */
package com.norveza.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class ConcurrentCache<K, V> implements KeyValueStore<K, V> {

    private ConcurrentMap<K, V> map = new ConcurrentHashMap<>();

    @Override
    public V get(K key) {
        return map.get(key);
    }

    @Override
    public void put(K key, V v) {
        map.put(key, v);
    }

    @Override
    public void remove(K key) {
        if (map.containsKey(key)) {
            map.remove(key);
        }
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public ConcurrentMap<K, V> getMap() {
        return map;
    }

}
