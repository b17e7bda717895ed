/*
 * Key-value storage contract for strings and longs. The companion's DefaultDiskCache ignores every
 * write and loads null, so an instance of it stores nothing.
 */
package com.norveza.operation.core

/**
 * 缓存进磁盘
 */
interface DiskCache {

    fun save(key: String, value: String)

    fun load(key: String): String?

    fun saveLong(key: String, value: Long)

    fun loadLong(key: String): Long?

    fun remove(key: String)

    fun clear()

    companion object {

        internal val DEFAULT_DISK_CACHE: DefaultDiskCache = DefaultDiskCache()

        internal class DefaultDiskCache : DiskCache {

            override fun save(key: String, value: String) {
            }

            override fun load(key: String): String? {
                return null
            }

            override fun saveLong(key: String, value: Long) {
            }

            // Returning null makes CacheManager.getLastUpdateTime fall back to its default of 0.
            override fun loadLong(key: String): Long? {
                return null
            }

            override fun remove(key: String) {
            }

            override fun clear() {}
        }

    }
}
