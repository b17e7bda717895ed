/*
 * Creates the reader parts for this book format and wires them together. createPageStyle builds
 * the download controller and the ReadingController around it. createDataModel then attaches an
 * EpubChapterProvider to that controller, sets the presenter as the drawer's callback, and hands
 * the presenter's exit listener to a new EpubBookLoader. Settings come from FontSettings.
 */
package com.norveza.android.reader.book.epub;

import android.content.Context;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.download.DownloadReadController;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookDataModel;
import com.norveza.android.reader.book.BookReaderFactory;
import com.norveza.android.reader.control.ReadingController;
import com.norveza.android.reader.settings.ReaderSettings;

public class EpubReaderFactory extends BookReaderFactory {

    /**
     * Set in createPageStyle and read in createDataModel.
     */
    private DownloadReadController chapterRequestManager;

    public EpubReaderFactory(Context context, ReadBookInfo readBookInfo) {
        super(context, readBookInfo);
    }

    @Override
    public ReadController createPageStyle() {
        // This must run before createDataModel, which uses the controller and bookDrawer set
        // here.
        DownloadReadController controller = chapterRequestManager = new DownloadReadController();
        bookDrawer = new ReadingController(controller);
        return bookDrawer;
    }

    @Override
    public BookDataModel createDataModel(Reader reader, ReaderPresenter host) {
        BookDataModel epubBookOpener = new EpubBookLoader(reader);
        chapterRequestManager.setListener(new EpubChapterProvider(host));

        bookDrawer.setReaderCallback(host);

        // Setting the listener also makes the loader register its catalog-refresh notifier on it.
        epubBookOpener.setReadViewListener(host.getExitListener());

        return epubBookOpener;
    }

    @Override
    public ReaderSettings createReaderSession(Reader reader) {
        return new FontSettings(mContext, reader);
    }
}
