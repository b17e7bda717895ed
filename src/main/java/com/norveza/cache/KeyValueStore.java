/*
 * Declares the store operations the caches use and exposes the backing ConcurrentMap.
 */
package com.norveza.cache;

import java.util.concurrent.ConcurrentMap;

public interface KeyValueStore<K, V>
{
  void remove(K key);

  void clear();

  ConcurrentMap<K, V> getMap();

  V get(K key);

  void put(K key, V value);
}
