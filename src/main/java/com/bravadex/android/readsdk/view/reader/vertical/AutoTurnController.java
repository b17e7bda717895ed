/*
 * Drives automatic vertical scrolling of a RecyclerView. start attaches a logging scroll listener
 * and runs a 16 ms ValueAnimator that repeats without end, and every repeat calls autoScrollStep.
 * That step scrolls by a distance derived from the screen height and the set speed. pause cancels
 * the animator but keeps it so resume can restart with the same reader and list, while
 * exitAutoTurn discards it. Single taps go to a PageAnimation callback along with the last known
 * screen size, and all other gesture callbacks decline.
 */
package com.bravadex.android.readsdk.view.reader.vertical;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.GestureListener;
import com.bravadex.android.readsdk.extension.animation.PageAnimation;

public class AutoTurnController implements GestureListener {
    private ValueAnimator mValueAnimator;
    private Reader mReader;
    private RecyclerView mRecyclerView;
    private int autoTurnDuration = 120 * 1000;
    private float scrollStep = 1.5f;
    /**
     * Sums steps smaller than one pixel until the total passes one; see autoScrollStep.
     */
    private float scrollRemainder = 0f;
    private static AutoTurnController instance = new AutoTurnController();
    /**
     * Used until the first step reads the render parameters: height 1080, and width 0.
     */
    private int screenHeight = 1080;
    private int screenWidth;
    private PageAnimation autoTurnCallback;
    private RecyclerView.OnScrollListener mScrollListener;


    public void start(Reader reader, RecyclerView recyclerView) {
        // With no reader or no list, nothing starts and any running animator keeps going.
        if (reader == null || recyclerView == null) {
            return;
        }
        // Removes the previous listener and cancels the previous animator, so repeated starts do
        // not stack ticks or listeners.
        stopScroll();
        mRecyclerView = recyclerView;
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("vertical_auto", "onScrollStateChanged " + newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.e("vertical_auto", "onScrolled " + dy);
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
        // The speed times 100 gives milliseconds per screen height, so speed 70 gives 7000. The
        // speed must be set with setAutoTurnSpeed before starting.
        scrollSpeed = (int) (mSpeed * 100);
        mReader = reader;
        mValueAnimator = ValueAnimator.ofInt(100);
        // Each 16 ms run repeats forever; the repeat callback, not the update listener, does the
        // scrolling.
        mValueAnimator.setDuration(16);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("vertical_auto", "onAnimationStart ");

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("vertical_auto", "onAnimationEnd ");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.e("vertical_auto", "onAnimationRepeat");
                autoScrollStep();
            }
        });
        mValueAnimator.start();
    }

    private float scrollDelta, scrollSpeed = 7000;
    private float mSpeed;

    public void autoScrollStep() {
        if (mReader == null || mReader.getRenderParams() == null) {
            return;
        }
        screenHeight = mReader.getRenderParams().getScreenHeight();
        screenWidth = mReader.getRenderParams().getScreenWidth();
        // Pixels per tick, so that one screen height passes in scrollSpeed ms. Height 1920 at 7000
        // gives 30720 / 7000, about 4.39, which the int cast scrolls as 4.
        scrollStep = screenHeight * 16 / scrollSpeed;
        scrollDelta = scrollStep;
        // 步长不足1像素时累加，满1像素后滚动一次
        if (scrollStep < 1f) {
            scrollRemainder += scrollStep;
            // Example: a step of 0.768 scrolls 0 on the first tick because the cast truncates. On
            // the next tick the sum 1.536 passes 1 and scrolls one pixel, and the reset discards
            // the excess.
            if (scrollRemainder > 1) {
                scrollDelta = 1;
                scrollRemainder = 0;
            }
        }
        mRecyclerView.smoothScrollBy(0, (int) scrollDelta);
    }

    public void exitAutoTurn() {
        // Clears the shared instance and nulls the animator, which makes later resume calls do
        // nothing.
        instance = null;
        stopScroll();
        mRecyclerView = null;
        mValueAnimator = null;
    }

    private void stopScroll() {
        if (mRecyclerView != null && mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mScrollListener = null;
        }
        if (mValueAnimator == null) {
            return;
        }
        mValueAnimator.cancel();
        mValueAnimator.removeAllUpdateListeners();
        mValueAnimator.removeAllListeners();
    }

    public void pause() {
        stopScroll();
    }

    public void resume() {
        // A null animator means start never ran or exitAutoTurn was called.
        if (mValueAnimator == null) {
            return;
        }
        start(mReader, mRecyclerView);
    }

    public void setAutoTurnCallback(PageAnimation autoTurnCallback) {
        this.autoTurnCallback = autoTurnCallback;
    }

    public void setAutoTurnSpeed(float speed) {
        mSpeed = speed;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onCancel(MotionEvent e) {

    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (autoTurnCallback == null) {
            return false;
        }
        // screenWidth and screenHeight are whatever the last autoScrollStep read, or the defaults
        // before that.
        autoTurnCallback.measure((int)e.getX(), (int) e.getY(), screenWidth, screenHeight);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean notifyDown(MotionEvent e) {
        return false;
    }

    @Override
    public void notifyEnd(MotionEvent e) {

    }

    @Override
    public boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                    float velocityY) {
        return false;
    }

    @Override
    public boolean isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                     float distanceY) {
        return false;
    }
}
