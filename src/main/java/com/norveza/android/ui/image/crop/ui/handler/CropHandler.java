/*
 * Base for handlers that move one or two crop edges during a drag, holding a horizontal edge first
 * and a vertical edge second in one shared EdgePair. Subclasses implement the ratio-keeping
 * update, while the free update here moves each non-null edge to the touch point. pickEdges
 * rewrites the pair's order in place, so getEdgePair returns whatever order the last pick left.
 */
package com.norveza.android.ui.image.crop.ui.handler;

import android.graphics.Rect;

import com.norveza.android.ui.image.crop.ui.edge.Edge;
import com.norveza.android.ui.image.crop.ui.edge.EdgePair;
import com.norveza.android.ui.image.crop.util.CropMath;

abstract class CropHandler {

    private Edge firstEdge;
    private Edge secondEdge;
    private EdgePair edgePair;

    CropHandler(Edge firstEdge, Edge secondEdge) {
        this.firstEdge = firstEdge;
        this.secondEdge = secondEdge;
        this.edgePair = new EdgePair(firstEdge, secondEdge);
    }

    /**
     * Free-form drag with no target ratio. Each non-null edge of the pair is moved to the touch
     * point, so single-edge handlers, which pass null for one edge, work too.
     */
    void updateCropWindow(float x, float y, Rect imageRect, float snapRadius) {

        EdgePair activeEdges = getEdgePair();
        Edge primaryEdge = activeEdges.first;
        Edge verticalEdge = activeEdges.second;

        if (primaryEdge != null) {
            primaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, 1f);
        }

        if (verticalEdge != null) {
            verticalEdge.adjustCoordinate(x, y, imageRect, snapRadius, 1f);
        }
    }

    abstract void updateCropWindow(float x, float y, float targetAspectRatio,
                                   Rect imageRect, float snapRadius);

    EdgePair getEdgePair() {
        return edgePair;
    }

    // Decides which of the two edges follows the touch point, based on the
    // aspect ratio the touch would produce.
    EdgePair pickEdges(float x, float y, float targetAspectRatio) {
        if (computeDistance(x, y) > targetAspectRatio) {
            // Reorders the shared pair in place, so later getEdgePair calls see this order.
            edgePair.first = secondEdge;
            edgePair.second = firstEdge;
        } else {
            edgePair.first = firstEdge;
            edgePair.second = secondEdge;
        }
        return edgePair;
    }

    private float computeDistance(float x, float y) {
        float left = secondEdge == Edge.LEFT ? x : Edge.LEFT.getCoordinate();
        float top = firstEdge == Edge.TOP ? y : Edge.TOP.getCoordinate();
        float right = secondEdge == Edge.RIGHT ? x : Edge.RIGHT.getCoordinate();
        float bottom = firstEdge == Edge.BOTTOM ? y : Edge.BOTTOM.getCoordinate();
        return CropMath.calculateAspectRatio(left, top, right, bottom);
    }

}
