/*
 * Builds the reader for local files. createPageStyle wraps a new BookLoader in a ReadingController
 * stored in bookDrawer. createDataModel creates a LocalBookLoader and points that controller's
 * callbacks at the presenter. No chapter source or page manager is attached here.
 */
package com.norveza.android.reader.local;

import android.content.Context;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.a.book.BookLoader;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookDataModel;
import com.norveza.android.reader.book.BookReaderFactory;
import com.norveza.android.reader.control.ReadingController;

public class LocalReaderFactory extends BookReaderFactory {
    public LocalReaderFactory(Context context, ReadBookInfo readBookInfo) {
        super(context, readBookInfo);
    }

    @Override
    public ReadController createPageStyle() {
        // bookDrawer is set here and used by createDataModel, so this must be called first.
        bookDrawer = new ReadingController(new BookLoader());
        return bookDrawer;
    }

    @Override
    public BookDataModel createDataModel(Reader readerInstance, ReaderPresenter presenter) {
        LocalBookLoader localBookLoader = new LocalBookLoader(readerInstance);
        // The presenter's exit listener becomes the loader's read view listener.
        localBookLoader.setReadViewListener(presenter.getExitListener());
        bookDrawer.setReaderCallback(presenter);
        return localBookLoader;
    }
}
