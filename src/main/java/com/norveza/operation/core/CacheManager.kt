package com.norveza.operation.core

import com.norveza.operation.Opera

import java.util.concurrent.ConcurrentHashMap

/**
 * 缓存管理类
 */
class CacheManager {

    companion object {
        private const val KEY_PART_TIMESTAMP = "_timestamp"
        private const val DEFAULT_TIMESTAMP = 0L
    }

    /**
     * 内存缓存
     */
    private val inMemCache = ConcurrentHashMap<Action<*>, Any>()

    // 对象存入内存缓存，json字符串存入磁盘缓存
    fun <T> save(action: Action<T>, joStr: String, valueOfT: Any?) {
        // A null object drops any earlier in-memory value, while disk still gets the new
        // JSON.
        if (valueOfT != null) {
            inMemCache.put(action, valueOfT)
        } else {
            inMemCache.remove(action)
        }
        Opera.diskCache.save(action.action, joStr)
    }

    fun <T> load(action: Action<T>): Pair<String?, T?> {
        // The cast is unchecked because T is erased.
        val t = inMemCache[action] as? T // 读取缓存数据
        val jsonStr = Opera.diskCache.load(action.action) // 拿字符串
        return Pair(jsonStr, t) // 磁盘中的json字符串，内存中的数据
    }

    /**
     * 删除指定缓存
     */
    fun remove(action: Action<*>) {
        inMemCache.remove(action)
        Opera.diskCache.remove(action.action)
    }

    fun clear() {
        inMemCache.clear()
        Opera.diskCache.clear()
    }

    fun saveLastUpdateTime(action: Action<*>, timestamp: Long) {
        // Stored next to the data, e.g. "NorvezaTab_timestamp"; remove() leaves this key behind.
        Opera.diskCache.saveLong(action.action + KEY_PART_TIMESTAMP, timestamp)
    }

    fun getLastUpdateTime(action: Action<*>): Long {
        val timestamp =
            Opera.diskCache.loadLong(action.action + KEY_PART_TIMESTAMP)
        // Falls back to 0 when the disk cache returns null.
        return timestamp ?: DEFAULT_TIMESTAMP
    }

}
