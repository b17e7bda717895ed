/*
 * Page drawer for opaque pages. Bitmaps come from the opaque pool, and each page is painted with
 * the background colour and then with the annotation bitmaps, each stretched into its area.
 * drawOverlay builds the same background behind content already on the canvas by using DST_OVER.
 * Content queries go to the engine facade with the shared chapter cache. getType returns 1, so
 * PageViewProvider keeps using its view cache.
 */
package com.bravadex.android.readsdk.page.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.bravadex.android.readsdk.api.PageSnapshot;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.bean.TextRegion;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.engine.ReadEngineFacade;
import com.bravadex.android.readsdk.page.BitmapManager;
import com.bravadex.android.readsdk.page.PageLayerDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * 不支持透明背景
 */
public class ColorBitmapDrawer implements PageDrawer {

    private final ChapterCache chapterCache;
    private final ReadEngineFacade mEngineWrapper;
    private final Reader mReader;
    /**
     * Created on the first drawOverlay call and reused after that; only its xfermode changes
     * between calls.
     */
    private Paint mPaint;
    /**
     * DST_OVER places newly drawn pixels behind what the canvas already holds.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

    public ColorBitmapDrawer(Reader reader, ChapterCache chapterCache) {
        this.mReader = reader;
        this.mEngineWrapper = reader.getEngineWrapper();
        this.chapterCache = chapterCache;
    }

    @Override
    public List<Bitmap> getPageBitmaps() {
        return BitmapManager.getInstance().obtainOpaqueBitmaps();
    }

    @Override
    public void cacheBitmap(Bitmap bitmap, int chapterIndex, int pageIndex) {
        mEngineWrapper.updateBitmap(chapterCache, bitmap, chapterIndex, pageIndex);
    }

    @Override
    public List<PageContent.ResourceInfo> getTextLines(int chapterIndex, int pageIndex) {
        List<PageContent.ResourceInfo> imageInfos = mEngineWrapper.getImageInfos(chapterCache, chapterIndex, pageIndex);
        // A null engine result becomes an empty list.
        return imageInfos == null ? new ArrayList<>() : imageInfos;
    }

    @Override
    public List<PageInfo> getPageInfos(int chapterIndex, int pageIndex) {
        return mEngineWrapper.getPageInfoList(chapterCache, chapterIndex, pageIndex);
    }

    @Override
    public List<TextRegion> getParagraphs(int chapterIndex, int pageIndex) {
        return mEngineWrapper.getTextRegions(chapterCache, chapterIndex, pageIndex);
    }

    @Override
    public Rect getMarkBounds(MarkInfo markInfo, Rect area) {
        // Returns a copy of the area; the mark is not consulted.
        return new Rect(area);
    }

    @Override
    public int getPageHeight() {
        return mReader.getRenderParams().getPageHeight();
    }

    @Override
    public void drawPage(PageLayerDrawer.LayerDrawContext context, ReaderParams readerParams) {
        drawColorBackground(context.getCanvas(), readerParams);
    }

    @Override
    public void applyBackground(View contentView, ReaderParams readerParams) {
        if (contentView == null) {
            return;
        }
        // background color maybe alpha
        if (readerParams.hasAnnotations()) {
            final List<PageSnapshot> annotations = readerParams.getAnnotations();
            // Each usable bitmap overwrites the view background, so the last non-null,
            // non-recycled one wins and its area is ignored. If no bitmap is usable, the
            // background stays as it was.
            for (PageSnapshot item : annotations) {
                final Bitmap bitmap = item.getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                // ignore rect
                contentView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } else {
            contentView.setBackgroundColor(readerParams.getBgColor());
        }
    }

    private void drawColorBackground(Canvas canvas, ReaderParams readerParams) {
        // The opaque fill comes first so the bitmaps are drawn on top of it.
        canvas.drawColor(readerParams.getBgColor());

        drawBitmapsWithPaint(canvas, readerParams, null);
    }

    /**
     * Skips entries whose bitmap is null or recycled, or whose area is null or empty. A null
     * source rect scales the whole bitmap into the area: for example, a 100x50 bitmap with area
     * (0,0,200,100) is drawn at double size. A null paint draws with the default source-over mode.
     */
    private void drawBitmapsWithPaint(Canvas canvas, ReaderParams readerParams, Paint paint) {
        if (readerParams.hasAnnotations()) {
            final List<PageSnapshot> annotations = readerParams.getAnnotations();
            for (PageSnapshot item : annotations) {
                final Bitmap bitmap = item.getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                final Rect area = item.getArea();
                if (area == null || area.isEmpty()) {
                    continue;
                }
                canvas.drawBitmap(bitmap, null, new Rect(area), paint);
            }
        }
    }

    @Override
    public void drawBackground(Canvas canvas) {
        // Uses the reader's current render params, while drawPage uses the params passed to it.
        drawColorBackground(canvas, mReader.getRenderParams());
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // Each DST_OVER draw goes beneath the existing pixels, so the bitmaps are placed under the
        // content first and the colour under both. Bottom to top, the result is colour, bitmaps,
        // content: the same stack drawPage gives when content is drawn after it.
        ReaderParams readerParams = mReader.getRenderParams();
        // draw background bitmaps and color behind the existing content
        if (mPaint == null) {
            mPaint = new Paint();
        }
        mPaint.setXfermode(xfermode);
        drawBitmapsWithPaint(canvas, readerParams, mPaint);
        // Reset so the shared paint does not keep DST_OVER between calls.
        mPaint.setXfermode(null);

        // The colour lands behind everything and shows only where existing pixels are not fully
        // opaque.
        canvas.drawColor(readerParams.getBgColor(), PorterDuff.Mode.DST_OVER);
    }

    @Override
    public boolean isCustomDraw() {
        // false: the drawer paints the outer background itself.
        return false;
    }

    @Override
    public int getType() {
        // color-bitmap drawer type
        return 1;
    }
}
