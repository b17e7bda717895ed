/*
 * LruCache that reports each removed entry to one optional listener, set after construction.
 */
package com.bravadex.android.ad.utils;

import android.util.LruCache;

public class MonitorRemovedLruCache<K, V> extends LruCache<K, V> {

    private LruCacheListener mLruCacheListener;

    public void setLruCacheListener(LruCacheListener lruCacheListener) {
        this.mLruCacheListener = lruCacheListener;
    }

    public MonitorRemovedLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        if (mLruCacheListener != null) {
            mLruCacheListener.onItemRemoved(key, oldValue);
        }
    }

    public interface LruCacheListener {
        /**
         * cache remove listener
         */
        void onItemRemoved(Object key, Object value);
    }
}
