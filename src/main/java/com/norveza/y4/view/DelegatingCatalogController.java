/*
 * Implements the catalog operations by forwarding each call to readerPresenter, which comes from
 * the base class. When there is no presenter, getters return null, false or 0 and the other
 * methods do nothing. Several calls map to presenter methods with other names: openCatalog calls
 * showPayDialog, closeCatalog calls hideMenuBar, isCatalogOpen returns isScreenLocked,
 * getChapterList returns the bookmark list, openBook returns isLocalBook and getReaderSettings
 * returns the page factory.
 */
package com.norveza.y4.view;

import android.app.Activity;

import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.y4.reader.ReaderPageController;

import java.util.List;

/**
 * 目录控制器的代理
 */
public class DelegatingCatalogController extends BaseCatalogViewPresenter<ReaderPageController> {

    @Override
    public BookInfo2 getBookInfo() {
        // Returns null when there is no presenter.
        return readerPresenter != null ? readerPresenter.getBookInfo() : null;
    }

    @Override
    public void jumpToChapter(int position) {
        if (readerPresenter != null) {
            // The position is passed on unchanged to jumpSpecifiedCatalog.
            readerPresenter.jumpSpecifiedCatalog(position);
        }
    }

    @Override
    public boolean openBook(BookInfo2 bookInfo) {
        // The result is the presenter's isLocalBook answer for bookInfo, or false when there is no
        // presenter.
        return readerPresenter != null ? readerPresenter.isLocalBook(bookInfo) : false;
    }

    @Override
    public void refreshCatalog() {
        if (readerPresenter != null) {
            readerPresenter.refreshCatalog();
        }
    }

    @Override
    public void notifyCatalogChanged() {
        if (readerPresenter != null) {
            readerPresenter.notifyCatalogChanged();
        }
    }

    @Override
    public List<? extends CatalogInfo> getChapterList() {
        // Returns the presenter's bookmark list.
        return readerPresenter != null ? readerPresenter.getBookmarkList() : null;
    }

    @Override
    public List<CatalogInfo> getCatalogChapters() {
        // Returns the presenter's catalog list, or null when there is no presenter.
        return readerPresenter != null ? readerPresenter.getCatalogList() : null;
    }

    @Override
    public int getCurrentCatalogIndex() {
        // Falls back to index 0 when there is no presenter.
        return readerPresenter != null ? readerPresenter.getCurrentCatalogIndex() : 0;
    }

    @Override
    public boolean hasCatalog() {
        // Answered by the presenter's hasContent check.
        return readerPresenter != null ? readerPresenter.hasContent() : false;
    }

    @Override
    public ReadSettings getReaderSettings() {
        // The page factory is returned as the ReadSettings.
        return readerPresenter != null ? readerPresenter.getPageFactory() : null;
    }
    

    /**
     * Context and host go straight to the base class, which supplies readerPresenter.
     */
    public DelegatingCatalogController(Activity context, ReaderViewHost viewPresenter) {
        super(context, viewPresenter);
    }

    @Override
    public void openCatalog() {
        if (readerPresenter != null) {
            // Opening the catalog is forwarded to showPayDialog.
            readerPresenter.showPayDialog();
        }
    }

    @Override
    public void closeCatalog() {
        if (readerPresenter != null) {
            // Closing the catalog is forwarded to hideMenuBar.
            readerPresenter.hideMenuBar();
        }
    }

    @Override
    public boolean isCatalogOpen() {
        // Open state is read from isScreenLocked.
        return readerPresenter != null ? readerPresenter.isScreenLocked() : false;
    }

}
