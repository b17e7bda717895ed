/*
 * Delegating layer that paints the current page strategy's background, shifted to this layer's
 * position, and then the wrapped layer's own background on top.
 */
package com.bravadex.android.readsdk.extension.view;

import android.graphics.Canvas;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.view2.Widget;

/**
 * 绘制翻页策略背景的图层
 */
public class BackgroundLayer extends ReaderLayerDelegate {
    private Reader mReader;

    public BackgroundLayer(Widget layer, Reader reader) {
        super(layer);
        mReader = reader;
    }

    @Override
    public void drawBackground(Canvas canvas) {
        ReaderCanvasHelper.drawBackgroundAt(mReader, canvas, this);
        super.drawBackground(canvas);
    }
}
