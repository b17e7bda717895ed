/*
 * Declares the operations a widget offers: styling through a ViewHost, a MarkInfo controller, a
 * position and bounds, touch handling and dispatch, background and content drawing, visibility,
 * child widgets, a state set and detaching from the window.
 */
package com.bravadex.android.readsdk.view2;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.controller.MarkInfo;

/**
 * Base widget
 */
public interface Widget {

    void setStyle(ViewHost host);

    void setController(MarkInfo dirty);

    Positionable getPosition();

    void setPosition(Positionable positionable);

    void refresh();

    Rect getAbsoluteBounds();

    boolean handleTouchEvent(MotionEvent event);

    boolean dispatchTouchEvent(MotionEvent event);

    void drawBackground(Canvas canvas);

    void onDraw(Canvas canvas);

    void draw(Canvas canvas);


    boolean isVisible();

    void addChild(Widget widget);

    void setState(int[] freedom);

    void onDetachedFromWindow();

    void setBounds(int left, int top, int right, int bottom);
}
