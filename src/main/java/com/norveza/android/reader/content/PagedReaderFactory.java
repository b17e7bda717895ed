/*
 * Builds the paged reading pipeline for online books. createPageStyle makes a ChapterPageManager
 * and wraps it in a ReadingController. createDataModel then wires a NovelBookDataModel, a
 * ReaderContentProvider and the presenter into those same two objects. The methods share the
 * chapterCache and bookDrawer fields between calls.
 */
package com.norveza.android.reader.content;

import android.content.Context;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.a.book.OffsetChapterReader;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookDataModel;
import com.norveza.android.reader.book.BookReaderFactory;
import com.norveza.android.reader.control.ChapterPageManager;
import com.norveza.android.reader.control.ReadingController;

public class PagedReaderFactory extends BookReaderFactory {
    private ChapterPageManager chapterCache;
    private OffsetChapterReader renderCache;

    public PagedReaderFactory(Context context, ReadBookInfo readBookInfo) {
        super(context, readBookInfo);
    }

    @Override
    public ReadController createPageStyle() {
        // chapterCache and bookDrawer are set here and dereferenced in createDataModel, so
        // this must run first.
        ChapterPageManager chapterPageManager = chapterCache = new ChapterPageManager();
        bookDrawer = new ReadingController(chapterPageManager);
        return bookDrawer;
    }

    @Override
    public BookDataModel createDataModel(Reader readerInstance, ReaderPresenter presenter) {
        NovelBookDataModel novelBookDataModel = new NovelBookDataModel(readerInstance);
        novelBookDataModel.setReadViewListener(presenter.getExitListener());
        // The data model and the provider's page manager are the same ChapterPageManager instance
        // that the controller was built around.
        novelBookDataModel.setChapterPageManager(chapterCache);
        novelBookDataModel.setOffsetChapterReader(renderCache);
        // The provider becomes the page manager's chapter source, so requests for chapter content
        // are routed back through the presenter.
        ReaderContentProvider readerContentProvider = new ReaderContentProvider(presenter);
        // Both the page manager and the controller report reading events to the presenter.
        chapterCache.setReaderCallback(presenter);
        bookDrawer.setReaderCallback(presenter);
        chapterCache.setChapterSource(readerContentProvider);
        return novelBookDataModel;
    }
}
