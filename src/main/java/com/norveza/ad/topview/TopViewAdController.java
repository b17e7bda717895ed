/*
 * Coordinates a top-view ad from binding to closing. bindAd creates a TopViewAdImpl and hands it
 * to the TopViewAdListener watchers. close either plays a two-phase exit animation through the
 * TopViewAdView callback, or reports a stop event, detaches the ad and runs the callback at once.
 * The clicked, hasAd and adView fields are shared state that close always resets, so each
 * bindAd/close pair stands alone.
 */
package com.norveza.ad.topview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.bravadex.android.utils.watcher.WatcherManager;
import com.norveza.ad.splash.SplashAdData;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;

public class TopViewAdController {

    /**
     * Set by onAdClick; a clicked ad gets neither the exit animation nor the stop report.
     */
    private boolean clicked = false;
    private boolean hasAd = false;
    private TopViewAd adView;
    private TopViewAdView viewCallback;

    public TopViewAdController(TopViewAdView callback) {
        this.viewCallback = callback;
    }

    public void onAdClick() {
        this.clicked = true;
    }

    /**
     * Resets the click state. A null adData or a non-top-view adData leaves hasAd false and any
     * earlier adView untouched.
     */
    public void bindAd(SplashAdData adData) {
        clicked = false;
        hasAd = adData != null ? adData.isTopViewAd() : false;
        if (hasAd) {
            adView = new TopViewAdImpl(viewCallback);
            WatcherManager.getProxy(TopViewAdListener.class).setAdHandle(adView);
        }
    }

    /**
     * The exit animation runs only when playExit is set, an ad is bound and unclicked, and show()
     * succeeds with usable bounds. Otherwise the callback runs synchronously after detach.
     */
    public void close(boolean playExit, final Runnable callback) {
        boolean playAnim = false;
        if (playExit && hasAd && !clicked && adView != null &&
                adView.show()) {
            playAnim = playExitAnimation(callback);
        }

        // The stop event fires for a bound, unclicked ad whenever no animation plays, including
        // when playExit is false.
        if (!playAnim && hasAd && !clicked) {
            // 顶部广告未展示退出动画时上报
            TrackerManager.OtherEvent stopEvent = new TrackerManager.OtherEvent();
            stopEvent.setPageId("page_main").setSpmCnt(TrackerIds.MAIN_PAGE_SPM)
                    .setActionId("topview_ad_stop").prepare();
            TrackerManager.getInstance().track(stopEvent);
        }

        // When the animation does play, the callback is deferred to the animation's end and detach
        // is not called here.
        if (!playAnim) {
            if (adView != null) {
                adView.detach();
            }
            if (callback != null) {
                callback.run();
            }
        }
        // State is cleared right away even while an animation runs; the animation listeners use
        // only viewCallback and onEnd, not these fields.
        clicked = false;
        hasAd = false;
        adView = null;
    }

    /**
     * Returns false, with nothing started, when either rectangle is missing or has zero width or
     * height; close then takes the immediate path.
     */
    private boolean playExitAnimation(final Runnable onEnd) {
        Rect splashBounds = viewCallback.getBounds();
        Rect adBounds = adView.getBounds();
        if (splashBounds == null || splashBounds.width() == 0 || splashBounds.height() == 0 ||
                adBounds == null || adBounds.width() == 0 || adBounds.height() == 0) {
            return false;
        }

        // Three keyframes: full opacity over the splash bounds, 153 alpha over the ad bounds, then
        // 0 alpha over the same ad bounds. Each Rect is copied so the evaluator never writes into
        // the source rectangles.
        AdFrame start = new AdFrame(255, new Rect(splashBounds));
        AdFrame frame1 = new AdFrame(153, new Rect(adBounds));
        AdFrame end = new AdFrame(0, new Rect(adBounds));

        // The first phase lasts 700 ms and moves the frame from the splash rectangle to the ad
        // rectangle while alpha drops from 255 to 153.
        ValueAnimator alphaAnimator = ValueAnimator.ofObject(new AdFrameEvaluator(), start, frame1);
        alphaAnimator.setDuration(700);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AdFrame frame = (AdFrame) animation.getAnimatedValue();
                viewCallback.updateFrame(frame.alpha, frame.rect);
            }
        });

        ValueAnimator frameAnimator = ValueAnimator.ofObject(new AdFrameEvaluator(), frame1, end);
        frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AdFrame frame = (AdFrame) animation.getAnimatedValue();
                viewCallback.updateFrame(frame.alpha, frame.rect);
            }
        });
        // Progress runs from 1 to 0 alongside the second phase and is passed to setAnimProgress.
        ValueAnimator progressAnim = ValueAnimator.ofFloat(1f, 0f);
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                viewCallback.setAnimProgress(progress);
            }
        });
        AnimatorSet scaleAnim = new AnimatorSet();
        scaleAnim.playTogether(frameAnimator, progressAnim);
        // AnimatorSet.setDuration applies 300 ms to both child animators, so the fade to alpha 0
        // and the progress run take the same time.
        scaleAnim.setDuration(300);

        AnimatorSet animSet = new AnimatorSet();
        // The 300 ms phase starts only after the 700 ms phase, so the whole exit takes about one
        // second.
        animSet.playSequentially(alphaAnimator, scaleAnim);
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // onEnd runs only here; a cancelled set still reaches onAnimationEnd, so the callback
            // also runs in that case.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animSet.start();
        return true;
    }

    private static class AdFrame {
        public int alpha;
        public Rect rect;

        public AdFrame(int alpha, Rect rect) {
            this.alpha = alpha;
            this.rect = rect;
        }
    }

    /**
     * Linearly interpolates alpha and every rectangle edge, truncating to int. It returns the same
     * tmpFrame instance on every call, so a caller must read the values before the next frame
     * rather than keep the object.
     */
    private static class AdFrameEvaluator implements TypeEvaluator {

        private AdFrame tmpFrame = new AdFrame(0, new Rect());

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (AdFrame) startValue, (AdFrame) endValue);
        }

        public AdFrame interpolate(float fraction, AdFrame startValue, AdFrame endValue) {
            // For example, at fraction 0.5 from 255 to 153, alpha is 255 + (-102 × 0.5), which is
            // 204. A left edge moving from 0 to 100 becomes 50.
            int alpha = (int) (startValue.alpha + (endValue.alpha - startValue.alpha) * fraction);
            int left = startValue.rect.left + (int) ((endValue.rect.left - startValue.rect.left) * fraction);
            int top = startValue.rect.top + (int) ((endValue.rect.top - startValue.rect.top) * fraction);
            int right = startValue.rect.right + (int) ((endValue.rect.right - startValue.rect.right) * fraction);
            int bottom = startValue.rect.bottom + (int) ((endValue.rect.bottom - startValue.rect.bottom) * fraction);

            tmpFrame.alpha = alpha;
            tmpFrame.rect.left = left;
            tmpFrame.rect.top = top;
            tmpFrame.rect.right = right;
            tmpFrame.rect.bottom = bottom;
            return tmpFrame;
        }
    }
}
