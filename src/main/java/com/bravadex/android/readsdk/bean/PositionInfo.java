/*
 * Immutable index and offset pair returned by the facade's getPagePosition and getPositionByText;
 * the one-argument constructor fixes offset at 0.
 */
package com.bravadex.android.readsdk.bean;

public class PositionInfo {
    public final int index;
    public final int offset;

    public PositionInfo(int index) {
        this.index = index;
        this.offset = 0;
    }

    public PositionInfo(int index, int offset) {
        this.index = index;
        this.offset = offset;
    }
}
