package com.bravadex.android.readsdk.view.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 页面图层的绘制目标：图层把位图作为纹理交给它绘制
 */
public class TextureHost {
    private final Canvas canvas;

    public TextureHost(Canvas canvas) {
        this.canvas = canvas;
    }

    public TextureTile createTexture(Bitmap bitmap) {
        return new TextureTile(bitmap);
    }

    void draw(TextureTile tile) {
        if (canvas != null && tile.bitmap != null && !tile.bitmap.isRecycled()) {
            canvas.drawBitmap(tile.bitmap, null, tile.dest, null);
        }
    }
}
