package com.bravadex.android.slide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.bravadex.android.talent.slideback.activitystack.ActivityStackManager;

/**
 * 滑动返回：把页面内容包在一个可从左边缘向右拖动的容器里，拖过三分之一宽度（或快速右滑）
 * 松手后内容滑出并结束页面，否则回弹。滑动期间窗口背景透明，可看到上一个页面；
 * 上一个页面可随之跟随移动。
 */
public class SlideBackDelegate {

    private static final float CLOSE_THRESHOLD = 1 / 3f;
    private static final float PREVIOUS_OFFSET_RATIO = 1 / 3f;

    private Activity mActivity;
    private SlideLayout mLayout;
    private SlidePanelListener mListener;
    private Drawable mShadow;
    private Drawable mWindowBackground;
    private boolean mSlideable = true;
    private boolean mPreviousSlideFollow = true;
    private boolean mEnableDealTouchEvent = true;
    private boolean mClosing;

    public SlideBackDelegate(Activity activity) {
        mActivity = activity;
    }

    /**
     * 窗口背景改为透明，原背景交给内容容器，拖动时露出下面的页面。
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mWindowBackground = activity.getWindow().getDecorView().getBackground();
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void onActivityDestroyed(Activity activity) {
        movePrevious(0);
        mActivity = null;
        mLayout = null;
    }

    public View wrapContentView(View content) {
        mLayout = new SlideLayout(mActivity);
        if (content.getBackground() == null && mWindowBackground != null) {
            content.setBackground(mWindowBackground);
        }
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        mLayout.addView(content, lp != null ? new FrameLayout.LayoutParams(lp)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mLayout;
    }

    /**
     * 内容正在滑出（随后结束页面）时，外部的 finish 被拦截。
     */
    public boolean isFinishIntercepted() {
        return mClosing;
    }

    public void setSlideListener(SlidePanelListener listener) {
        mListener = listener;
    }

    public void setShadowResource(int resId) {
        mShadow = mActivity.getResources().getDrawable(resId);
        if (mLayout != null) {
            mLayout.invalidate();
        }
    }

    public boolean isSlideable() {
        return mSlideable;
    }

    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
    }

    public void setPreviousActivitySlideFollow(boolean slideFollow) {
        mPreviousSlideFollow = slideFollow;
    }

    public void setEnableDealTouchEvent(boolean enable) {
        mEnableDealTouchEvent = enable;
    }

    private void movePrevious(float offset) {
        if (!mPreviousSlideFollow || mActivity == null) {
            return;
        }
        Activity previous = ActivityStackManager.getPreviousActivity(mActivity);
        if (previous != null) {
            View decor = previous.getWindow().getDecorView();
            decor.setTranslationX(offset >= 1 || offset <= 0 ? 0 : -decor.getWidth() * PREVIOUS_OFFSET_RATIO * (1 - offset));
        }
    }

    private Drawable getShadow() {
        if (mShadow == null) {
            mShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{0x40000000, 0x00000000});
        }
        return mShadow;
    }

    private final class SlideLayout extends FrameLayout {
        private final ViewDragHelper mDragHelper;
        private final int mShadowWidth;
        private View mContent;
        private float mOffset;

        SlideLayout(Context context) {
            super(context);
            mShadowWidth = (int) (12 * context.getResources().getDisplayMetrics().density);
            mDragHelper = ViewDragHelper.create(this, new DragCallback());
            mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
            setWillNotDraw(false);
        }

        @Override
        public void onViewAdded(View child) {
            super.onViewAdded(child);
            mContent = child;
        }

        private boolean canSlide() {
            return mSlideable && mEnableDealTouchEvent && !mClosing;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return canSlide() && mDragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!canSlide()) {
                return false;
            }
            mDragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean result = super.drawChild(canvas, child, drawingTime);
            if (child == mContent && child.getLeft() > 0) {
                Drawable shadow = getShadow();
                shadow.setBounds(child.getLeft() - mShadowWidth, child.getTop(), child.getLeft(), child.getBottom());
                shadow.draw(canvas);
            }
            return result;
        }

        private final class DragCallback extends ViewDragHelper.Callback {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mContent && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mOffset = getWidth() == 0 ? 0 : (float) left / getWidth();
                movePrevious(mOffset);
                invalidate();
                if (mListener != null) {
                    mListener.onPanelSlide(changedView, mOffset);
                }
                if (mClosing && mOffset >= 1 && mActivity != null) {
                    mClosing = false;
                    if (mListener != null) {
                        mListener.onSlideBack();
                    }
                    mActivity.finish();
                    mActivity.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean close = xvel > 0 && mOffset > 0.05f || mOffset > CLOSE_THRESHOLD;
                mClosing = close;
                if (mListener != null) {
                    mListener.continueSettling(releasedChild, close);
                }
                mDragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                invalidate();
            }
        }
    }
}
