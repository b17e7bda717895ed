/*
 * Bridges a real View to a tree of lightweight views through a private root group. The root
 * receives the padded layout bounds, draws on this view's canvas, refreshes its drawable state and
 * gets confirmed single taps from a GestureDetector. Content is set as the root's only child and
 * fills it. Dirty-rectangle invalidation can be suspended to batch changes, and resuming triggers
 * one full redraw.
 */
package com.norveza.android.ui.liteview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class LiteHostView extends View {

    private boolean invalidateSuspended;

    private LiteRootView rootView;
    private GestureDetector gestureDetector;
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener();

    public LiteHostView(Context context) {
        super(context);
        init(context);
    }

    public LiteHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiteHostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rootView = new LiteRootView(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * A null content is ignored and the current child stays. Otherwise the previous children are
     * removed before the new one is added, and the root is attached to this host.
     */
    public LiteHostView setContent(LiteView content) {
        if (content != null) {
            rootView.removeAllViews();
            rootView.addChild(content);
            rootView.attachToView(this);
        }
        return this;
    }

    public void suspendInvalidate() {
        invalidateSuspended = true;
    }

    public void resumeInvalidate() {
        invalidateSuspended = false;
        invalidate();
    }

    @Override
    public void invalidate(Rect dirty) {
        // While suspended, dirty-rect invalidations are dropped, and resumeInvalidate later
        // redraws the whole view once.
        if (invalidateSuspended) {
            return;
        }
        super.invalidate(dirty);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rootView.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutContent(changed, left, top, right, bottom);
    }

    /**
     * Runs only on a size or position change. The root's box is in local coordinates inset by
     * padding, e.g. left 10, right 210 and padding 8 on each side give l 8 and r 192.
     */
    protected void layoutContent(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            int l = getPaddingLeft();
            int r = right - left - getPaddingRight();
            int t = getPaddingTop();
            int b = bottom - top - getPaddingBottom();
            rootView.layout(l, t, r, b);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        rootView.refreshState(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector sees every event; the event is handled if either View's own handling or
        // the detector consumed it.
        boolean handled = super.onTouchEvent(e);
        boolean detected = gestureDetector.onTouchEvent(e);
        return handled || detected;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            rootView.dispatchTouchEvent(e);
            return super.onSingleTapConfirmed(e);
        }

        /**
         * Returning true from onDown lets the detector keep tracking the gesture, which a single
         * tap needs before it can be confirmed.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    private static class LiteRootView extends LiteViewGroup {

        LiteRootView(Context context) {
            super(context);
        }

        /**
         * Lays out only the first child, sized to fill the root.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (!changed) {
                return;
            }
            LiteView child = getChild(0);
            if (child != null) {
                child.layout(0, 0, right - left, bottom - top);
            }
        }

    }

}
