/*
 * Base for layers drawn over the page, refreshing their data from a MarkInfo through updateData
 * whenever the page state, position or controller changes. An invalidateView call on the layer's
 * host with a block records that block's bounds and asks the reader to redraw only this layer. The
 * next clipped draw is then limited to those bounds for one pass.
 */
package com.bravadex.android.readsdk.extension.view;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.page.PageLayerDrawer.LayerDrawContext;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.ViewHost;

/**
 * 阅读器界面的图层基类。
 */
public abstract class ReaderLayer extends StatusItem implements ExtensionListener {
    private final ViewHost layoutListener = new ViewHost() {
        @Override
        public void invalidateView(ColorBlock colorBlock) {
            // Remembered for the next drawClipped, which clears it after one draw.
            clipBounds = new Rect(colorBlock.getAbsoluteBounds());
            updateLayer();
        }

        @Override
        public int[] getDrawableState() {
            return ReaderLayer.this.getState();
        }

        @Override
        public void postDelayed(Runnable runnable, long l) {
            // Delayed work is posted to the UI thread rather than to a view's handler.
            CommonUtils.runOnUiThread(runnable, l);
        }

        @Override
        public void removeCallbacks(Runnable runnable) {
            CommonUtils.removeRunnable(runnable);
        }

        @Override
        public void requestLayout() {
        }

        @Override
        public void invalidate() {
        }
    };
    private Reader reader;
    private Rect clipBounds;

    public ReaderLayer(Reader reader) {
        super(reader.getContext());
        this.reader = reader;
        setStyle(layoutListener);
    }

    public Reader getReader() {
        return reader;
    }

    protected int dp2px(float dp) {
        return DeviceUtils.dip2px(getContext(), dp);
    }

    @Override
    public void onPageStateChanged(LayerDrawContext context, boolean clipLayer) {
        // Data is refreshed before drawing so the canvas reflects the page given in the context.
        updateData(context.getMarkInfo());
        drawClipped(context, clipLayer);
    }

    @Override
    public void onPositionChanged(MarkInfo bounds) {
        updateData(bounds);
    }

    protected void updateData(MarkInfo bounds) {

    }

    @Override
    public void setController(MarkInfo controller) {
        // Reloads only for a non-null controller that differs by reference, and before super
        // stores it, so getController still returns the old one inside updateData.
        if (controller != null && controller != getController()) {
            updateData(controller);
        }
        super.setController(controller);
    }

    private void drawClipped(LayerDrawContext context, boolean clipLayer) {
        Canvas canvas = context.getCanvas();
        if (clipLayer && this.clipBounds != null) {
            canvas.save();
            canvas.clipRect(clipBounds);
            draw(canvas);
            canvas.restore();
        } else {
            draw(canvas);
        }
        // Cleared so a later full-page draw is not clipped to a stale block.
        clipBounds = null;
    }

    public void updateLayer() {
        // A layer with zero width or height is skipped; the reader overload that takes the
        // controller is used only when one is set.
        if (getWidth() > 0 && getHeight() > 0) {
            MarkInfo controller = getController();
            if (controller == null) {
                reader.updateSingleLayer(this);
            } else {
                reader.updateSingleLayer(this, controller);
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
