/*
 * Turns touch gestures into animated page turns. onDown resets the gesture state and starts
 * velocity tracking. onTouchMove fixes the direction on the first move past the slop and tracks
 * the x range. On release, finishTouch picks the direction by screen half for a tap, or marks a
 * drag as cancelled when the finger moved back more than twice the slop, then begins the
 * animation. draw runs each frame: while mAnimating it hands the target and current pages to
 * drawPage; otherwise it counts settled frames, notifies the callback and resets the direction.
 * computeScroll advances the Scroller and clears mAnimating at its final point.
 */
package com.bravadex.android.readsdk.extension.anim;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

/**
 * 触摸翻页
 */
public abstract class TouchPageAnimation extends AutoTurnAnimation implements ParamsUpdatable {

    private final static String TAG = TouchPageAnimation.class.getName();

    private VelocityTracker mVelocityTracker;

    /**
     * Set only by finishTouch and cleared only by resetState on the next press.
     */
    protected boolean isCancel = false;

    /**
     * move track
     */
    private int mMoveX = 0, mMoveY = 0;
    /**
     * 滑动范围，用来判断cancel
     */
    private int mMinX = Integer.MAX_VALUE;
    private int mMaxX = Integer.MIN_VALUE;
    /**
     * 没有可翻的page
     */
    private boolean mNoPageToMove = false;

    /**
     * MAX FLING VELOCITY
     */
    private final int mMaxFlingVelocity;

    /**
     * mFrameCount counts consecutive settled draws and is reset to 0 by each animating draw.
     */
    public boolean mPageDrawn = true;
    public int mFrameCount = 0;

    private final int mScaledTouchSlop;

    public TouchPageAnimation(ReadController pageManager, Reader reader, PageTurnCallback callback) {
        super(reader, callback);
        mPageManager = pageManager;
        mMaxFlingVelocity =
                ViewConfiguration.get(mReaderView.getContext()).getScaledMaximumFlingVelocity();
        mScaledTouchSlop = ViewConfiguration.get(mReaderView.getContext()).getScaledTouchSlop();
    }

    public AbstractPageView getCurrentPageView() {
        return mPageManager.getPageLayer().getCurrentPage().getPageView();
    }

    public AbstractPageView getNextPageView() {
        return mPageManager.getPageLayer().getNextPage().getPageView();
    }

    public AbstractPageView getPrevPageView() {
        return mPageManager.getPageLayer().getPrevPage().getPageView();
    }

    @Override
    public boolean isCancelled() {
        return isCancel;
    }

    /**
     * The tracker is obtained lazily, cleared on a new press, and recycled in onUp.
     */
    private void addMovement(MotionEvent motionEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }

