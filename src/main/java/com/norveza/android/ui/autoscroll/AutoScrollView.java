/*
 * Shows adapter-bound child views stacked vertically and slides them up by one child height on a
 * repeating timer, moving the top view to the bottom each time. A SafeHandler message loop,
 * started on window attach, fires after delay and then every delay plus duration milliseconds, and
 * each message starts the ValueAnimator. Animation updates set offset, which onLayout applies to
 * every child, and the animation's end calls scrollToNext to rebind the top view with the next
 * adapter item and append it. The measured height covers every child but the last, so the last one
 * sits below the bounds until it slides in.
 */
package com.norveza.android.ui.autoscroll;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.norveza.support.global.app.SafeHandler;

/**
 * 上下自动切换控件
 */
public class AutoScrollView extends ViewGroup implements ValueAnimator.AnimatorUpdateListener, AutoScrollAdapter.ScrollHost, SafeHandler.MessageListener {
    /**
     * Adapter position most recently bound by scrollToNext; it starts at 0 and wraps modulo the
     * adapter count.
     */
    private int currentIndex;

    /**
     * Length of one slide animation in milliseconds.
     */
    private int duration;
    /**
     * Idle pause between slides in milliseconds; a full cycle takes delay plus duration.
     */
    private int delay;
    private int step = 1;

    private Handler mHandler;

    /**
     * Vertical shift in pixels given to the first child's top in onLayout, running from 0 down to
     * minus that child's height during a slide.
     */
    private float offset;
    private ValueAnimator animator;

    private AutoScrollAdapter adapter;

    private boolean mCanceled;
    /**
     * Guards startScroll against queueing a second timer, and lets handleMessage end the message
     * chain once stopScroll clears it.
     */
    private boolean mRunning;

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        duration = 800;
        delay = 1200;

        currentIndex = 0;
        mCanceled = false;
        mRunning = false;

        mHandler = new SafeHandler(this);

        init();
    }

    public void setAdapter(AutoScrollAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setHost(this);
    }

    private void init() {
        animator = new ValueAnimator();
        animator.setInterpolator(new LinearInterpolator());
        // The animated value counts progress out of 200, which onAnimationUpdate turns into a
        // fraction of the child height.
        animator.setIntValues(0, 200);
        animator.addUpdateListener(this);
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel also delivers onAnimationEnd for a running animation, so a
                // stop in mid-slide still recycles the top view.
                scrollToNext();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * 把顶部的View重新绑定后移到末尾，作为滚动的结束
     */
    private void scrollToNext() {
        if (adapter.getCount() == 0) {
            return;
        }

        View view = getChildAt(0);
        if (view == null) {
            return;
        }
        // Reset before the view moves so the next layout places the new first child at top 0.
        offset = 0;
        // With 3 items and currentIndex 2, the next index is (2 + 1) % 3 = 0.
        currentIndex = (currentIndex + 1) % adapter.getCount();
        // Removing and re-adding places the same view last, so it is rebound and reused rather
        // than inflated anew.
        removeView(view);
        adapter.bindView(view, currentIndex, this);
        addView(view);
    }

    /**
     * 启动计时器
     */
    private void startScroll() {
        if (!mRunning) {
            mRunning = true;
            mHandler.sendEmptyMessageDelayed(0, delay);
        }
    }

    /**
     * 停止计时器
     */
    private void stopScroll() {
        mRunning = false;
        mHandler.removeMessages(0);
        animator.cancel();
    }

    @Override
    public void handleMessage(Message msg) {
        // Not rescheduling here ends the loop, so a view stopped with stopScroll or left with an
        // empty adapter stays idle until startScroll runs again.
        if (adapter == null || adapter.getCount() == 0 || !mRunning) {
            return;
        }
        animator.start();
        // The next tick waits for this slide's duration plus the idle delay, giving 800 + 1200 =
        // 2000 ms per cycle with the defaults.
        mHandler.sendEmptyMessageDelayed(0, delay + duration);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }

        int height = child.getHeight();
        // A child not yet laid out has height 0, and its update is skipped.
        if (height == 0) {
            return;
        }

        int fraction = (Integer) animation.getAnimatedValue();
        // Value 100 of 200 on a 40 px child gives offset -20.
        offset = -((float) fraction / 200) * height;
        // Positions come from offset inside onLayout, so a new layout pass is needed, not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // The last child is measured but kept out of the size unless it is the only child;
                // with three 40 px children the height is 80.
                if (i < count - 1 || count == 1) {
                    maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                    maxHeight += child.getMeasuredHeight();
                    childState = combineMeasuredStates(childState,
                            child.getMeasuredState());
                }
            }
        }

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // Height state bits must be shifted into the height position before being combined.
        setMeasuredDimension(
                resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        // With offset -20 and 40 px children, the first spans -20 to 20 and the second 20 to 60.
        int top = (int) offset;
        int right = 0;
        int bottom;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            int height = child.getMeasuredHeight();
            right = child.getMeasuredWidth();
            bottom = top + height;
            child.layout(0, top, right, bottom);
            top = bottom;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolling starts on attach only while mCanceled is false.
        if (!mCanceled) {
            startScroll();
        }
    }
}
