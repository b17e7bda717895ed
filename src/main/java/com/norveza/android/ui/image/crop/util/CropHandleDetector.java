package com.norveza.android.ui.image.crop.util;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.norveza.android.ui.image.crop.ui.CropOverlayView;
import com.norveza.android.ui.image.crop.ui.handler.Handle;

/**
 * Finds the handle of the crop window that a touch hits.
 */
public class CropHandleDetector {

    /**
     * Converts 14 dp to pixels for the current display density, e.g. 42 px at density 3.0.
     */
    public static float getHandleTouchSize(Context context) {
        float targetRadius = 14;
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            targetRadius,
            context.getResources().getDisplayMetrics());
    }

    /**
     * The order of the checks decides ties. A touch inside two regions gets the first match, so
     * corners always beat edges. Returns null when the touch is near no handle and outside the
     * window.
     */
    public static Handle findHandle(float x, float y, float left, float top,
                                    float right, float bottom, float touchRadius) {

        Handle handle = null;

        // Note: Corner handles take precedence.
        if (isNearPoint(x, y, left, top, touchRadius)) {
            handle = Handle.TOP_LEFT;
        } else if (isNearPoint(x, y, right, top, touchRadius)) {
            handle = Handle.TOP_RIGHT;
        } else if (isNearPoint(x, y, left, bottom, touchRadius)) {
            handle = Handle.BOTTOM_LEFT;
        } else if (isNearPoint(x, y, right, bottom, touchRadius)) {
            handle = Handle.BOTTOM_RIGHT;


            // Needs to be an "inside" touch, rather than 'nearest'

            // With a free aspect ratio the center is checked before the edges.
        } else if (isInsideRect(x, y, left, top, right, bottom) && isFreeAspect()) {
            handle = Handle.CENTER;

        } else if (isWithinHorizontalEdge(x, y, left, right, top, touchRadius)) {
            handle = Handle.TOP;
        } else if (isWithinHorizontalEdge(x, y, left, right, bottom, touchRadius)) {
            handle = Handle.BOTTOM;
        } else if (isWithinVerticalEdge(x, y, left, top, bottom, touchRadius)) {
            handle = Handle.LEFT;
        } else if (isWithinVerticalEdge(x, y, right, top, bottom, touchRadius)) {
            handle = Handle.RIGHT;

        } else if (isInsideRect(x, y, left, top, right, bottom) && !isFreeAspect()) {
            handle = Handle.CENTER;

            // Not close enough to any handle.
        } else {
            handle = null;  // not near any handle
        }

        return handle;
    }

    /**
     * Gets the offset in screen pixels from the user's point of view to the
     * center of the handle acquired in
     * {@link #findHandle(float, float, float, float, float, float, float)}.
     * This allows drag operations to click on any part of the handle rather
     * than just the center.
     */
    public static Pair<Float, Float> getHandleOffset(Handle handle, float x, float y, float left, float top,
                                                     float right, float bottom) {

        // A null handle gives a null pair, not a zero offset, so callers must check for null.
        if (handle == null) {
            return null;
        }

        float touchOffsetX;
        float touchOffsetY;
        switch (handle) {
            case TOP_LEFT:
                touchOffsetX = left - x;
                touchOffsetY = top - y;
                break;
            case TOP_RIGHT:
                touchOffsetX = right - x;
                touchOffsetY = top - y;
                break;
            case BOTTOM_LEFT:
                touchOffsetX = left - x;
                touchOffsetY = bottom - y;
                break;
            case BOTTOM_RIGHT:
                touchOffsetX = right - x;
                touchOffsetY = bottom - y;
                break;
            case LEFT:
                touchOffsetX = left - x;
                touchOffsetY = 0;
                break;
            case TOP:
                touchOffsetX = 0;
                touchOffsetY = top - y;
                break;
            case RIGHT:
                touchOffsetX = right - x;
                touchOffsetY = 0;
                break;
            case BOTTOM:
                touchOffsetX = 0;
                touchOffsetY = bottom - y;
                break;
            case CENTER:
                // The offset is measured from the window midpoint. With left 0, right 100 and
                // touch x 30, touchOffsetX is 20.
                touchOffsetX = (right + left) / 2 - x;
                touchOffsetY = (bottom + top) / 2 - y;
                break;
            default:
                touchOffsetX = 0;
                touchOffsetY = 0;
                break;
        }

        return new Pair<>(touchOffsetX, touchOffsetY);
    }

    private static boolean isNearPoint(float x, float y, float pointX,
                                       float pointY, float targetRadius) {
        // The hit area is a square, not a circle, so a diagonal distance of up to radius * 1.41
        // still counts.
        return Math.abs(x - pointX) <= targetRadius && Math.abs(y - pointY) <= targetRadius;
    }

    // Similar to isNearPoint, but only cares about the Y proximity and that x is between the points.
    private static boolean isWithinHorizontalEdge(float x, float y, float left, float right,
                                                  float edgeY, float targetRadius) {
        // Strict bounds exclude x equal to left or right. Those points are covered by the corner
        // checks that run first.
        boolean isWithinHorizontalRange = x > left && x < right;
        return isWithinHorizontalRange && Math.abs(y - edgeY) <= targetRadius;
    }

    private static boolean isWithinVerticalEdge(float x, float y, float edgeX, float top, float bottom, float targetRadius) {
        return Math.abs(x - edgeX) <= targetRadius && y > top && y < bottom;
    }

    /** Is the crop window a free aspect ratio (i.e. not fixed to one aspect ratio) */
    private static boolean isFreeAspect() {
        // This reads a static flag on CropOverlayView, so it is the same for every detector call,
        // whatever the instance.
        return !CropOverlayView.isFixedAspectRatio();
    }

    private static boolean isInsideRect(float x, float y, float rectLeft, float rectTop, float rectRight, float rectBottom) {
        return (x > rectLeft && x < rectRight && y > rectTop && y < rectBottom);
    }

}
