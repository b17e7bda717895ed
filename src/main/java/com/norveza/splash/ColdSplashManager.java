/*
 * Holds one process-wide cold-splash ad and hands it to splash controllers that register to wait
 * for it. reset clears the waiters, marks the state LOADING and starts a load whose record
 * callbacks feed dispatchAd, while setPendingAd can supply an ad directly. dispatchAd stores the
 * ad as LOADED and tells each current waiter, and register replays a stored ad to a late waiter.
 * When the last waiter unregisters, the ad is dropped and the state returns to IDLE.
 */
package com.norveza.splash;

import com.norveza.ad.splash.SplashAdData;
import com.norveza.ad.splash.SplashAdRecord;
import com.norveza.ad.splash.SplashManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 冷启闪屏广告功能管理类
 */

public class ColdSplashManager {
    private static ColdSplashManager instance = new ColdSplashManager();
    /**
     * Starts IDLE; reset sets LOADING, setPendingAd and dispatchAd set LOADED, and emptying the
     * waiter list returns it to IDLE.
     */
    private int state;
    /**
     * Can be null while LOADED, because a null ad from the load is still dispatched and stored.
     */
    private volatile SplashAdData currentAd;
    private static final boolean DEBUG = AppConfig.DEBUG;

    private SplashAdRecord adListener = new SplashAdRecord() {
        @Override
        public void onCacheShow(SplashAdData adData) {
            if (DEBUG) {
                AppLog.i("ColdSplash", "startShowAd");
            }
            // Dispatches before the null check so waiting listeners also learn of a missing ad;
            // SplashAdController then finishes with NO_STRATEGY.
            ColdSplashManager.getInstance().dispatchAd(adData);
            if (adData == null) {
                return;
            }
            super.onCacheShow(adData);
        }

        @Override
        public void onSplashClosed(SplashAdData result, boolean isManual, int errCode, int faceCode) {
            super.onSplashClosed(result, isManual, errCode, faceCode);
            // Close dispatches as well; SplashAdController ignores any delivery after its first.
            ColdSplashManager.getInstance().dispatchAd(result);
            if (DEBUG) {
                AppLog.i("ColdSplash", "onAdShowEnd");
            }
        }
    };

    /**
     * register does not check for duplicates, so a listener added twice is told twice.
     */
    private List<AdReadyListener> waitingViews = new ArrayList<>();

    public interface AdReadyListener {
        void onAdReady(SplashAdData splashAdData);
    }

    private ColdSplashManager() {
        state = SplashState.IDLE;
    }

    public static ColdSplashManager getInstance() {
        return instance;
    }

    public void setPendingAd(SplashAdData adData) {
        state = SplashState.LOADED;
        currentAd = adData;
    }

    private void dispatchAd(SplashAdData splashAdData) {
        state = SplashState.LOADED;
        currentAd = splashAdData;
        // A listener may unregister while it is told (the splash view closes), so a copy is walked.
        for (AdReadyListener listener : new java.util.ArrayList<>(waitingViews)) {
            listener.onAdReady(splashAdData);
        }
    }

    public void register(AdReadyListener listener) {
        waitingViews.add(listener);
        // A waiter that arrives after the ad landed is told at once, so register and dispatch may
        // happen in either order.
        if (state == SplashState.LOADED) {
            listener.onAdReady(currentAd);
        }
    }

    public void unregister(AdReadyListener listener) {
        waitingViews.remove(listener);
        if (waitingViews.isEmpty()) {
            currentAd = null;
            state = SplashState.IDLE;
        }
    }

    /**
     * Clears waiters, so it must run before any controller registers.
     */
    public void reset() {
        waitingViews.clear();
        state = SplashState.LOADING;
        currentAd = null;
        SplashManager splashAdManager = new SplashManager(adListener);
        splashAdManager.loadSplash(1);
    }

    public boolean isIdle() {
        return state == SplashState.IDLE;
    }

    private interface SplashState {
        int IDLE = 0;      // 未加载
        int LOADING = 1;   // 加载中
        int LOADED = 2;   // 加载完可以展示
    }

}
