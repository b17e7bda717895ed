/*
 * Base for catalog presenters that share an activity, a ReaderViewHost and a reader presenter of
 * type T, plus a CatalogBottomBarStatus created fresh for each instance and replaceable through
 * its setter. The reader presenter stays null until setReaderPresenter runs, so
 * isAllChaptersDownloaded answers false before then. updateBookmarkCatalogSort writes a book's
 * catalog sort direction into the bookmark store from a task handed to MyTask, not on the caller's
 * thread.
 */
package com.norveza.y4.view;

import android.app.Activity;

import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.CatalogBottomBarStatus;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.common.utils.BookContentUtils;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.MyTask;
import com.norveza.y4.reader.ReaderPageController;

public abstract class BaseCatalogViewPresenter<T extends ReaderPageController> implements CatalogController {
    protected Activity mActivity;
    protected ReaderViewHost viewCallback;
    protected T readerPresenter;

    protected CatalogBottomBarStatus catalogBottomBarStatus;

    public BaseCatalogViewPresenter(final Activity activity, final ReaderViewHost callback) {
        mActivity = activity;
        viewCallback = callback;
        catalogBottomBarStatus = new CatalogBottomBarStatus();
    }

    public void setReaderPresenter(T readPresenter) {
        this.readerPresenter = readPresenter;
    }

    public CatalogBottomBarStatus getCatalogBottomBarStatus() {
        return catalogBottomBarStatus;
    }

    public void setCatalogBottomBarStatus(CatalogBottomBarStatus catalogBottomBarStatus) {
        this.catalogBottomBarStatus = catalogBottomBarStatus;
    }

    public void updateBookmarkCatalogSort(final BookInfo2 bookInfo, final boolean notifyChange,
                                            final boolean isCatalogAsc) {
        // The update runs inside a Runnable given to MyTask, so this method returns before the
        // store changes and the caller never sees the updated row count; it only reaches the debug
        // log.
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                int bookType = BookContentUtils.convertBookType(bookInfo.getBookType());
                // Only a positive converted type reaches the store; a book whose type converts to
                // zero or below is left untouched.
                if (bookType > 0) {
                    int num = BookMarkInfoManager.getInstance().updateCatalogSortAsc(bookInfo
                            .getUserID(), bookInfo.getBookCover(), bookInfo.getPublisher(), bookType,
                            isCatalogAsc, notifyChange);
                    AppLog.d("BaseCatalogViewPresenter", "update bookMarkDB isCatalogAsc num = " + num);
                }
            }
        }, true);
    }

    /**
     * Reports whether all chapters of the bound presenter's book are downloaded. Returns false
     * when no presenter is bound.
     */
    public boolean isAllChaptersDownloaded() {
        if (readerPresenter != null) {
            return readerPresenter.isAllChaptersDownloaded();
        }
        return false;
    }
}
