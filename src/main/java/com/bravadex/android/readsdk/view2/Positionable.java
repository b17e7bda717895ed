/*
 * Exposes a left and top coordinate, the position a Widget reads and sets.
 */
package com.bravadex.android.readsdk.view2;

public interface Positionable {
    int getLeft();

    int getTop();
}
