/*
 * Keeps at most one banner ad loaded ahead of time for the reader. preLoadNextBannerAd asks the
 * ReadBannerAdHelper for an ad under a fresh key. A non-null result is stored in preloadedAd,
 * while a null result or an error starts a countdown that calls preLoadNextBannerAd again.
 * takePreloadedAd hands the stored ad out once and clears it. onDestroy bumps a generation counter
 * that pending callbacks compare against, so results arriving after destroy are dropped.
 */
package com.norveza.reader.ad.banner;

import android.os.CountDownTimer;

import com.bravadex.android.ad.data.NativeAdData;
import com.norveza.reader.ad.ReadBannerAdCallback;
import com.norveza.reader.ad.ReadBannerAdHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.y4.operation.BookOperationInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class BannerAdPreLoader2 {

    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Seconds between a failed or empty load and the next attempt; read once in the constructor
     * and never below 3.
     */
    private int retryIntervalSec;
    private ReadBannerAdHelper adLoader;
    private BookOperationInfo bookOperationInfo;
    /**
     * Created on the first retry and reused after that; onDestroy sets it back to null.
     */
    private PreLoadRetryTimer retryTimer;
    /** 预加载请求 Key 的递增序号 */
    private AtomicInteger requestSeq = new AtomicInteger();
    /**
     * Newest successful result not yet taken; a later success overwrites one that was never taken.
     */
    private NativeAdData preloadedAd;
    /** Incremented by onDestroy so callbacks from earlier requests are ignored. */
    private int destroyGeneration;

    public BannerAdPreLoader2() {
        retryIntervalSec = com.norveza.support.appconfig.AppConfig.getInt("bannerAdRetryInterval", 15);
        // Clamp: a configured 1 becomes 3, while the default of 15 passes unchanged.
        if (retryIntervalSec < 3) {
            retryIntervalSec = 3;
        }
    }

    public void setAdLoader(ReadBannerAdHelper adLoader) {
        this.adLoader = adLoader;
    }

    public void setBookOperationInfo(BookOperationInfo bookOperationInfo) {
        this.bookOperationInfo = bookOperationInfo;
    }

    private String buildPreloadKey(int reqSeq) {
        return "banner_pre_" + reqSeq;
    }

    /** 外部获取预加载广告数据 */
    NativeAdData takePreloadedAd() {
        // Read then clear, so each loaded ad goes to one caller; a second call before the next
        // load returns null.
        final NativeAdData takeAd = preloadedAd;
        preloadedAd = null;
        return takeAd;
    }

    /** 触发预加载新广告请求 */
    public void preLoadNextBannerAd () {
        // Both setters must have been called; otherwise no request is made and no retry is
        // scheduled.
        if (adLoader == null || bookOperationInfo == null) {
            return;
        }

        // 每次请求生成新的 key
        String key = buildPreloadKey(requestSeq.incrementAndGet());
        // Generation at request time; the callbacks compare it with destroyGeneration, so a load
        // started before onDestroy is ignored when it completes.
        final int generation = destroyGeneration;
        if (DEBUG) {
            AppLog.d("BannerAdPreLoader", "startPreLoadNextBannerAd=" + key);
        }

        adLoader.loadAd(bookOperationInfo, new ReadBannerAdCallback() {
            @Override
            public void onAdLoaded(NativeAdData adData) {
                if (generation != destroyGeneration) {
                    return;
                }
                // A null ad is handled like an error and triggers the same retry.
                if (!hasAd(adData)) {
                    scheduleRetry(retryIntervalSec);
                    return;
                }
                if (DEBUG) {
                    AppLog.d("BannerAdPreLoader", "onBannerAdLoad");
                }
                // A success does not queue another load; BannerAdRetryHelper starts the next
                // preload after taking this ad.
                preloadedAd = adData;
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onError(int code, String msg) {
                if (generation != destroyGeneration) {
                    return;
                }
                scheduleRetry(retryIntervalSec);
            }

            @Override
            public void onDownloadStatusChanged(NativeAdData adData, int status) {

            }
        }, key);
    }

    /**
     * The first call builds the timer with sec and wires its finish to preLoadNextBannerAd. Later
     * calls cancel and restart that same timer, so the countdown starts again from its full length
     * and sec is not used.
     */
    private void scheduleRetry(int sec) {
        if (retryTimer == null) {
            retryTimer = new PreLoadRetryTimer(sec);
            retryTimer.setOnFinishListener(new BannerAdRetryHelper.OnFinishListener() {
                @Override
                public void onFinish() {
                    preLoadNextBannerAd();
                }
            });
        } else {
            retryTimer.cancel();
        }
        retryTimer.start();
    }

    public void onDestroy() {
        // Invalidates the generation snapshot of every request still in flight before the state is
        // cleared.
        destroyGeneration++;
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        preloadedAd = null;
        // Keys restart from banner_pre_1 on the next request.
        requestSeq.set(0);
    }

    private static boolean hasAd(NativeAdData nativeAdData) {
        return nativeAdData != null;
    }

    private static class PreLoadRetryTimer extends CountDownTimer {

        private BannerAdRetryHelper.OnFinishListener listener;

        public PreLoadRetryTimer(int seconds) {
            // Total length in milliseconds with one-second ticks, so 15 seconds gives 15000 ms;
            // ticks are ignored and only onFinish acts.
            super(seconds * 1000, 1000L);
        }

        public void setOnFinishListener(BannerAdRetryHelper.OnFinishListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

}
