/*
 * Drags a single horizontal edge under a fixed aspect ratio. After the edge moves, the left and
 * right edges are widened or narrowed equally to match the new height. If that pushes a side past
 * the image margin, the side is snapped, its partner is offset and the dragged edge is adjusted
 * again for the ratio.
 */
package com.norveza.android.ui.image.crop.ui.handler;

import android.graphics.Rect;

import com.norveza.android.ui.image.crop.ui.edge.Edge;
import com.norveza.android.ui.image.crop.util.CropMath;

class HorizontalHandler extends CropHandler {

    private Edge edge;

    HorizontalHandler(Edge edge) {
        super(edge, null);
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

        float targetWidth = CropMath.calculateWidth(top, bottom, targetAspectRatio);
        float currentWidth = right - left;
        // The change is split evenly, e.g. a target width of 300 and a current width of 200 add 50
        // on each side.
        float adjustment = (targetWidth - currentWidth) / 2;

        Edge.LEFT.setCoordinate(left - adjustment);
        Edge.RIGHT.setCoordinate(right + adjustment);

        if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius)) {
            // Acts only when the ratio rectangle would leave the image. Right is offset by the
            // negated amount snapToRect returns, then the dragged edge is adjusted for the ratio.
            if (edge.isNewRectangleOutOfBounds(Edge.LEFT, imageRect, targetAspectRatio)) {
                float offset = Edge.LEFT.snapToRect(imageRect);
                Edge.RIGHT.offset(-offset);
                edge.adjustCoordinate(targetAspectRatio);
            }
        }

        if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius)) {
            if (edge.isNewRectangleOutOfBounds(Edge.RIGHT, imageRect, targetAspectRatio)) {
                float offset = Edge.RIGHT.snapToRect(imageRect);
                Edge.LEFT.offset(-offset);
                edge.adjustCoordinate(targetAspectRatio);
            }
        }
    }
}
