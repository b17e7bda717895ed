package com.norveza.android.ui.image.crop.ui.edge;

import android.graphics.Rect;

/**
 * The four edges of the crop window. Each holds its coordinate (x for LEFT and RIGHT, y for TOP and
 * BOTTOM) for the one crop window on screen.
 */
public enum Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /**
     * The crop window is never smaller than this on either side, in pixels.
     */
    public static final int MIN_CROP_LENGTH_PX = 40;

    private float mCoordinate;

    public float getCoordinate() {
        return mCoordinate;
    }

    public void setCoordinate(float coordinate) {
        mCoordinate = coordinate;
    }

    public void offset(float distance) {
        mCoordinate += distance;
    }

    /**
     * Moves this edge to the touch point (x for LEFT and RIGHT, y for TOP and BOTTOM), snapped to the
     * image's side within snapRadius, kept inside the image and at least the minimum length from the
     * opposite edge. The minimum holds for both sides of a window of the given aspect ratio.
     */
    public void adjustCoordinate(float x, float y, Rect imageRect, float snapRadius, float aspectRatio) {
        switch (this) {
            case LEFT:
                mCoordinate = Math.min(snap(x, imageRect.left, snapRadius),
                        RIGHT.mCoordinate - MIN_CROP_LENGTH_PX * Math.max(1f, aspectRatio));
                mCoordinate = Math.max(mCoordinate, imageRect.left);
                break;
            case RIGHT:
                mCoordinate = Math.max(snap(x, imageRect.right, snapRadius),
                        LEFT.mCoordinate + MIN_CROP_LENGTH_PX * Math.max(1f, aspectRatio));
                mCoordinate = Math.min(mCoordinate, imageRect.right);
                break;
            case TOP:
                mCoordinate = Math.min(snap(y, imageRect.top, snapRadius),
                        BOTTOM.mCoordinate - MIN_CROP_LENGTH_PX * Math.max(1f, 1f / aspectRatio));
                mCoordinate = Math.max(mCoordinate, imageRect.top);
                break;
            default:
                mCoordinate = Math.max(snap(y, imageRect.bottom, snapRadius),
                        TOP.mCoordinate + MIN_CROP_LENGTH_PX * Math.max(1f, 1f / aspectRatio));
                mCoordinate = Math.min(mCoordinate, imageRect.bottom);
                break;
        }
    }

    /**
     * Places this edge from the other three so that the window has the aspect ratio (width / height).
     */
    public void adjustCoordinate(float aspectRatio) {
        float width = RIGHT.mCoordinate - LEFT.mCoordinate;
        float height = BOTTOM.mCoordinate - TOP.mCoordinate;
        switch (this) {
            case LEFT:
                mCoordinate = RIGHT.mCoordinate - height * aspectRatio;
                break;
            case RIGHT:
                mCoordinate = LEFT.mCoordinate + height * aspectRatio;
                break;
            case TOP:
                mCoordinate = BOTTOM.mCoordinate - width / aspectRatio;
                break;
            default:
                mCoordinate = TOP.mCoordinate + width / aspectRatio;
                break;
        }
    }

    /**
     * Whether this edge lies beyond the rect's side or within margin of it.
     */
    public boolean isOutsideMargin(Rect rect, float margin) {
        switch (this) {
            case LEFT:
                return mCoordinate - rect.left < margin;
            case TOP:
                return mCoordinate - rect.top < margin;
            case RIGHT:
                return rect.right - mCoordinate < margin;
            default:
                return rect.bottom - mCoordinate < margin;
        }
    }

    /**
     * Puts this edge on the rect's side; returns how far it moved (positive to the right or down).
     */
    public float snapToRect(Rect rect) {
        float old = mCoordinate;
        mCoordinate = side(rect, this);
        return mCoordinate - old;
    }

    /**
     * Asked of the dragged edge: whether the window it made crosses the image on the given edge's
     * side, so that side must be brought back (and the window kept to the aspect ratio).
     */
    public boolean isNewRectangleOutOfBounds(Edge edge, Rect imageRect, float aspectRatio) {
        float side = side(imageRect, edge);
        return edge == LEFT || edge == TOP ? edge.mCoordinate < side : edge.mCoordinate > side;
    }

    private static float side(Rect rect, Edge edge) {
        switch (edge) {
            case LEFT:
                return rect.left;
            case TOP:
                return rect.top;
            case RIGHT:
                return rect.right;
            default:
                return rect.bottom;
        }
    }

    private static float snap(float coordinate, int side, float snapRadius) {
        return Math.abs(coordinate - side) < snapRadius ? side : coordinate;
    }
}
