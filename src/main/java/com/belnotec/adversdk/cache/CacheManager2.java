/*
 * Holds one eagerly built shared instance that keeps an application context, one cached ad and
 * timing values in milliseconds; the clear task drops the cached ad when it runs.
 */
package com.belnotec.adversdk.cache;

import android.content.Context;

import com.belnotec.adversdk.b.SdkMarker;

/**
 * 短时缓存管理器
 */
public class CacheManager2 {
    private Context mContext;
    private static CacheManager2 instance = new CacheManager2();
    private SdkMarker cachedAd;
    private long lastTime = -1;
    private long minInterval = 500;
    /**
     * 20 * 1000 ms is 20 seconds; the long timeout below is 30 seconds.
     */
    private long shortTimeout = 20 * 1000;
    private long longTimeout = 30 * 1000;

    // 清除缓存
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            cachedAd = null;
        }
    };

    public static CacheManager2 getInstance() {
        return instance;
    }

    public void init(Context context){
        mContext = context;
    }
}
