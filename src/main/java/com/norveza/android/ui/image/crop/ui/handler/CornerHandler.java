/*
 * Moves a crop-window corner while an aspect ratio is held. The edge chosen by pickEdges follows
 * the touch, and the other edge is adjusted for the ratio. If that pushes the second edge past the
 * margin, it is snapped to the rectangle.
 */
package com.norveza.android.ui.image.crop.ui.handler;

import android.graphics.Rect;

import com.norveza.android.ui.image.crop.ui.edge.Edge;
import com.norveza.android.ui.image.crop.ui.edge.EdgePair;

class CornerHandler extends CropHandler {

    CornerHandler(Edge horizontalEdge, Edge verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    @Override
    void updateCropWindow(float x, float y, float targetAspectRatio,
                          Rect cropRect, float snapRadius) {
        EdgePair activeEdges = pickEdges(x, y, targetAspectRatio);
        Edge primaryEdge = activeEdges.first;
        Edge secondEdge = activeEdges.second;
        primaryEdge.adjustCoordinate(x, y, cropRect, snapRadius, targetAspectRatio);
        secondEdge.adjustCoordinate(targetAspectRatio);
        // After the snap, the first edge is adjusted again for the ratio, since the second edge
        // has moved.
        if (secondEdge.isOutsideMargin(cropRect, snapRadius)) {
            secondEdge.snapToRect(cropRect);
            primaryEdge.adjustCoordinate(targetAspectRatio);
        }
    }
}
