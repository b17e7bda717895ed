/*
 * Abstract base for per-format reader factories, holding the Android context and the book being
 * opened. Subclasses supply the page-style controller and the data model; session settings come
 * from ReaderSettings. Nothing in this class assigns bookDrawer, so getBookDrawer returns null
 * unless a subclass sets it.
 */
package com.norveza.android.reader.book;

import android.content.Context;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.a.book.DecoratingLoader;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.control.ReadingController;
import com.norveza.android.reader.settings.ReaderSettings;

public abstract class BookReaderFactory {

    protected Context mContext;
    protected ReadBookInfo mBookInfo;

    public abstract ReadController createPageStyle();

    public abstract BookDataModel createDataModel(Reader reader, ReaderPresenter pageService);

    protected ReadingController bookDrawer;

    public BookReaderFactory(Context app, ReadBookInfo readBookInfo) {
        this.mContext = app;
        this.mBookInfo = readBookInfo;
    }

    public ReaderSettings createReaderSession(Reader reader) {
        // Builds a new ReaderSettings on each call.
        return new ReaderSettings(mContext, reader);
    }

    public DecoratingLoader getBookDrawer() {
        return bookDrawer;
    }

    public ReadBookInfo getBookInfo(){
      return mBookInfo;
    };
}
