/*
 * Waits a number of seconds and then delivers whatever banner ad BannerAdPreLoader2 has ready.
 * When the countdown ends it takes the preloaded ad. If there is one, the callback gets it and a
 * new preload starts; otherwise the callback receives onNoAd. isRunning tracks whether a countdown
 * is pending, so onPause and onResume only stop and restart the timer while one is.
 */
package com.norveza.reader.ad.banner;

import android.os.CountDownTimer;

import com.bravadex.android.ad.data.NativeAdData;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdRetryHelper {

    private BannerAdPreLoader2 preLoader;
    private RetryCountDown retryTimer;
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    public void setPreLoader(BannerAdPreLoader2 preLoader) {
        this.preLoader = preLoader;
    }

    public void startLoadTimer(int sec, BannerAdLoadCallback callback) {
        // A preloader must be set first; without it or without a callback nothing starts.
        if (callback == null || preLoader == null) {
            return;
        }

        // After the first call the existing timer and its listener are reused, so the duration and
        // callback stay those of the first call until onDestroy drops the timer.
        if (retryTimer != null) {
            retryTimer.cancel();
        } else {
            retryTimer = new RetryCountDown(sec);
            retryTimer.setOnFinishListener(new OnFinishListener() {
                @Override
                public void onFinish() {
                    // Cleared first so a later onResume does not restart a countdown that has
                    // already finished.
                    isRunning.set(false);
                    NativeAdData nativeAdData = preLoader.takePreloadedAd();
                    if (nativeAdData != null) {
                        callback.onAdLoaded(nativeAdData);
                        preLoader.preLoadNextBannerAd();
                    } else {
                        callback.onNoAd();
                    }
                }
            });
        }
        isRunning.set(true);
        retryTimer.start();
    }

    public void onPause() {
        if (isRunning.get()) {
            if (retryTimer != null) {
                retryTimer.cancel();
            }
        }
    }

    public void onResume() {
        if (isRunning.get()) {
            if (retryTimer != null) {
                // start begins the countdown again from its full length, so time that passed
                // before the pause is not counted.
                retryTimer.start();
            }
        }
    }

    public void onDestroy() {
        if (retryTimer != null) {
            retryTimer.cancel();
            // Dropping the timer lets the next startLoadTimer build a new one with its own sec and
            // callback.
            retryTimer = null;
        }
        isRunning.set(false);
    }

    private static class RetryCountDown extends CountDownTimer {

        private OnFinishListener listener;

        public RetryCountDown(int seconds) {
            super(seconds * 1000, 1000L);
        }

        public void setOnFinishListener(OnFinishListener listener) {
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

    public interface OnFinishListener {
        void onFinish();
    }
}
