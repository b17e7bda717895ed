/*
 * Produces KeyValueStore instances, each a new ConcurrentCache, through a factory obtained only
 * via create().
 */
package com.norveza.cache;

public class CacheFactory<K, V>
{
  private CacheFactory()
  {
  }

  public static CacheFactory<Object, Object> create()
  {
    return new CacheFactory<>();
  }

  public <K1 extends K, V1 extends V> KeyValueStore<K1, V1> createStore()
  {
    return new ConcurrentCache<>();
  }
}
