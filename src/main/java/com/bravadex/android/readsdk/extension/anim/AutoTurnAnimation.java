/*
 * Drives automatic page turning with a linear ValueAnimator that sweeps a value from 0 to the page
 * width over the per-screen duration. Each frame stores the value and reports it as a width
 * fraction to the auto-turn callback. When a sweep ends without being cancelled and auto-turning
 * is still on, turnNextAuto starts the next page turn. A touch pauses the sweep on press and
 * cancels it once the finger moves past the slop. Host pause and resume either pause the animator
 * or schedule a delayed resume that continues from the last stored value.
 */
package com.bravadex.android.readsdk.extension.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.bravadex.android.readsdk.util.DeviceUtils;

/**
 * 自动滚动
 */
public abstract class AutoTurnAnimation extends PageAnimation {
    protected final Interpolator mInterpolator = new LinearInterpolator();
    protected boolean mAutoTurning = false;
    /**
     * Milliseconds for one full 0-to-width sweep; also the fallback value from
     * calcAutoTurnDuration.
     */
    protected int mAutoTurnDuration = 15000;
    // Reader中暂停导致的自动滚动的停止
    protected boolean mAutoPaused;
    private final RectF progressRect = new RectF();
    protected ValueAnimator mAnimator;
    private Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };
    private com.bravadex.android.readsdk.extension.animation.PageAnimation mAutoTurnCallback;

    protected ReadController mPageManager;

    /**
     * Posted with a delay by scheduleResume; checking mResumePending lets a later pause or stop
     * disarm it without removing the posted callback.
     */
    private final Runnable mResumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mResumePending) {
                return;
            }
            mResumePending = false;
            resumeAutoTurn();
        }
    };
    private boolean mResumePending;
    /**
     * Last animated value, in the 0..mWidth range, so resumeAutoTurn can continue where the sweep
     * stopped.
     */
    protected float mAnimatedProgress = 0;

    public AutoTurnAnimation(Reader reader, PageTurnCallback callback) {
        super(reader, callback);
    }

    public void setAutoTurning(boolean autoTurning) {
        mAutoTurning = autoTurning;
    }

    public boolean isAutoTurn() {
        return mAutoTurning;
    }

    /*
     * 根据速度因子和字号计算每屏的滚动时长（毫秒）。
     * 公式：T = (height / density) / (speedFactor * size * size) * 1000
     */
    private int calcAutoTurnDuration(float speedFactor) {
        // With no reader the result is 0, which makes every later sweep finish at once.
        Reader reader = getReader();
        if (reader == null) {
            return 0;
        }
        float fontSize = reader.getRenderParams().getTitleSize();
        float density = DeviceUtils.getDensity(reader.getContext());
        int height = getHeight();
        // A zero height or density would divide by zero, so the default is returned. Example:
        // height 1920, density 3 gives 640; speedFactor 0.1 with size 20 gives 40; 640 / 40 * 1000
        // = 16000 ms.
        if (height == 0 || density == 0) {
            return 15000;
        }
        return (int) ((height / density) / (speedFactor * fontSize * fontSize)
                * 1000);
    }

    public ValueAnimator getAnimator() {
        return mAnimator;
    }

    protected void animateTo(float startValue, float endValue) {
        // Duration scales with the share of width still to cover, e.g. 15000 ms, start 600, end
        // 1080, width 1080 gives 480 / 1080 * 15000 ≈ 6667 ms.
        float duration = getAutoTurnDuration() * Math.abs(startValue - endValue) / mWidth;
        Log.e("reader_auto_turn_2", "startAnimate duration:" + duration);
        mAnimator = ValueAnimator.ofFloat(startValue, endValue);
        mAnimator.setDuration((long) duration);
        mAnimator.setInterpolator(mInterpolator);
        // Add update listener
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                mAnimatedProgress = value;
                notifyProgress(value, mWidth);
            }
        });
        // Add listener to handle end of animation
        mAnimator.addListener(new Animator.AnimatorListener() {
            // Held per listener, so each new animator from animateTo starts not cancelled.
            private boolean mCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("reader_auto_turn_2", animation + "：onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("reader_auto_turn_2", animation + "：onAnimationEnd");
                // Animator.cancel() also fires onAnimationEnd, so a cancelled animation does not
                // turn the page.
                if (mAutoTurning && !mCanceled) {
                    turnNextAuto();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Start animation
        Log.e("reader_auto_turn_2", mAnimator + ": animator start");
        mAnimator.start();
    }

    /**
     * Simulates a tap at 90% width and mid-height, then asks the callback whether the turn may
     * proceed. A null result, or one whose first value is true, starts the page animation.
     * Otherwise no page animation starts: a MarkInfo turn type of 9 calls onAnimationStart on the
     * auto-turn callback, types 3 and 4 call onAnimationEnd, and any other type does nothing.
     */
    public void turnNextAuto() {
        setDirection(1);
        setTouchPoint(mWidth *0.9f, mHeight /2f);
        Pair<Boolean, MarkInfo> result = mCallback.getTurnResult();
        if (result != null && !result.first) {
            MarkInfo markInfo = result.second;
            if (markInfo != null) {
                int type = markInfo.getTurnType();
                if (type == 9) {
                    if (mAutoTurnCallback != null) {
                        mAutoTurnCallback.onAnimationStart();
                    }
                } else if (type == 3 || type == 4) {
                    if (mAutoTurnCallback != null) {
                        mAutoTurnCallback.onAnimationEnd();
                    }
                }
            }
            return;
        }
        beginAnimation();
        mReaderView.postInvalidate();
    }

    /**
     * Simulates a tap at 10% width; with no previous page the whole auto-turn mode is stopped, not
     * just this turn.
     */
    public void turnPrevAuto() {
        setDirection(2);
        setTouchPoint(mWidth *0.1f, mHeight /2f);
        if (!mCallback.hasPrevPage()) {
            stopAutoTurn();
            return;
        }
        beginAnimation();
        mReaderView.postInvalidate();
    }

    /**
     * Negative values and non-positive widths are dropped; e.g. 540 of 1080 reports 0.5.
     */
    protected void notifyProgress(float animateTo, int width) {
        if (animateTo < 0 || width <= 0) {
            return;
        }
        float progress = animateTo / width;
        Log.e("demo_reader", "auto_turn_progress: "+progress);
        if (mAutoTurnCallback != null) {
            mAutoTurnCallback.onAnimationProgress(progress);
        }
    }

    protected int getAutoTurnDuration() {
        return mAutoTurnDuration;
    }

    protected void setAutoTurnDuration(int autoTurnDuration) {
        mAutoTurnDuration = autoTurnDuration;
    }

    /**
     * The flag is cleared before cancel, so the end callback fired by cancel cannot start a turn;
     * mAnimator is nulled so isAnimating reports false.
     */
    public void stopAutoTurn() {
        mAutoTurning = false;
        mResumePending = false;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = null;
    }

    /**
     * Start auto scrolling
     */
    public void start() {
        mAutoPaused = false;
        animateTo(0,mWidth);
    }

    /**
     * mAutoPaused is set even when the callback reports auto-turn disabled and nothing is paused.
     */
    public void pauseAutoTurn() {
        mAutoPaused = true;
        mResumePending = false;
        if (mCallback.isAutoTurnEnabled()) {
            pauseAnimator();
        }
    }

    /*
     * 触摸滑动时取消自动翻页动画，并通知回调
     */
    protected synchronized void cancelAutoOnTouch() {
        // Only the animator is cancelled; mAutoTurning stays true. The auto-turn callback is told
        // on every call, even when auto-turn is disabled.
        if (mCallback.isAutoTurnEnabled()) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }

        if (mAutoTurnCallback != null) {
            mAutoTurnCallback.cancelAnimation();
        }
    }

    protected synchronized void pauseAnimator() {
        if (mCallback.isAutoTurnEnabled()) {
            if (mAnimator != null) {
                // if build version is >= 19 just pause it
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mAnimator.pause();
                } else {
                    // for build version < 19 cancel
                    mAnimator.cancel();
                }
            }
        }
    }

    /**
     * Continues from the stored value, e.g. 810 of 1080 runs a quarter of the full duration.
     */
    public void resumeAutoTurn() {
        animateTo(mAnimatedProgress,mWidth);
        mAutoTurning = true;
        mAutoPaused = false;
    }

    /**
     * Only raises the flag; no animator is started here, and start or restartAutoTurn does that.
     */
    public AutoTurnAnimation startAutoTurn() {
        if (isAnimating()) {
            return this;
        }
        setAutoTurning(true);
        return this;
    }

    public boolean isAnimating() {
        return getAnimator() != null && (getAnimator().isRunning() || getAnimator().isStarted());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean b = super.onDown(e);
        // Holding a finger down freezes the sweep without losing its position.
        if (mAutoTurning) {
            pauseAnimator();
        }
        return b;
    }

    @Override
    public boolean onTouchMove(MotionEvent e) {
        boolean b = super.onTouchMove(e);
        // A drag past the touch slop cancels the sweep rather than pausing it.
        if (mMoved) {
            if (mAutoTurning) {
                cancelAutoOnTouch();
            }
        }
        return b;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        return super.onUp(e);
    }

    @Override
    void onResume() {
        super.onResume();
        if (!isAutoTurn()) {
            return;
        }
        scheduleResume();
    }

    @Override
    void onPause() {
        super.onPause();
        if (!isAutoTurn()) {
            return;
        }
        pauseAutoTurn();
    }

    /**
     * Skips scheduling while the animator is actively running and not paused (checked from KitKat
     * on). It also skips when a callback is set that reports it is not animating; with no callback
     * set, a resume is always scheduled one second later.
     */
    void scheduleResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            if (mAnimator != null && mAnimator.isRunning() && !mAnimator.isPaused()) {
                return;
            }
        }
        if (mAutoTurnCallback != null && !mAutoTurnCallback.isAnimating()) {
            return;
        }
        mResumePending = true;
        CommonUtils.runOnUiThread(mResumeRunnable, 1000L);
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean b = super.onSingleTapUp(e);
        if (mAutoTurnCallback == null) {
            return b;
        }
        int zone = mAutoTurnCallback.measure((int) e.getX(), (int) e.getY(), mWidth, mHeight);
        // 1 翻下一页，2 翻上一页，3、4 只消费点击
        switch (zone) {
            case 1:
                tapNextTurn();
                return true;
            case 2:
                tapPrevTurn();
                return true;
            case 3:
            case 4:
                return true;
        }
        return false;
    }

    private void tapPrevTurn() {
        turnPrevAuto();
    }

    private void tapNextTurn() {
        turnNextAuto();
    }

    public void onDraw(Canvas canvas) {

    }

    public void setAutoTurnCallback(com.bravadex.android.readsdk.extension.animation.PageAnimation autoTurnCallback) {
        mAutoTurnCallback = autoTurnCallback;
    }

    /**
     * animateTo reads the duration when it builds an animator, so a running sweep keeps its old
     * speed.
     */
    public void setAutoTurnSpeed(float speed) {
        mAutoTurnDuration =calcAutoTurnDuration(speed);
    }

    /**
     * Restarts from 0 only when auto-turn mode is on.
     */
    public AutoTurnAnimation restartAutoTurn() {
        if (mAutoTurning) {
            start();
        }
        return this;
    }
}
