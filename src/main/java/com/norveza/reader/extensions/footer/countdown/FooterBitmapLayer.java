/*
 * Renders the footer into a bitmap and shows it as a GL texture tile at the bottom centre of the
 * page. This path is active only while the paginate strategy does custom drawing, the opposite of
 * `FooterLayer`. `onDrawItem` records the page size and keeps the tile's destination rect current.
 * `onTouch` redraws the bitmap when the page size is known and the footer is showing, then uploads
 * it to the host. The bitmap holds the page background and annotation snapshots of that area with
 * the footer drawn over them.
 */
package com.norveza.reader.extensions.footer.countdown;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bravadex.android.readsdk.api.PageSnapshot;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.extension.EmptyRenderer;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;
import com.bravadex.android.readsdk.view.gl.TextureHost;
import com.bravadex.android.readsdk.view.gl.TextureTile;

public class FooterBitmapLayer extends EmptyRenderer implements PageDrawerListener {

    private final Reader mReader;

    private final AbstractFooter footer;

    private boolean enabled;

    private Bitmap layerBitmap;
    private TextureTile layerDrawer;
    private int pageWidth;
    private int pageHeight;

    public FooterBitmapLayer(Reader reader, AbstractFooter footer) {
        super(reader.getReadView());
        this.mReader = reader;
        this.footer = footer;

        reader.registerPaginateStrategyObserver(this);
        // Enabled only for custom-draw pagination; `setPosition` keeps this in step when the
        // strategy changes.
        enabled = reader.getPaginateStrategy().isCustomDraw();
    }

    public boolean isEnable() {
        return enabled;
    }

    @Override
    public void onDrawItem(TextureHost host, int w, int h) {
        pageWidth = w;
        pageHeight = h;

        if (layerDrawer != null && layerBitmap != null && !layerBitmap.isRecycled()) {
            updateLayerRect();
        }
    }

    @Override
    public boolean onTouch(TextureHost host) {
        if (pageWidth != 0 && pageHeight != 0) {
            if (enabled && footer.isShow()) {
                renderToBitmap(host);
            }
        }
        // Always returns false, so rendering here never consumes the event.
        return false;
    }

    private void renderToBitmap(TextureHost host) {
        footer.updateParams(mReader.getRenderParams());

        int width = footer.getWidth();
        int height = footer.getHeight();
        if (width == 0 || height == 0) {
            return;
        }

        // A bitmap at least as large as the footer is reused; a smaller one is recycled and
        // replaced, which also forces a new texture.
        if (layerBitmap != null
                && (layerBitmap.getWidth() < width
                || layerBitmap.getHeight() < height)) {
            layerBitmap.recycle();
            layerBitmap = null;
        }
        if (layerBitmap == null) {
            // A new bitmap drops the old texture so the next step builds one bound to the new
            // pixels.
            layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            layerDrawer = null;
        }

        if (layerDrawer == null) {
            layerDrawer = host.createTexture(layerBitmap);
            updateLayerRect();
        }

        // Paint the page background of the footer area first, then the footer on top
        Canvas canvas = new Canvas(layerBitmap);
        canvas.save();
        // Shifts page coordinates so the footer's page area lands at the bitmap origin. With a
        // 1080x1920 page and a 200x40 footer this is translate(-440, -1880). Page point (440,
        // 1880) then maps to (0, 0), and background and annotations line up with the page.
        canvas.translate(-(pageWidth - width) / 2f, -(pageHeight - height));
        drawBackground(canvas, mReader.getRenderParams());
        canvas.restore();

        footer.draw(canvas);

        layerDrawer.upload(layerBitmap);
        layerDrawer.accept(host);
    }

    private void updateLayerRect() {
        int width = footer.getWidth();
        int height = footer.getHeight();
        if (width == 0 || height == 0) {
            return;
        }

        float left = (pageWidth - width) / 2f;
        // The right edge uses the bitmap width, which can exceed the footer width when a larger
        // bitmap is being reused.
        RectF rect = new RectF(left, pageHeight - height, left + layerBitmap.getWidth(), pageHeight);
        layerDrawer.computeDest(rect, pageWidth, pageHeight);
    }

    @Override
    public void setPosition(PageDrawer pageDrawer) {
        enabled = pageDrawer.isCustomDraw();
        // Clears the footer's own background because the page background is painted into the
        // bitmap instead.
        footer.setBackground(null);
    }

    private void drawBackground(Canvas canvas, ReaderParams readerParams) {
        canvas.drawColor(readerParams.getBgColor());
        drawMarks(canvas, readerParams);
    }

    /**
     * Only snapshots with a live bitmap and a non-empty area are drawn, each scaled into its page
     * area.
     */
    private void drawMarks(Canvas canvas, ReaderParams readerParams) {
        if (readerParams.hasAnnotations()) {
            for (PageSnapshot snapshot : readerParams.getAnnotations()) {
                Bitmap bitmap = snapshot.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    Rect dstRect = snapshot.getArea();
                    if (dstRect != null && !dstRect.isEmpty()) {
                        canvas.drawBitmap(bitmap, null, new Rect(dstRect), null);
                    }
                }
            }
        }
    }
}
