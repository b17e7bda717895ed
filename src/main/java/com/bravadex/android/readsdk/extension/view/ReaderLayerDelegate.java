/*
 * Forwards every Widget call to a wrapped layer, so a subclass can override one call, such as
 * drawBackground, and add behavior around it. The constructor adds the delegate as a child of the
 * wrapped layer. The delegate keeps no state of its own; each result comes from the wrapped layer.
 */
package com.bravadex.android.readsdk.extension.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.view2.Positionable;
import com.bravadex.android.readsdk.view2.Widget;
import com.bravadex.android.readsdk.view2.ViewHost;

/**
 * 实现图层代理功能。
 */
public class ReaderLayerDelegate implements Widget {
    // 真正的图层
    private final Widget wrappedLayer;

    /**
     * 构造器，将自身登记到被代理的图层
     *
     * @param layer 要代理的图层
     */
    public ReaderLayerDelegate(Widget layer) {
        wrappedLayer = layer;
        wrappedLayer.addChild(this);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing goes entirely through the wrapped layer, so drawing through the delegate matches
        // drawing the layer unless a subclass overrides it.
        wrappedLayer.draw(canvas);
    }

    @Override
    public void drawBackground(Canvas canvas) {
        wrappedLayer.drawBackground(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        wrappedLayer.onDraw(canvas);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        wrappedLayer.setBounds(left, top, right, bottom);
    }

    @Override
    public Positionable getPosition() {
        return wrappedLayer.getPosition();
    }

    @Override
    public void setStyle(ViewHost listener) {
        wrappedLayer.setStyle(listener);
    }

    @Override
    public void setPosition(Positionable position) {
        wrappedLayer.setPosition(position);
    }

    @Override
    public void onDetachedFromWindow() {
        wrappedLayer.onDetachedFromWindow();
    }

    @Override
    public boolean isVisible() {
        return wrappedLayer.isVisible();
    }

    @Override
    public void setState(int[] array) {
        wrappedLayer.setState(array);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return wrappedLayer.dispatchTouchEvent(event);
    }

    @Override
    public void refresh() {
        wrappedLayer.refresh();
    }

    @Override
    public void addChild(Widget view) {
        wrappedLayer.addChild(view);
    }

    @Override
    public Rect getAbsoluteBounds() {
        // These are the bounds ReaderCanvasHelper translates by when it is given a delegate such
        // as BackgroundLayer.
        return wrappedLayer.getAbsoluteBounds();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        return wrappedLayer.handleTouchEvent(ev);
    }

    @Override
    public void setController(MarkInfo info) {
        wrappedLayer.setController(info);
    }
}
