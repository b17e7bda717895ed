/*
 * A FrameLayout wrapper that lets taps near an inner content layout reach it. On attach, it posts
 * a task to its parent that computes the content's bounds in parent coordinates, widens them by
 * horizontal and vertical margins, and installs the result as the parent's TouchDelegate. Child
 * clipping is turned off, and click listeners go to the content layout when one is present.
 * Detaching cancels the animator, empties the content and removes any pending delegate update.
 */
package com.belnotec.adversdk.config.view.banner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belnotec.adversdk.config.a.SdkLogger;

public class SplashBannerLayout extends FrameLayout {

    private ConstraintLayout contentLayout;

    public SplashBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplashBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int animDuration = 1000;

    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * With clipping off, children may draw beyond this view's bounds and padding.
     */
    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        // A listener set while contentLayout is null stays on this view and is not moved to the
        // content later.
        if (contentLayout != null) {
            contentLayout.setOnClickListener(l);
        } else {
            super.setOnClickListener(l);
        }
    }


    private ValueAnimator borderAnimator; // 边框动画
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;
    private float progress = 0; // 动画进度值


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SdkLogger.log("onAttachedToWindow");

        // 开始边框动画
        if (borderAnimator != null) {
            borderAnimator.start();
            SdkLogger.log("mBorderAnimator start");
        }
        updateTouchDelegate();
    }

    /**
     * Wall-clock time in milliseconds of the last call that passed the interval check.
     */
    private long lastUpdateTime = 0;

    /**
     * Minimum gap in milliseconds between accepted updateTouchDelegate calls.
     */
    private long updateInterval = 100; // 设置一个更新时间间隔

    private View parentView;
    private Runnable hitRectUpdater;

    private void updateTouchDelegate() {
        long currentTime = System.currentTimeMillis();
        // Calls less than 100 ms after the last accepted one return early. The timestamp is stored
        // before the null checks, so a call that then finds no parent or content still starts a
        // new window.
        if (currentTime - lastUpdateTime < updateInterval) {
            return; // 防抖设计
        }
        lastUpdateTime = currentTime;

        parentView = (View) getParent();
        if (parentView == null || contentLayout == null) return;

        // 获取在父容器中的位置更新HitRect
        hitRectUpdater = new Runnable() {
            @Override
            public void run() {
                // This runs later through the parent's queue rather than directly during attach,
                // and it reads the child positions at that later time.
                hitRect = new Rect();
                // The rect filled by getHitRect is then overwritten field by field below.
                getHitRect(hitRect);
                // Left and right add this view's left, while top and bottom add this
                // view's top: content top 10, getTop 200, verticalExpand 20 gives 190.
                hitRect.left = contentLayout.getLeft() + getLeft() - horizontalExpand;
                // For example, a content right of 300, getLeft 50 and horizontalExpand 16 gives
                // 366.
                hitRect.right = contentLayout.getRight() + getLeft() + horizontalExpand;
                hitRect.top = contentLayout.getTop() + getTop() - verticalExpand;
                hitRect.bottom = contentLayout.getBottom() + getTop() + verticalExpand;
                SdkLogger.log("add 区域 Rect " + hitRect.toString());
                // The expanded rect is also stored as this view's tag.
                setTag(hitRect);
                TouchDelegate touchDelegate = new TouchDelegate(hitRect, contentLayout);
                // A parent holds a single TouchDelegate, so this replaces any delegate already set
                // on it, including one installed for another child.
                parentView.setTouchDelegate(touchDelegate);
            }
        };

        // 通过父View的消息队列更新TouchDelegate
        parentView.post(hitRectUpdater);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SdkLogger.log("onDetachedFromWindow");

        if (borderAnimator != null) {
            // Cancelling before the reference is dropped stops further animation updates after
            // detach.
            borderAnimator.cancel();
            borderAnimator = null;
            SdkLogger.log("mBorderAnimator cancel");
        }
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        // Drops a still-pending hit-rect task and forgets the parent; updateTouchDelegate reads
        // getParent again on the next attach.
        if (hitRectUpdater != null && parentView != null) {
            parentView.removeCallbacks(hitRectUpdater);
            parentView = null;
        }

        if (borderAnimator != null && animatorUpdateListener != null) {
            borderAnimator.removeUpdateListener(animatorUpdateListener);
        }
    }

    /**
     * Pixel margins added to each side of the content bounds when building the touch rect; at 0,
     * the delegate area equals the content bounds.
     */
    private int verticalExpand; // 垂直方向扩展值
    private int horizontalExpand; // 水平方向扩展值
    private Rect hitRect;
}
