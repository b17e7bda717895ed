package com.norveza.android.ui.image.crop.ui.handler;

import android.graphics.Rect;

import com.norveza.android.ui.image.crop.ui.edge.Edge;

/**
 * The parts of the crop window a touch can hold: a corner moves two edges, a side one, the centre
 * moves the whole window.
 */
public enum Handle {
    TOP_LEFT(new CornerHandler(Edge.TOP, Edge.LEFT)),
    TOP_RIGHT(new CornerHandler(Edge.TOP, Edge.RIGHT)),
    BOTTOM_LEFT(new CornerHandler(Edge.BOTTOM, Edge.LEFT)),
    BOTTOM_RIGHT(new CornerHandler(Edge.BOTTOM, Edge.RIGHT)),
    LEFT(new VerticalHandler(Edge.LEFT)),
    TOP(new HorizontalHandler(Edge.TOP)),
    RIGHT(new VerticalHandler(Edge.RIGHT)),
    BOTTOM(new HorizontalHandler(Edge.BOTTOM)),
    CENTER(new CenterHandler());

    private final CropHandler mHandler;

    Handle(CropHandler handler) {
        mHandler = handler;
    }

    /** Moves the window's edges to the touch point, with a free aspect ratio. */
    public void updateCropWindow(float x, float y, Rect imageRect, float snapRadius) {
        mHandler.updateCropWindow(x, y, imageRect, snapRadius);
    }

    /** Moves the window's edges to the touch point, keeping the aspect ratio. */
    public void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius) {
        mHandler.updateCropWindow(x, y, targetAspectRatio, imageRect, snapRadius);
    }
}
