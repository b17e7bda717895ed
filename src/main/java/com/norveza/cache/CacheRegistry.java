/*
 * Keeps a process-wide synchronized name-to-Cache map, preloaded with a BookMarkCache and an
 * ObjectCache; register replaces any cache already under that name.
 */
package com.norveza.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CacheRegistry
{
  private static Map<String, Cache> caches = Collections.synchronizedMap(new HashMap<>());

  static
  {
    caches.put("bookShelfCache", new BookMarkCache());
    caches.put("objectDataCache", new ObjectCache());
  }

  public static void register(String name, Cache cache)
  {
    caches.put(name, cache);
  }

  public static Cache lookup(String name)
  {
    return caches.get(name);
  }
}
