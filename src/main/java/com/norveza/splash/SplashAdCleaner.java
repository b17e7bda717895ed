/*
 * Clears the splash ad cache through SplashAdCache for launch types 1, 2 and 3, one call per type.
 */
package com.norveza.splash;

import com.norveza.ad.splash.SplashAdCache;

public class SplashAdCleaner {


    /**
     * 清除类型 1、2、3 开屏的广告缓存
     */
    public static void resetAdCounters() {
        SplashAdCache.clearAdCache(1);
        SplashAdCache.clearAdCache(2);
        SplashAdCache.clearAdCache(3);
    }
}
