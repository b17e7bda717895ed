/*
 * Container widget that holds child widgets, draws them after its own content, and routes touches
 * to them. Adding a child gives it this container's host and makes this container its position
 * parent, and that link is what offsets the child's absolute bounds and hit tests. Host, drawable
 * state and controller changes are pushed down to every child. Children are kept in a
 * copy-on-write list, so they can be added or removed while a draw or touch pass is iterating.
 * Subclasses must place children in onLayout.
 */
package com.bravadex.android.readsdk.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.controller.MarkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 具备父View功能的View，针对子View做一次转发，处理其点击事件
 */
public abstract class StatusItem extends ColorBlock implements Positionable {

    private List<Widget> children = new CopyOnWriteArrayList<>();
    private Widget touchedChild;


    public StatusItem(Context context) {
        super(context);
    }



    public void addWidget(Widget child) {
        // A child may belong to only one container; it must be removed, which clears its position,
        // before it is added elsewhere.
        if (child.getPosition() != null) {
            throw new IllegalStateException("This view already has parent.");
        }
        // The host may still be null here; setStyle passes it on to the children once this
        // container is attached.
        child.setStyle(getHost());
        // This parent is the position chain that getAbsoluteBounds and isTouchInside walk to add offsets.
        child.setPosition(this);
        children.add(child);
        requestLayout();
        invalidate();
    }

    public void removeWidget(Widget child) {
        // Detach work and relayout run only when the child was actually in the list.
        if (children.remove(child)) {
            child.setPosition(null);
            child.onDetachedFromWindow();
            requestLayout();
            invalidate();
        }
    }

    public void removeAllViews() {
        // Layout and invalidation are requested only if at least one child was detached.
        boolean needInvalidate = false;
        for (Widget child : children) {
            needInvalidate = true;
            child.setPosition(null);
            child.onDetachedFromWindow();
        }
        children.clear();
        if (needInvalidate) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void drawChildren(Canvas canvas) {
        super.drawChildren(canvas);
        for (Widget child : children) {
            if (child != null && child.isVisible()) {
                child.draw(canvas);
            }
        }
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        if (!isVisible() || !isEnabled()) {
            return false;
        }
        // A snapshot array is iterated backwards so the child added last, which is drawn on top,
        // gets the first chance to take the event.
        Widget[] widgets = children.toArray(new Widget[0]);
        //保证最后一个view优先处理
        for (int i = widgets.length - 1; i >= 0; i--) {
            Widget child = widgets[i];
            if (child != null) {
                if (child.handleTouchEvent(event)) {
                    return true;
                }
            }
        }
        // Only when no child takes the event can this container fire its own click listener.
        return super.handleTouchEvent(event);
    }

    @Override
    public void setState(int[] state) {
        super.setState(state);
        for (Widget child : children) {
            if (child != null) {
                child.setState(state);
            }
        }
    }

    @Override
    protected abstract void onLayout(boolean changed, int left, int top, int right, int bottom);

    @Override
    public void setStyle(ViewHost host) {
        super.setStyle(host);
        for (Widget child : children) {
            if (child != null) {
                child.setStyle(host);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isVisible() || !isEnabled()) {
            return false;
        }

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Down events are offered in list order, first added first, which is the opposite
                // of handleTouchEvent; the first child that claims the down event receives the
                // rest of the gesture.
                for (Widget child : children) {
                    if (child.dispatchTouchEvent(event)) {
                        touchedChild = child;
                        break;
                    }
                }
                return touchedChild != null || super.dispatchTouchEvent(event);
            }
            default: {
                if (touchedChild != null) {
                    // Later events go to the child that claimed the down event, and that child's
                    // return value is not used.
                    touchedChild.dispatchTouchEvent(event);
                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                            // During a move this container also runs its own press handling, and
                            // its result is returned.
                            return super.dispatchTouchEvent(event);
                        default:
                            // Up, cancel and any other action end the child's gesture, and it is
                            // reported as handled.
                            touchedChild = null;
                            return true;
                    }
                }
            }
            // Reached when no child claimed the gesture, so this container's own press handling
            // decides the result.
            return super.dispatchTouchEvent(event);
        }
    }


    @Override
    public void setController(MarkInfo controller) {
        super.setController(controller);
        for (Widget child : children) {
            if (child != null) {
                child.setController(controller);
            }
        }
    }
}
