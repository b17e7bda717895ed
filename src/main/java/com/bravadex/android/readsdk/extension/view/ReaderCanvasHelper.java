/*
 * Lets a layer paint the page strategy's background or overlay in its own coordinates by
 * translating the canvas by the layer's absolute origin for the length of one call.
 */
package com.bravadex.android.readsdk.extension.view;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.view2.Widget;

/**
 * 阅读器中辅助绘制翻页策略的背景及前景
 */
public class ReaderCanvasHelper {
    public static void drawStrategyBackground(Reader mReader, Canvas canvas) {
        mReader.getPaginateStrategy().drawBackground(canvas);
    }

    public static void drawStrategyForeground(Reader mReader, Canvas canvas) {
        mReader.getPaginateStrategy().drawOverlay(canvas);
    }

    public static void drawBackgroundAt(Reader reader, Canvas canvas, Widget layer) {
        // save and restore keep the translation from leaking into later drawing on the same
        // canvas.
        canvas.save();
        translateToBounds(canvas, layer);
        drawStrategyBackground(reader, canvas);
        canvas.restore();
    }

    public static void drawForegroundAt(Reader reader, Canvas canvas, Widget layer) {
        canvas.save();
        translateToBounds(canvas, layer);
        drawStrategyForeground(reader, canvas);
        canvas.restore();
    }

    private static void translateToBounds(Canvas canvas, Widget layer) {
        Rect bounds = layer.getAbsoluteBounds();
        if (bounds != null && !bounds.isEmpty()) {
            // Example: bounds with left 0 and top 120 shift the canvas by (0, -120), so strategy
            // content at y 120 lands at the layer's y 0.
            canvas.translate(-bounds.left, -bounds.top);
        }
    }
}
