/*
 * Keeps an ordered list of child LiteViews and passes the base class's drawing, touch, state and
 * attach calls on to them. Children are drawn in the order they were added, so later ones paint
 * over earlier ones. Touches are offered from the last child back to the first, so the topmost
 * child gets the first chance. Subclasses must place the children themselves in onLayout.
 */
package com.norveza.android.ui.liteview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 自定义的轻量级ViewGroup，作用等同于{@link android.view.ViewGroup}.
 * 如果需要最精简的布局，继承于{@link LiteView}，请在onLayout()方法中对子View进行重新布局.
 * 如果需要简单的布局，继承于本类，不需要对子View进行重新布局，但是必需要对该ViewGroup进行正常布局
 * 子类需要重载onLayout方法，重新安排子View的位置。注意与LiteView的区别。(LiteViewGroup的布局，任由上一级
 * 布局容器完成，而子View的布局由自己完成)
 *
 */
public abstract class LiteViewGroup extends LiteView implements LiteParent {

    private ArrayList<LiteView> mChildren = new ArrayList<LiteView>();

    public LiteViewGroup(Context context) {
        super(context);
    }

    /**
     * 添加子View
     */
    public void addChild(LiteView child) {
        // A child that already has a parent is rejected, so addChild cannot list one view in two
        // groups.
        LiteParent parent = child.getParent();
        if (parent != null) {
            throw new IllegalStateException("This view already has parent.");
        }
        // If this group has no host yet, the child gets a null host here and receives the real one
        // later, when the group's attachToView walks its children.
        child.attachToView(getHost());
        child.setParent(this);
        child.onAttachedToWindow();
        mChildren.add(child);
        requestLayout();
        invalidate();
    }

    /**
     * 移除所有子View
     */
    public void removeAllViews() {
        // On an empty list this flag stays false, so no relayout or redraw is requested.
        boolean removed = false;
        for (int i = 0; i < mChildren.size(); ++i) {
            LiteView childView = mChildren.get(i);
            childView.setParent(null);
            childView.onDetachedFromWindow();
            removed = true;
        }
        mChildren.clear();
        if (removed) {
            requestLayout();
            invalidate();
        }
    }

    public LiteView getChild(int index) {
        // Negative or too-large indexes yield null instead of throwing.
        if (index < 0 || index >= mChildren.size()) {
            return null;
        }
        return mChildren.get(index);
    }

    @Override
    protected void drawChildren(Canvas canvas) {
        super.drawChildren(canvas);
        int len = mChildren.size();
        for (int i = 0; i < len; i++) {
            LiteView child = mChildren.get(i);
            if (child != null && child.isVisible()) {
                child.draw(canvas);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The group's own hit listener wins. Only when it does not take the touch are the children
        // tried, stopping at the first that returns true.
        if (!super.dispatchTouchEvent(event)) {
            // 自身的事件没有响应，那么分发给子View来响应
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                LiteView child = mChildren.get(i);
                if (child != null && child.dispatchTouchEvent(event)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void refreshState(View view) {
        super.refreshState(view);
        int len = mChildren.size();
        for (int i = len - 1; i >= 0; i--) {
            LiteView liteView = mChildren.get(i);
            if (liteView != null) {
                liteView.refreshState(view);
            }
        }
    }

    @Override
    void attachToView(View view) {
        super.attachToView(view);
        int len = mChildren.size();
        for (int i = 0; i < len; i++) {
            LiteView child = mChildren.get(i);
            if (child != null) {
                child.attachToView(view);
            }
        }
    }

    @Override
    protected abstract void onLayout(boolean changed, int left, int top, int right, int bottom);
}
