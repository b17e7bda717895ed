package com.bravadex.android.readsdk.view.gl;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * 一张纹理：位图以及它在页面上的目标区域
 */
public class TextureTile {
    Bitmap bitmap;
    final RectF dest = new RectF();

    TextureTile(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            dest.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * 目标区域限定在视图范围内
     */
    public void computeDest(RectF rect, int viewWidth, int viewHeight) {
        dest.set(rect);
        if (viewWidth > 0 && viewHeight > 0) {
            dest.intersect(0, 0, viewWidth, viewHeight);
        }
    }

    public void upload(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void accept(TextureHost host) {
        host.draw(this);
    }
}
