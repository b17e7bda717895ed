/*
 * Draws the footer straight onto page bitmaps when the paginate strategy is not custom-drawn, the
 * opposite case to `FooterBitmapLayer`. For each page draw it restores the saved page pixels under
 * the footer area when the page is cached. If the footer should show, it saves the current pixels
 * under that area and paints the footer centred at the bottom. Restoring first keeps a repeated
 * draw from stacking footers or leaving a stale countdown on a cached page.
 */
package com.norveza.reader.extensions.footer.countdown;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.view.ReaderLayer;
import com.bravadex.android.readsdk.page.PageLayerDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;
import com.bravadex.android.readsdk.view.gl.PageBitmapCache;

public class FooterLayer extends ReaderLayer implements PageDrawerListener {

    private final AbstractFooter footer;

    private final PageBitmapCache bitmapCache;

    private int viewWidth;
    private int viewHeight;

    private boolean enabled;

    public FooterLayer(Reader reader, AbstractFooter footer) {
        super(reader);
        this.footer = footer;
        bitmapCache = new PageBitmapCache(reader);

        reader.registerPaginateStrategyObserver(this);
        // Enabled only for non-custom-draw pagination; `setPosition` flips it when the strategy
        // changes.
        enabled = !reader.getPaginateStrategy().isCustomDraw();
    }

    public boolean isEnable() {
        return enabled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public void onSizeChanged(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void onPageStateChanged(PageLayerDrawer.LayerDrawContext context, boolean cached) {
        // Nothing is drawn until the view size is known and this layer is active.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        if (!enabled) {
            return;
        }

        footer.updateParams(getReader().getRenderParams());

        int width = footer.getWidth();
        int height = footer.getHeight();
        if (width == 0 || height == 0) {
            return;
        }

        // The footer is placed horizontally centred and flush with the bottom, with the same
        // placement the touch listener assumes.
        int left = (viewWidth - width) / 2;
        int top = viewHeight - height;

        // Put back the page content that was saved under the footer area
        PageBitmapCache.CachedPage cacheBitmap = bitmapCache.getCachedPage(context.getMarkInfo());
        if (cached && cacheBitmap != null
                && cacheBitmap.getBitmap() != null
                && !cacheBitmap.getBitmap().isRecycled()) {
            Rect rect = cacheBitmap.getRect();
            Rect dst = new Rect(0, 0, rect.width(), rect.height());
            // Draws the whole cached bitmap back into its recorded page rect, undoing any footer
            // drawn there earlier.
            context.getCanvas().drawBitmap(cacheBitmap.getBitmap(), dst, rect, null);
        }

        if (!footer.isVisibleOnPage(context.getMarkInfo())) {
            if (cacheBitmap != null) {
                cacheBitmap.getBitmap().recycle();
            }
            return;
        }

        Rect rect = new Rect(footer.getBounds());
        rect.offset(left, top);

        // Re-caches when the page was not cached, nothing was saved, or the footer's area has
        // moved or resized.
        if (!cached || cacheBitmap == null || !rect.equals(cacheBitmap.getRect())) {
            bitmapCache.cachePage(context.getBitmap(), context.getMarkInfo(), rect);
        }

        Canvas canvas = context.getCanvas();
        canvas.save();
        canvas.translate(left, top);
        footer.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setPosition(PageDrawer pageDrawer) {
        enabled = !pageDrawer.isCustomDraw();
    }
}
