/*
 * Passes a mode and a reason on to SplashFilter to mark the next splash for skipping.
 */
package com.norveza.common;

import com.norveza.splash.SplashFilter;

/**
 * 开屏页标记入口，转交给 SplashFilter 处理。
 */
public class SplashNotifier {

    public static void notifySplash(int mode, String reason) {
        SplashFilter.markSkipNext(mode, reason);
    }
}
