package com.norveza.android.ui.image.crop.ui.edge;

/**
 * Two edges that a handle moves: first follows the touch, second is derived from it.
 */
public class EdgePair {

    public Edge first;
    public Edge second;

    public EdgePair(Edge first, Edge second) {
        this.first = first;
        this.second = second;
    }
}
