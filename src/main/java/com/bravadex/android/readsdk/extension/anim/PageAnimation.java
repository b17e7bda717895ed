/*
 * Base for page-turn effects. It holds the start, last and current touch points, an atomic
 * direction code, screen size, the reader view and a linear Scroller that subclasses use for their
 * motion. Touch handlers record points and detect movement past the touch slop. Subclasses
 * override them and implement drawPage.
 */
package com.bravadex.android.readsdk.extension.anim;

import android.graphics.Canvas;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 翻页效果动画基类
 */
public abstract class PageAnimation extends AnimationBase {


    /**
     * 开始起点位置
     */
    protected float mStartX, mStartY;
    /**
     * 上次当前坐标
     */
    protected float mLastX, mLastY;
    /**
     * 当前坐标
     */
    protected float mTouchX, mTouchY;
    /**
     * 动画是否正在进行中
     */
    protected boolean mAnimating = false;
    /**
     * 翻页方向：0 无，1 向后翻页，2 向前翻页，3 结束
     */
    protected AtomicInteger mDirectionState = new AtomicInteger();
    /**
     * 发起翻页时的方向
     */
    protected AtomicInteger mPendingDirectionState = new AtomicInteger();
    /**
     * 是否已滑动超过 touch slop
     */
    protected boolean mMoved = false;
    public Direction mTurnDirection=Direction.NONE;
    /**
     * Screen size read once from the render params; mWidth and mHeight start equal to it.
     */
    protected int mDisplayWidth;
    protected int mDisplayHeight;
    /**
     * 屏幕宽高
     */
    protected int mWidth, mHeight;

    protected PageTurnCallback mCallback;

    protected Reader mReader;

    protected ViewGroup mReaderView;
    /**
     * TOUCH SLOP
     */
    protected final int mTouchSlop;

    protected Scroller mScroller;

    public PageAnimation(Reader reader, PageTurnCallback callback) {
        mReader = reader;

        mDisplayWidth = reader.getRenderParams().getScreenWidth();
        mDisplayHeight = reader.getRenderParams().getScreenHeight();

        mWidth = mDisplayWidth;
        mHeight = mDisplayHeight;

        // Construction fails with a RuntimeException when the reader view is missing.
        if (reader.getReadView() == null || reader.getReadView().getReaderView() == null) {
            throw new RuntimeException("reader view can not be null");
        }
        mReaderView = reader.getReadView().getReaderView();

        mTouchSlop = ViewConfiguration.get(reader.getContext()).getScaledTouchSlop();
        mCallback = callback;
        mScroller = new Scroller(mReaderView.getContext(), new LinearInterpolator());
    }

    protected Reader getReader() {
        return mReader;
    }

    /**
     * Also resets the last and current points, so the first delta of a gesture is zero.
     */
    public void setStartPoint(float x, float y) {
        mStartX = x;
        mStartY = y;
        mLastX = x;
        mLastY = y;
        mTouchX = x;
        mTouchY = y;
    }

    /**
     * Shifts the current point into the last point before storing the new one.
     */
    public void setTouchPoint(float x, float y) {
        mLastX = mTouchX;
        mLastY = mTouchY;
        mTouchX = x;
        mTouchY = y;
    }

    /**
     * A repeat call while animating does nothing here, but subclass code after the super call
     * still runs.
     */
    public void beginAnimation() {
        if (mAnimating) {
            return;
        }
        mAnimating = true;

    }

    /**
     * Unlike startTurnNext and startTurnPrev, this leaves the pending direction unchanged.
     */
    public void setDirection(int dir) {
        mDirectionState.set(dir);
    }

    public boolean isTurningNext() {
        return mDirectionState.get() == 1;
    }

    public boolean isTurningPrev() {
        return mDirectionState.get() == 2;
    }

    public void resetDirection() {
        mDirectionState.set(0);
        mPendingDirectionState.set(0);
    }

    public boolean onTouchMove(MotionEvent e) {
        if (!mMoved) {
            // Latches true once the horizontal distance from the start exceeds the slop; vertical
            // motion is ignored.
            mMoved = Math.abs(mStartX - e.getX()) > mTouchSlop;
        }
        return false;
    }


    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    public boolean onDown(MotionEvent e) {
        // Coordinates are truncated to whole pixels.
        setStartPoint((int) e.getX(), (int) e.getY());
        return false;
    }

    public boolean onUp(MotionEvent e) {
        return false;
    }


    abstract public void drawPage(Canvas canvas, AbstractPageView currentPage, AbstractPageView nextPage);

    public int getHeight() {
        return mHeight;
    }


    /**
     * 发射向前翻页
     */
    public void startTurnNext() {
        mDirectionState.set(1);
        mPendingDirectionState.set(1);
    }

    /**
     * 发射向后翻页
     */
    public void startTurnPrev() {
        mDirectionState.set(2);
        mPendingDirectionState.set(2);
    }

    public void setDirectionEnd() {
        mDirectionState.set(3);
    }

    /**
     * Base defaults; TouchPageAnimation overrides both.
     */
    public boolean isCancelled() {
        return false;
    }

    public boolean hasMoved() {
        return false;
    }

    /**
     * NONE, NEXT and PRE count as horizontal; UP and DOWN do not.
     */
    public enum Direction {
        NONE(true),
        NEXT(true),
        PRE(true),
        UP(false),
        DOWN(false);

        public final boolean isHorizontal;

        Direction(boolean isHorizontal) {
            this.isHorizontal = isHorizontal;
        }
    }

    /**
     * Package-private lifecycle hooks, empty here and overridden by AutoTurnAnimation.
     */
    void onResume() {
    }

    void onPause() {
    }

    public interface PageTurnCallback {
        /**
         * 是否支持自动翻页
         */
        boolean isAutoTurnEnabled();

        /**
         * AutoTurnAnimation starts a turn only when this is null or its first value is true.
         */
        Pair<Boolean, MarkInfo> getTurnResult();

        void onTurnStateChanged(boolean isTurnNext);

        /**
         * 当前页是最后一页，是否有下一页
         *
         * @return true 有
         */
        boolean hasNext();

        /**
         * 当前页是第一页，是否有上一页
         *
         * @return true 有
         */
        boolean hasPrevPage();

        void onTurnCancelled();
    }
}
