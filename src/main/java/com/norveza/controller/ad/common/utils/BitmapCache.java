/*
 * Keeps a process-wide, lazily created cache of decoded bitmaps keyed by URL.
 */
package com.norveza.controller.ad.common.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

public class BitmapCache {
    private LruCache<String, Bitmap> cache;


    /**
     * The holder class loads on the first getInstance call, giving one instance without explicit
     * locking.
     */
    private static final class SingletonHolder {
        private static final BitmapCache INSTANCE = new BitmapCache();
    }

    private BitmapCache() {
        // With LruCache's default size of 1 per entry, this holds at most three bitmaps; adding a
        // fourth evicts the least recently used.
        cache = new LruCache<String, Bitmap>(3);
    }


    public static BitmapCache getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public boolean isBitmapCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Bitmap bitmap = cache.get(url);
        return bitmap != null && !bitmap.isRecycled();
    }


    public void cacheBitmap(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        cache.put(url, bitmap);
    }

    /**
     * Unlike isBitmapCached, this may return a recycled bitmap, and a null url makes LruCache.get
     * throw.
     */
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }
}