        mVelocityTracker.addMovement(motionEvent);
    }

    /**
     * Pixels per second, capped at the maximum fling velocity; 0 without a tracker.
     */
    private float getXVelocity() {
        if (mVelocityTracker == null) {
            return 0;
        }
        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
        return mVelocityTracker.getXVelocity();
    }

    /**
     * Always returns false; abortScroll snaps any scroll in flight to its end.
     */
    public boolean resetState(int x, int y) {
        mMoveX = 0;
        mMoveY = 0;
        mMoved = false;
        mNoPageToMove = false;
        mAnimating = false;
        isCancel = false;
        abortScroll();
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        super.onDown(e);
        int x = (int) e.getX();
        int y = (int) e.getY();
        // Same point as super.onDown stored, so last and current match at the press.
        setTouchPoint(x, y);
        addMovement(e);
        mMinX = Integer.MAX_VALUE;
        mMaxX = Integer.MIN_VALUE;
        return resetState(x, y);
    }

    @Override
    public boolean onTouchMove(MotionEvent e) {
        super.onTouchMove(e);
        int x = (int) e.getX();
        int y = (int) e.getY();
        setTouchPoint(x, y);
        addMovement(e);
        return onMove(x, y);
    }

    @Override
    public boolean onUp(MotionEvent e) {
        // An unmoved press during auto-turning is consumed here; taps in that mode are handled
        // through onSingleTapUp.
        if (!mMoved && mAutoTurning) {
            return true;
        }
        int x = (int) e.getX();
        int y = (int) e.getY();
        setTouchPoint(x, y);
        addMovement(e);
        boolean ret = finishTouch(x, y);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        return ret;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    private boolean onMove(int x, int y) {
        Log.e("read_move", "move " + x + " mMoveX " + mMoveX + " mStartX " + mStartX);
        // 在这里定未来的翻页方向
        if (mMoved) {
            if (mMoveX == 0 && mMoveY == 0) {
                // first move
                if (x - mStartX > 0) {
                    // 向右翻页
                    setDirection(2);
                    if (!mCallback.hasPrevPage()) {
                        mNoPageToMove = true;
                        Log.e("cover_effect", "new draw ACTION_Move1 noNext ? " + mNoPageToMove);
                        // Returns before mMoveX is set, so the next move re-evaluates the
                        // direction.
                        return true;
                    } else {
                        mNoPageToMove = false;
                    }
                } else {
                    setDirection(1);
                    if (!mCallback.hasNext()) {
                        mNoPageToMove = true;
                        Log.e("cover_effect", "new draw ACTION_Move2 noNext ? " + mNoPageToMove);
                        return true;
                    } else {
                        mNoPageToMove = false;
                    }
                }
            }
            mMinX = Math.min(x, mMinX);
            mMaxX = Math.max(x, mMaxX);
            mMoveX = x;
            mMoveY = y;
            Log.e("read_animation", "此处为true 1");
            mAnimating = true;
            mReaderView.postInvalidate();
        }
        return true;
    }

    /**
     * For a tap, x at or past half the width goes forward, e.g. 540 of 1080. With no page that way
     * it returns true without animating.
     */
    public boolean finishTouch(int x, int y) {
        float xVelocity = getXVelocity();
        if (!mMoved) {
            // 未发生移动
            if (x >= mDisplayWidth / 2) {
                setDirection(1);
                if (!mCallback.hasNext()) {
                    return true;
                }
            } else {
                setDirection(2);
                if (!mCallback.hasPrevPage()) {
                    return true;
                }
            }
        } else {
            Log.e("read_animation_xV", "xVelocity " + xVelocity);
            Log.e("read_animation_xV", "滑动距离 " + x);
            if (isTurningNext()) {
                // Cancelled when the finger came back right more than twice the slop from its
                // leftmost point, e.g. slop 24, min 300, x 360: 60 > 48.
                if (x - mMinX > mScaledTouchSlop * 2) {
                    isCancel = true;
                } else {
                    isCancel = false;
                }
            } else {
                if (mMaxX - x > mScaledTouchSlop * 2) {
                    isCancel = true;
                } else {
                    isCancel = false;
                }
            }
        }
        // A tap always reaches here with this flag false, because onDown resets it.
        if (!mNoPageToMove) {
            beginAnimation();
            mReaderView.postInvalidate();
        }
        return true;
    }


    public void draw(Canvas canvas) {
        if (mAnimating) {
            mPageDrawn = false;
            AbstractPageView currentPageView = getCurrentPageView();
            if (currentPageView == null) {
                return;
            }
            AbstractPageView jumpPager;
            // The page being turned to is passed to drawPage first and the current page second.
            if (isTurningNext()) {
                // 向后翻页，向左滑动
                jumpPager = getNextPageView();
                if (jumpPager == null) {
                    Log.e("HorizonPageAnim", TAG + "---->!!!!!nextPage == null!!!!!<----",
                            new Throwable());
                    return;
                }
            } else {
                jumpPager = getPrevPageView();
                if (jumpPager == null) {
                    Log.e("HorizonPageAnim", TAG + "---->!!!!! prePageView == null!!!!!<----",
                            new Throwable());
                    return;
                }
            }
            // The target page is made visible and resumed on the first animating frame that finds
            // it hidden.
            if (jumpPager.getVisibility() != View.VISIBLE) {
                jumpPager.setVisibility(View.VISIBLE);
                jumpPager.onResume();
            }
            drawPage(canvas, jumpPager, currentPageView);
            mFrameCount = 0;
        } else {
            mFrameCount++;
            mPageDrawn = true;
            if (mCallback != null) {
                // Called on every settled frame; resetDirection below means later settled frames
                // report false.
                mCallback.onTurnStateChanged(isTurningNext());
            }
            onDraw(canvas);
            resetDirection();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fires on the first settled draw while isCancel is true. Only the next press clears it.
        if (isCancel && mFrameCount == 1) {
            mCallback.onTurnCancelled();
        }
    }

    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            setTouchPoint(x, y);
            // Reaching the final point clears mAnimating so the following draw takes the settled
            // branch; otherwise another frame is requested.
            if (mScroller.getFinalX() == x && mScroller.getFinalY() == y) {
                mAnimating = false;
            } else {
                mReaderView.postInvalidate();
            }
        }
    }

    public void abortScroll() {
        // Jumps to the scroll's end position instead of leaving the touch point mid-way.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            mAnimating = false;
            setTouchPoint(mScroller.getFinalX(), mScroller.getFinalY());
            mReaderView.postInvalidate();
        }
    }

    @Override
    public boolean hasMoved() {
        return mMoved;
    }

    /**
     * Always returns 0.
     */
    public int turnNextPage() {
        turnNextAuto();
        return 0;
    }

    public int turnPrevPage() {
        turnPrevAuto();
        return 0;
    }
}
