/*
 * Extends CircularViewPager so that it advances pages on a timer. startAutoScroll posts an
 * AutoScrollTask on the view's message queue, and each run scrolls one page in mDirection and then
 * reposts itself after getInterval(). A touch down removes the pending task. Touch up or cancel
 * restarts the countdown only while mAutoScrolling is set, so stopAutoScroll also keeps touch from
 * resuming the cycle.
 */
package com.norveza.android.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;

import com.norveza.UiTypeConfig;

/**
 * 可以自动滚动.
 */
public class AutoScrollViewPager extends CircularViewPager {

    /**
     * The 3000 ms default is replaced by 5000 ms in init when UiTypeConfig reports type two.
     */
    private static int DEFAULT_INTERVAL = 3000;

    private boolean mAutoScrolling;
    private int mInterval = DEFAULT_INTERVAL;
    private int mDirection = 1;
    private AutoScrollTask mScrollTask;

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            mInterval = 5000;
        }
        mScrollTask = new AutoScrollTask();
    }

    public void startAutoScroll() {
        mAutoScrolling = true;
        // Removing the task first keeps exactly one pending run, so repeated calls restart the
        // countdown rather than stacking timers.
        removeCallbacks(mScrollTask);
        postDelayed(mScrollTask, mInterval);
    }

    public void stopAutoScroll() {
        // mAutoScrolling is cleared here, so the next ACTION_UP in dispatchTouchEvent does not
        // restart the cycle.
        mAutoScrolling = false;
        removeCallbacks(mScrollTask);
    }

    public int getInterval() {
        return mInterval;
    }

    /**
     * 设置滚动方向.
     */
    public void setDirection(int direction) {
        // Passed straight to scrollByDirection; no range check is done here.
        mDirection = direction;
    }

    /**
     * 滚动到下一个页面.
     */
    private void scrollToNextPage() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or only one page this returns without scrolling, but run still reposts,
        // so the cycle continues and moves again once pages appear.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        scrollByDirection(mDirection, true);
    }

    /**
     * 自动循环滚动.
     */
    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            scrollToNextPage();
            postDelayed(this, getInterval());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pauses the timer for the whole gesture, so a page never advances under the
                // user's finger.
                removeCallbacks(mScrollTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mAutoScrolling) {
                    startAutoScroll();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
