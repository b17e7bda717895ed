/*
 * Pairs a text id with a bounding Rect; the facade's getTextRegions returns a list of these, and
 * only the id is readable here.
 */
package com.bravadex.android.readsdk.bean;

import android.graphics.Rect;

public class TextRegion {
    private int textId;
    private Rect bounds;

    public void setTextId(int textId) {
        this.textId = textId;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public int getTextId() {
        return textId;
    }
}
