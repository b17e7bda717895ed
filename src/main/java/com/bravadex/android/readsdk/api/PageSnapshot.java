/*
 * Pairs a rendered page bitmap with the rectangle it covers; both are plain mutable references and
 * stay null until set.
 */
package com.bravadex.android.readsdk.api;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class PageSnapshot {
    private Bitmap bitmap;
    private Rect area;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setArea(Rect area) {
        this.area = area;
    }

    public Rect getArea() {
        return area;
    }
}
