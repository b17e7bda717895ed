/*
 * In-memory singleton ad cache keyed by string, with each key holding a list of entries in
 * descending score order. putAll appends entries that are neither expired nor already present and
 * re-sorts. pollFirst and hasAd first drop expired entries under every key, then read the head of
 * one key's list. Every cache operation is synchronized on the singleton, which also guards the
 * plain ArrayList values that the concurrent map alone would not protect.
 */
package com.elravo.sdk.business.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/***
 * AdCache的内存实现，按key保存广告列表
 * 读取广告时，如果List不为空，则返回其中的第一个，并把该元素从List中移除
 */

public class MemoryAdCache implements AdCache {
    /**
     * Keys are never removed; evicting or polling the last entry leaves an empty list behind.
     */
    private Map<String, List<CacheEntry>> entries = new ConcurrentHashMap<>();

    private MemoryAdCache() {
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the instance lazily.
     */
    static class InstanceHolder {
        static MemoryAdCache INSTANCE = new MemoryAdCache();
    }

    public static MemoryAdCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public synchronized List pollFirst(String key) {
        evictExpired();

        List<CacheEntry> cacheEntries = entries.get(key);
        if (cacheEntries == null || cacheEntries.isEmpty()) {
            return null;
        }

        List results = new ArrayList();
        // Lists are kept in descending score order, so index 0 is the highest-scored entry; e.g.
        // with scores 0.9 and 0.5 this returns the 0.9 data and leaves only 0.5.
        results.add(cacheEntries.remove(0).getData());
        return results;
    }

    @Override
    public synchronized void putAll(String key, List<CacheEntry> newCacheEntries) {
        if (newCacheEntries == null || newCacheEntries.isEmpty()) {
            return;
        }

        List<CacheEntry> cacheEntries = entries.get(key);
        if (cacheEntries == null) {
            cacheEntries = new ArrayList<>();
            entries.put(key, cacheEntries);
        }

        // 添加过程中，需要检查重复及过期数据
        for (CacheEntry entry : newCacheEntries) {
            // CacheEntry does not override equals, so contains only catches the same instance
            // being added again, not entries with equal keys.
            if (!cacheEntries.contains(entry) && !entry.isExpired()) {
                cacheEntries.add(entry);
            }
        }

        // 根据score降序排序
        Collections.sort(cacheEntries, new Comparator<CacheEntry>() {
            @Override
            public int compare(CacheEntry o1, CacheEntry o2) {
                return Double.compare(o2.getScore(), o1.getScore());
            }
        });
    }

    @Override
    public synchronized void evictExpired() {
        for (Map.Entry<String, List<CacheEntry>> mapEntry : entries.entrySet()) {
            // Removal goes through the iterator so the list can be pruned while it is being
            // walked.
            for (Iterator<CacheEntry> iterator = mapEntry.getValue().iterator(); iterator.hasNext(); ) {
                CacheEntry entry = iterator.next();
                if (entry.isExpired()) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public synchronized boolean hasAd(String key) {
        evictExpired();

        List<CacheEntry> cacheEntries = entries.get(key);
        if (cacheEntries == null || cacheEntries.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean allExpired(String key) {
        // Unlike hasAd, this does not evict first, so it can see entries that have already
        // expired; a missing or empty list gives false.
        List<CacheEntry> cacheEntries = entries.get(key);
        if (cacheEntries == null || cacheEntries.isEmpty()) {
            return false;
        }

        int size = cacheEntries.size();
        int count = 0;
        for (CacheEntry cacheEntry : cacheEntries) {
            if (cacheEntry.isExpired()) {
                count++;
            }
        }
        if (count >= size) {
            return true;
        }

        return false;
    }
}
