/*
 * Reports the text ids of the paragraphs on the current page to a page-change listener each time
 * the reader signals a new page. It also caches each composed page's bitmap through the current
 * page drawer. The drawer arrives through setPosition after the handler registers as a paginate
 * strategy observer, and both dispatch and caching do nothing until it is set. The reader callback
 * registered in the constructor is removed again in onDestroy.
 */
package com.bravadex.android.readsdk.extension.mark2;

import com.bravadex.android.readsdk.api.EmptyReadListener;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderListener;
import com.bravadex.android.readsdk.bean.TextRegion;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.DefaultExtensionListener;
import com.bravadex.android.readsdk.extension.mark.PageChangeListener;
import com.bravadex.android.readsdk.page.PageLayerDrawer.LayerDrawContext;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;

import java.util.List;

class PageMarkHandler extends DefaultExtensionListener implements PageDrawerListener {
    private PageDrawer paginateStrategy;
    private Reader mReader;

    private PageChangeListener markListener;

    public PageMarkHandler(Reader reader) {
        super(reader);
        this.mReader = reader;
        reader.registerPaginateStrategyObserver(this);
        reader.registerCallback(readerCallback);
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * constructor passes it to registerCallback.
     */
    private ReaderListener readerCallback = new EmptyReadListener() {
        @Override
        public void onPageCreated() {
            final Reader reader = getReader();
            if (reader == null) {
                return;
            }
            dispatchPageMarks(reader);
        }
    };

    /**
     * Needs both a listener and a drawer. The paragraphs come from the chapter cache's current
     * mark info, and a null list or null entries are skipped. A page with three regions therefore
     * yields up to three onPageChanged calls, in list order.
     */
    private void dispatchPageMarks(Reader reader) {
        if (markListener != null && paginateStrategy != null) {
            MarkInfo markInfo = reader.getReadController().getChapterCache().getMarkInfo();
            final List<TextRegion> textRegions = paginateStrategy.getParagraphs(markInfo.getChapterIndex(), markInfo.getPageIndex());
            if (textRegions == null) {
                return;
            }
            for (TextRegion textRegion : textRegions) {
                if (textRegion != null) {
                    markListener.onPageChanged(textRegion.getTextId());
                }
            }
        }
    }

    public void setMarkListener(PageChangeListener markListener) {
        this.markListener = markListener;
    }

    /**
     * Only composed pages are cached, and only once a drawer is known. The chapter-local page
     * index is mapped to a content page index before caching.
     */
    @Override
    public void onPageStateChanged(LayerDrawContext layerDrawContext,
                                   boolean isScrolling) {
        final MarkInfo markInfo = layerDrawContext.getMarkInfo();
        if (!markInfo.isComposed() || paginateStrategy == null || mReader == null) {
            return;
        }
        final int globalPageIndex = mReader.getReadController().getChapterCache().getContentPageIndex(layerDrawContext.getMarkInfo().getChapterIndex(), layerDrawContext.getMarkInfo().getPageIndex());
        paginateStrategy.cacheBitmap(layerDrawContext.getBitmap(), markInfo.getChapterIndex(), globalPageIndex);
    }

    @Override
    public void setPosition(PageDrawer paginateStrategy) {
        this.paginateStrategy = paginateStrategy;
    }

    /**
     * Unregisters the page-created callback so the reader stops dispatching to this handler after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReader != null) {
            mReader.unregisterCallback(readerCallback);
        }
    }
}
