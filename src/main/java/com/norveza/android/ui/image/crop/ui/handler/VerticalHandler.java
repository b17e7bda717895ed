/*
 * Drags a single vertical edge under a fixed aspect ratio. After the edge moves, the top and
 * bottom edges are raised or lowered equally to match the new width. If that pushes a side past
 * the image margin, the side is snapped, its partner is offset and the dragged edge is adjusted
 * again for the ratio.
 */
package com.norveza.android.ui.image.crop.ui.handler;

import android.graphics.Rect;

import com.norveza.android.ui.image.crop.ui.edge.Edge;
import com.norveza.android.ui.image.crop.util.CropMath;

class VerticalHandler extends CropHandler {

    private Edge edge;

    VerticalHandler(Edge edge) {
        super(null, edge);
        this.edge = edge;
    }

    @Override
    void updateCropWindow(float x, float y, float targetAspectRatio,
                          Rect imageRect, float snapRadius) {

        edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);

        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        float targetHeight = CropMath.calculateHeight(left, right, targetAspectRatio);
        float currentHeight = bottom - top;
        // The change is split evenly, e.g. a target height of 300 and a current height of 200 add
        // 50 above and below.
        float adjustment = (targetHeight - currentHeight) / 2;

        Edge.TOP.setCoordinate(top - adjustment);
        Edge.BOTTOM.setCoordinate(bottom + adjustment);

        if (Edge.TOP.isOutsideMargin(imageRect, snapRadius)) {
            // Acts only when the ratio rectangle would leave the image. Bottom is offset by the
            // negated amount snapToRect returns, then the dragged edge is adjusted for the ratio.
            if (edge.isNewRectangleOutOfBounds(Edge.TOP, imageRect, targetAspectRatio)) {
                float offset = Edge.TOP.snapToRect(imageRect);
                Edge.BOTTOM.offset(-offset);
                edge.adjustCoordinate(targetAspectRatio);
            }
        }

        if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius)) {
            if (edge.isNewRectangleOutOfBounds(Edge.BOTTOM, imageRect, targetAspectRatio)) {
                float offset = Edge.BOTTOM.snapToRect(imageRect);
                Edge.TOP.offset(-offset);
                edge.adjustCoordinate(targetAspectRatio);
            }
        }
    }
}
