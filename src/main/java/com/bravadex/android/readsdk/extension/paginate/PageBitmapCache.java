/*
 * Keeps an off-screen bitmap of the annotation snapshots from the render params and draws it as a
 * texture on the read view. It only does so while the reader's paginate strategy is custom-draw
 * and the params have annotations. Param and strategy changes arrive through updateParams and
 * setPosition, which size the bitmap and repaint it. onDrawItem supplies the view size that the
 * bitmap height depends on, and onTouch draws the cached texture, uploading pixels again only
 * after a repaint.
 */
package com.bravadex.android.readsdk.extension.paginate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bravadex.android.readsdk.api.PageSnapshot;
import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.extension.EmptyRenderer;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.gl.TextureHost;
import com.bravadex.android.readsdk.view.gl.TextureTile;

public class PageBitmapCache extends EmptyRenderer implements ParamsUpdatable, PageDrawerListener {

    private Reader mReader;
    private Context mContext;
    private Bitmap cacheBitmap;
    private boolean canDraw;
    /**
     * Starts true so the first drawCache uploads the bitmap; redrawCache sets it after each
     * repaint and drawCache clears it.
     */
    private boolean needsRedraw = true;
    private boolean isVisible;
    private TextureTile cachedPage;
    /**
     * Both stay 0 until onDrawItem reports the view size, and onTouch draws nothing while either
     * is 0.
     */
    private int viewWidth;
    private int viewHeight;

    public PageBitmapCache(Reader reader) {
        super(reader.getReadView());
        mReader = reader;
        mContext = reader.getContext();
        mReader.registerParamObserver(this);
        mReader.registerPaginateStrategyObserver(this);
        setPosition(mReader.getPaginateStrategy());
        updateParams(mReader.getRenderParams());
    }

    @Override
    public void setPosition(PageDrawer drawer) {
        ReaderParams params = mReader.getRenderParams();
        // When true, updateParams recomputes canDraw from the reader's current strategy rather
        // than from the drawer passed in.
        canDraw = drawer.isCustomDraw() && params.hasAnnotations();
        if(canDraw){
            updateParams(params);
        }
    }

    @Override
    public boolean onTouch(TextureHost view) {
        if (viewWidth != 0 && viewHeight != 0 && canDraw && isVisible) {
            drawCache(view);
        }
        return false;
    }

    @Override
    public void onDrawItem(TextureHost view, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // The cache height follows the view height, so each size report resizes and repaints the
        // bitmap.
        updateParams(mReader.getRenderParams());
    }

    @Override
    public void updateParams(ReaderParams params) {
        canDraw = mReader.getPaginateStrategy().isCustomDraw() && params.hasAnnotations();
        if (canDraw) {
            // updateCache must run first because it may replace the bitmap that redrawCache paints
            // into.
            updateCache(params);
            redrawCache(params);
        }
    }

    public void onDestroy() {
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
    }

    private int getHeaderHeight(ReaderParams params) {
        return DeviceUtils.dip2px(mContext, params.getHorizontalPadding()) + DeviceUtils.dip2px(mContext, params.getContentPaddingLeft());
    }

    private int getFooterHeight(ReaderParams params) {
        return DeviceUtils.dip2px(mContext, params.getContentPaddingRight());
    }

    /**
     * For example, a view height of 1000 with a header of 60 and a footer of 40 gives 900. Before
     * onDrawItem the view height is 0, so the result is not positive and updateCache hides the
     * cache.
     */
    private int getContentHeight(ReaderParams params) {
        return viewHeight - getHeaderHeight(params) - getFooterHeight(params);
    }

    private void drawCache(TextureHost view) {
        if (cacheBitmap == null) {
            return;
        }
        if (cachedPage == null) {
            // One texture per bitmap: updateCache clears cachedPage whenever it allocates a new
            // bitmap, so the next draw builds a fresh one.
            cachedPage = view.createTexture(cacheBitmap);
            ReaderParams params = mReader.getEngineWrapper().getRenderParams();
            int offset = getHeaderHeight(params);
            // 缓存图放在页眉区域下方
            RectF rectF = new RectF(0, offset, cacheBitmap.getWidth(), offset + cacheBitmap.getHeight());
            cachedPage.computeDest(rectF, viewWidth, viewHeight);
        }
        if (cachedPage != null) {
            // Upload only after redrawCache has repainted; otherwise the texture already holds the
            // current pixels.
            if (needsRedraw) {
                cachedPage.upload(cacheBitmap);
            }
            cachedPage.accept(view);
        }
        needsRedraw = false;
    }

    private void updateCache(ReaderParams params) {
        int width = SdkUtils.getScreenShortSide(mReader.getContext());
        int height = getContentHeight(params);
        if (width <= 0 || height <= 0) {
            isVisible = false;
            return;
        }
        isVisible = true;
        // A bitmap of another size is recycled and rebuilt, while one of the same size is kept and
        // only repainted.
        if (cacheBitmap != null && (cacheBitmap.getWidth() != width || cacheBitmap.getHeight() != height)) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        if (canDraw && cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            cachedPage = null;
        }
    }

    private void redrawCache(ReaderParams params) {
        if (cacheBitmap == null || cacheBitmap.isRecycled()) {
            return;
        }
        final Canvas canvas = new Canvas(cacheBitmap);
        canvas.drawColor(params.getBgColor());
        if (params.hasAnnotations()) {
            int offsetY = getHeaderHeight(params);
            for (PageSnapshot snapshot : params.getAnnotations()) {
                Bitmap bitmap = snapshot.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    Rect rect = snapshot.getArea();
                    if (rect != null && !rect.isEmpty()) {
                        Rect dstRect = new Rect(rect);
                        // The shift undoes the header offset that drawCache applies: an area with
                        // top 160 and a header of 60 is painted at 100 in the bitmap and shows at
                        // 160 on the view.
                        dstRect.offset(0, -offsetY);
                        canvas.drawBitmap(bitmap, null, dstRect, null);
                    }
                }
            }
        }
        needsRedraw = true;
    }
}
