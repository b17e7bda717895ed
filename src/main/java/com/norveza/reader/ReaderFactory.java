/*
 * Maps a ReadBookInfo's type to the helpers the reader needs: an update handler, a presenter, a
 * page drawing extension and a pay handler. The type values come from ReadBookInfoCreator: 1 for
 * EPUB online books, 2 for other online books, 3 for local files. Each method returns null for
 * null input or for a type it has no branch for, so callers must handle null.
 */
package com.norveza.reader;

import android.content.Context;

import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.page.PageDrawHandler;
import com.norveza.reader.buypay.PayActionHandler;
import com.norveza.reader.buypay.novel.NovelReadPayHandler;
import com.norveza.reader.extensions.price.BookPriceExtension;
import com.norveza.reader.extensions.pay2.PayButtonExtension;
import com.norveza.reader.extensions.drawtype.DrawTypeExtension;
import com.norveza.reader.update.BookInfoUpdater;
import com.norveza.reader.update.basic.BasicBookUpdateHandler;
import com.norveza.reader.update.chapter.ChapterBookUpdateHandler;
import com.norveza.y4.pay.ReadPayListener;

public class ReaderFactory {

    /**
     * 根据书籍类型创建 BookInfoUpdater
     *
     * @return BookInfoUpdater
     */
    public static BookInfoUpdater createLayoutHelper(Context context, ReadBookInfo readBookInfo) {
        if (readBookInfo == null) {
            return null;
        }
        // Only types 1 and 2 get an updater; local files (type 3) get null.
        switch (readBookInfo.getType()) {
            case 1:
                return new BasicBookUpdateHandler(context, readBookInfo);
            case 2:
                return new ChapterBookUpdateHandler(context, readBookInfo);
        }
        return null;
    }

    public static NorvezaReaderPresenter createPresenter(Context context, ReaderUiCallback readerUiCallback, ReadBookInfo readBookInfo) {
        if (readBookInfo == null) {
            return null;
        }
        // Types 1 and 2 share ReaderPresenter, a NorvezaReaderPresenter subtype. Local file books
        // (type 3) use the base presenter.
        switch (readBookInfo.getType()) {
            case 1:
            case 2:
                return new ReaderPresenter(context, readerUiCallback);
            case 3:
                return new NorvezaReaderPresenter(context, readerUiCallback);
        }
        return null;
    }

    static PageDrawHandler createPageBuilder(Context context, ReadBookInfo readBookInfo) {
        if (readBookInfo == null) {
            return null;
        }
        // Each of the three types has its own drawer: pay buttons for 2, price for 3 and draw type
        // for 1.
        switch (readBookInfo.getType()) {
            case 2:
                return new PayButtonExtension(context, readBookInfo);
            case 3:
                return new BookPriceExtension(context, readBookInfo);
            case 1:
                return new DrawTypeExtension(context, readBookInfo);
        }
        return null;
    }

    static PayActionHandler createPayPresenter(ReaderUiCallback readerUiCallback, ReaderPresenter readerPresenter, ReadPayListener readPayListener) {
        if (readerPresenter == null) {
            return null;
        }
        // Pay handling needs the presenter's current book info. Only type 2 gets a handler, so
        // EPUB online books and local books return null.
        ReadBookInfo readBookInfo = readerPresenter.getBookInfo();
        if (readBookInfo == null) {
            return null;
        }
        if (readBookInfo.getType() == 2) {
            return new NovelReadPayHandler(readerUiCallback, readerPresenter, readPayListener);
        }
        return null;
    }

}
