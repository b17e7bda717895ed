/*
 * Fixes the cache to String keys and Object values for the object-data cache that CacheManager
 * registers.
 */
package com.norveza.controller.ad.common.utils.cache;

class ObjectCache extends BaseCache<String, Object> {
}
