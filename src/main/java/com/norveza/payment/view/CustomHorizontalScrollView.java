/*
 * Horizontal scroll view that reports when scrolling starts and stops, and that can block finger
 * scrolling. Each scroll change stamps the current time. The first change after idle fires
 * onScrollStart and starts a task that re-posts itself every checkIntervalMs. Once no change has
 * arrived for over 100 ms, the task fires onScrollEnd and returns the view to idle.
 */
package com.norveza.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private ScrollViewListener scrollListener;

    private long checkIntervalMs = 100L; // 每 100ms 检查是否停止
    private long lastScrollTime = -1;
    private boolean canScroll = true;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch before the scroll view sees it, so
                // setCanScroll(false) stops dragging. Scrolls made from code still reach
                // onScrollChanged.
                return !canScroll;
            }
        });
    }
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // -1 marks idle, so only the first change of a burst dispatches the start and schedules
        // the check. Later changes just refresh the timestamp.
        if (lastScrollTime == -1) {
            dispatchScrollStart();
            postDelayed(scrollCheckTask, checkIntervalMs);
        }
        lastScrollTime = System.currentTimeMillis();
    }

    private Runnable scrollCheckTask = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Example: last change at 1000 ms and a check at 1150 ms gives 150 > 100, so the
            // scroll has ended. A check at 1050 ms re-posts instead.
            if (currentTime - lastScrollTime > 100L) {
                lastScrollTime = -1;
                // 停止了
                dispatchScrollEnd();
            } else {
                postDelayed(this, checkIntervalMs);
            }
        }
    };

    private void dispatchScrollStart() {
        if (scrollListener != null) {
            scrollListener.onScrollStart();
        }
    }

    private void dispatchScrollEnd() {
        if (scrollListener != null) {
            scrollListener.onScrollEnd();
        }
    }

    public interface ScrollViewListener {
        void onScrollStart();

        void onScrollEnd();
    }
}
