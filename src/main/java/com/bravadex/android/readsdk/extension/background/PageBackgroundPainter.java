/*
 * Paints a chapter's background colour onto each page layer when the page state changes. For
 * chapters whose flagBit16 is set, it also hands the layer's bitmap to the engine wrapper for
 * caching, keyed by chapter and content page index. create wraps a new painter in a
 * SimpleExtension so the reader can drive it as an extension listener.
 */
package com.bravadex.android.readsdk.extension.background;

import android.graphics.Canvas;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.extension.DefaultExtensionListener;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.SimpleExtension;
import com.bravadex.android.readsdk.page.PageLayerDrawer.LayerDrawContext;

/**
 * 此扩展点负责绘制正文文字的背景色，图片背景等。
 */
public class PageBackgroundPainter extends DefaultExtensionListener {

    public static Extension create(Reader reader) {
        return SimpleExtension.create(reader, new PageBackgroundPainter(reader));
    }

    private Reader mReader;

    public PageBackgroundPainter(Reader reader) {
        super(reader);
        this.mReader = reader;
    }

    /**
     * A missing chapter info leaves the colour at 0 and the flag false, so nothing is drawn or
     * cached. A colour value of 0 is treated as no colour, so a fully transparent black is never
     * painted.
     */
    @Override
    public void onPageStateChanged(LayerDrawContext layerDrawContext,
                                   boolean onDraging) {
        final Canvas canvas = layerDrawContext.getCanvas();
        final int chapterIndex = layerDrawContext.getMarkInfo().getChapterIndex();
        final ChapterInfo chapterInfo = mReader.getReadController().getChapterInfo(chapterIndex);
        int bgColor = 0;
        boolean flagBit16 = false;
        if (chapterInfo != null) {
            bgColor = chapterInfo.getInnerBgColor();
            flagBit16 = chapterInfo.isFlagBit16();
        }
        if (bgColor != 0 || flagBit16) {
            if (bgColor != 0) {
                canvas.drawColor(bgColor);
            }
            if (flagBit16) {
                // The chapter-local page index is converted through the chapter cache, because the
                // bitmap cache is keyed by content page index rather than by local index.
                int pageIndex = layerDrawContext.getMarkInfo().getPageIndex();
                final int globalPageIndex = mReader.getReadController().getChapterCache().
                        getContentPageIndex(layerDrawContext.getMarkInfo().getChapterIndex(), pageIndex);
                mReader.getEngineWrapper().cachePageBitmap(mReader.getReadController().getChapterCache(),
                        layerDrawContext.getBitmap(), chapterIndex, globalPageIndex);
            }
        }
    }
}
