/*
 * Page drawer for transparent pages. Page bitmaps come from the alpha pool, and the canvas is
 * cleared to fully transparent instead of filled, so only foreground content (usually text) ends
 * up in the bitmap. The page background is applied to the hosting view by applyBackground instead.
 * Content queries go to the engine facade with the shared chapter cache. getType returns 2, which
 * makes PageViewProvider skip its view cache.
 */
package com.bravadex.android.readsdk.page.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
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
 * 支持透明前景，透明背景, 一般前景为文字。
 */
public class ClearBackgroundDrawer implements PageDrawer {

    private final ReadEngineFacade mEngineWrapper;
    private Reader mReader;
    private ChapterCache chapterCache;

    public ClearBackgroundDrawer(Reader reader, ChapterCache chapterCache) {
        mReader = reader;
        mEngineWrapper = reader.getEngineWrapper();
        this.chapterCache = chapterCache;
    }

    @Override
    public List<Bitmap> getPageBitmaps() {
        return BitmapManager.getInstance().obtainAlphaBitmaps();
    }

    @Override
    public void cacheBitmap(Bitmap bitmap, int chapterIndex, int pageIndex) {
        // Hands the rendered bitmap to the engine for that chapter and page, together with the
        // chapter cache given at construction.
        mEngineWrapper.updateBitmap(chapterCache, bitmap, chapterIndex, pageIndex);
    }

    @Override
    public List<PageContent.ResourceInfo> getTextLines(int chapterIndex, int pageIndex) {
        List<PageContent.ResourceInfo> imageInfos = mEngineWrapper.getImageInfos(chapterCache, chapterIndex, pageIndex);
        // Never returns null: a null engine result becomes a new empty list.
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
        // Returns a copy of the area, so callers can change the result without touching the input;
        // the mark is not consulted.
        return new Rect(area);
    }

    @Override
    public int getPageHeight() {
        return mReader.getRenderParams().getPageHeight();
    }

    @Override
    public void drawBackground(Canvas canvas) {
        // CLEAR mode sets every pixel, alpha included, to zero, so the colour argument has no
        // effect.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
    }

    /**
     * Draws nothing but the cleared background; the layer context is used only for its canvas.
     */
    @Override
    public void drawPage(PageLayerDrawer.LayerDrawContext context, ReaderParams readerParams) {
        // first draw the bg
        drawBackground(context.getCanvas());
    }

    @Override
    public void applyBackground(View contentView, ReaderParams readerParams) {
        if (contentView == null) {
            return;
        }
        // background color maybe alpha
        if (readerParams.hasAnnotations()) {
            // Each usable bitmap replaces the view background in turn, so the last non-null,
            // non-recycled one remains. Its area is ignored and the colour is not applied. If no
            // bitmap is usable, the background is left as it was.
            final List<PageSnapshot> annotations = readerParams.getAnnotations();
            for (PageSnapshot item : annotations) {
                final Bitmap bitmap = item.getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                // ignore rect
                contentView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } else {
            // Without annotations, the plain background colour (which may carry alpha) is set on
            // the view.
            contentView.setBackgroundColor(readerParams.getBgColor());
        }
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        canvas.drawColor(0x00000000, PorterDuff.Mode.DST_OVER);
    }

    @Override
    public boolean isCustomDraw() {
        // false: per PageDrawer, the drawer itself is responsible for the background outside the
        // content area.
        return false;
    }

    @Override
    public int getType() {
        // clear-background drawer type
        return 2;
    }
}
