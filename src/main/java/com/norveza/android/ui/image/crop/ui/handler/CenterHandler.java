package com.norveza.android.ui.image.crop.ui.handler;

import android.graphics.Rect;

import com.norveza.android.ui.image.crop.ui.edge.Edge;

/**
 * Moves the whole window so that its centre follows the touch, kept inside the image. Its size,
 * and so its aspect ratio, stay.
 */
class CenterHandler extends CropHandler {

    CenterHandler() {
        super(null, null);
    }

    @Override
    void updateCropWindow(float x, float y, Rect imageRect, float snapRadius) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        float dx = x - (left + right) / 2;
        float dy = y - (top + bottom) / 2;
        // the window stops at the image's sides
        dx = Math.max(imageRect.left - left, Math.min(imageRect.right - right, dx));
        dy = Math.max(imageRect.top - top, Math.min(imageRect.bottom - bottom, dy));
        Edge.LEFT.offset(dx);
        Edge.RIGHT.offset(dx);
        Edge.TOP.offset(dy);
        Edge.BOTTOM.offset(dy);
    }

    @Override
    void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius) {
        updateCropWindow(x, y, imageRect, snapRadius);
    }
}
