/*
 * Contract for a page drawing strategy. It covers which bitmap pool pages render into, how page
 * content is queried by chapter and page index, and how backgrounds and overlays are painted on a
 * canvas or applied to a hosting view. getType identifies the strategy so callers can branch on
 * it.
 */
package com.bravadex.android.readsdk.page.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.bean.TextRegion;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.page.PageLayerDrawer;

import java.util.List;

/**
 * 页面绘制器。
 * 负责域内外元素绘制逻辑。
 */
public interface PageDrawer {

    /**
     * The shown implementations return BitmapManager pools: alpha for ClearBackgroundDrawer and
     * opaque for ColorBitmapDrawer.
     */
    List<Bitmap> getPageBitmaps();

    int getPageHeight();

    void cacheBitmap(Bitmap bitmap, int chapterIndex, int pageIndex);

    /**
     * Both shown implementations return the engine's resource info list and substitute an empty
     * list for null.
     */
    List<PageContent.ResourceInfo> getTextLines(int chapterIndex, int pageIndex);

    List<PageInfo> getPageInfos(int chapterIndex, int pageIndex);

    List<TextRegion> getParagraphs(int chapterIndex, int pageIndex);

    Rect getMarkBounds(MarkInfo markInfo, Rect area);

    void applyBackground(View contentView, ReaderParams reader);

    void drawBackground(Canvas canvas);

    void drawPage(PageLayerDrawer.LayerDrawContext context, ReaderParams params);

    void drawOverlay(Canvas canvas);

    /**
     * 当前绘制器是否实现自定义背景。
     *
     * @return false ：绘制器需要实现域外背景。
     * true： 域外自定义背景，SDK不需要负责绘制背景，PageView本身已经做好。
     */
    boolean isCustomDraw();

    /**
     * Known values are 1 for ColorBitmapDrawer and 2 for ClearBackgroundDrawer. PageViewProvider
     * bypasses its view cache for 2.
     */
    int getType();
}
