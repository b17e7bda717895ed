/*
 * Draws extension layers onto a page holder's bitmap and then asks the page view to redraw.
 * drawLayers picks the path: a full pass where every enabled extension's listener paints onto the
 * bitmap, or only a page view self-draw. drawLayer repaints a single listener's layer on its own.
 * Both paths set up their canvas through applyOrientation, and that rotation depends on the
 * orientation value updateParams copies from ReaderParams. Listeners receive a LayerDrawContext
 * that carries the mark, the bitmap and the prepared canvas.
 */
package com.bravadex.android.readsdk.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;
import com.bravadex.android.readsdk.view.reader.page.ReadPageView;

import java.util.List;

public class PageLayerDrawer implements ParamsUpdatable {

    /**
     * Only the value 2 has an effect: applyOrientation rotates the canvas then. Any other value
     * draws unrotated.
     */
    private int orientation = 1;

    /**
     * A null mark or holder draws nothing. Page type 0, or a ReadPageView holder, gets the full
     * extension pass. Any other page view only redraws itself, and no extension listener is
     * called.
     */
    void drawLayers(MarkInfo markInfo, PageViewHolder holder, List<Extension> extensions) {
        if (markInfo == null || holder == null) {
            return;
        }

        // 批量绘制layer
        AbstractPageView pageView = holder.getPageView();
        if (markInfo.getPageType() == 0
                || pageView instanceof ReadPageView) {

            drawExtensions(markInfo, holder, extensions);
        } else {
            if (pageView != null) {
                pageView.drawPageView();
            }
        }
    }

    private void drawExtensions(MarkInfo markInfo, PageViewHolder holder,
                                List<Extension> extensions) {
        if (holder == null || holder.getBitmap() == null) {
            return;
        }

        AbstractPageView pageView = holder.getPageView();
        Bitmap bitmap = holder.getBitmap();

        try {
            // The Canvas wraps the holder's bitmap, so listener drawing goes straight into that
            // bitmap. save/restore put brackets around the orientation transform.
            Canvas canvas = new Canvas(bitmap);
            canvas.save();

            applyOrientation(canvas, bitmap);

            LayerDrawContext mLayerDrawContext =
                    new LayerDrawContext(markInfo, bitmap, canvas, pageView);

            // Disabled extensions and extensions without a listener are skipped. The false flag
            // marks this as the batch pass, unlike the true flag drawLayer passes.
            for (Extension extension : extensions) {
                if (!extension.isEnable()) {
                    continue;
                }

                ExtensionListener listener = extension.getListener();
                if (listener != null) {
                    listener.onPageStateChanged(mLayerDrawContext, false);
                }
            }

            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after the try block, so the page view redraws and is invalidated even when a
        // listener threw. postInvalidate can be called off the UI thread.
        if (pageView != null) {
            pageView.drawPageView();

            pageView.postInvalidate();
        }
    }

    /**
     * 执行绘制渲染功能
     */
    void drawLayer(MarkInfo markInfo, PageViewHolder holder, ExtensionListener listener) {
        // Unlike drawExtensions, this also skips recycled bitmaps. It has no try/catch, so a
        // listener exception reaches the caller. The page view is not redrawn here.
        if (holder == null || holder.getBitmap() == null || holder.getBitmap().isRecycled()) {
            return;
        }

        Bitmap bitmap = holder.getBitmap();

        Canvas canvas = new Canvas(bitmap);
        canvas.save();

        applyOrientation(canvas, bitmap);

        LayerDrawContext mLayerDrawContext = new LayerDrawContext(markInfo, bitmap, canvas);

        if (listener != null) {
            listener.onPageStateChanged(mLayerDrawContext, true);
        }

        canvas.restore();
    }

    private void applyOrientation(Canvas canvas, Bitmap bitmap) {
        // translate(width, 0) followed by rotate(90) maps a drawing point (x, y) to (width - y,
        // x). The listener's origin therefore lands at the bitmap's top-right corner, and its
        // content turns 90 degrees clockwise.
        if (orientation == 2) {
            // 对page做旋转和平移
            canvas.translate(bitmap.getWidth(), 0);
            canvas.rotate(90);
        }
    }

    @Override
    public void updateParams(ReaderParams params) {
        orientation = params.getTitleMode();
    }

    /**
     * 事件回调内容包装
     */
    public static class LayerDrawContext {

        private MarkInfo markInfo;
        private Bitmap bitmap;
        /**
         * The canvas already carries the orientation transform, so listeners draw in unrotated
         * page coordinates.
         */
        private Canvas canvas;

        private AbstractPageView pageView;

        public LayerDrawContext(MarkInfo markInfo, Bitmap bitmap, Canvas canvas) {
            this.markInfo = markInfo;
            this.bitmap = bitmap;
            this.canvas = canvas;
        }

        public LayerDrawContext(MarkInfo markInfo, Bitmap bitmap, Canvas canvas,
                                AbstractPageView pageView) {
            this.markInfo = markInfo;
            this.bitmap = bitmap;
            this.canvas = canvas;
            this.pageView = pageView;
        }

        public MarkInfo getMarkInfo() {
            return markInfo;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Canvas getCanvas() {
            return canvas;
        }
    }
}
