/*
 * Serves the reader's book data requests by forwarding chapter content, catalog and payment calls
 * to a source handler and a pay handler, both chosen by BookSourceHandlerFactory from the book and
 * chapter source given at construction. Every use of either handler is guarded, so when the
 * factory yields null, lookups return null, checks return false and writes do nothing. A few calls
 * skip the handlers and go straight to singletons: book info and catalog helpers,
 * PayPrivilegeUtils, the toast helper and the account manager. setReaderListeners starts catalog
 * loading on the source handler, and onDestroy passes teardown on to both handlers.
 */
package com.norveza.y4;

import android.content.Context;

import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.listener.ReadViewListener;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.network.data.Result;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.core.bean.ChapterItem;
import com.norveza.core.chapter.BookDataStore;
import com.norveza.core.cache.CachePathBuilder;
import com.norveza.core.chapter.ChapterSource;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.y4.pay.PayPrivilegeUtils;
import com.norveza.y4.source.BookPayHandler;
import com.norveza.y4.source.BookSourceHandler;
import com.norveza.y4.source.BookSourceHandlerFactory;

import java.io.File;
import java.util.List;

public class ReaderServiceImpl implements BookDataStore {

    /**
     * Handles chapter storage, catalog lookups and chapter loading; may be null, which turns every
     * call routed through it into a null, false or no-op result.
     */
    private BookSourceHandler readerHandler;
    /**
     * Handles book purchase requests; checked for null the same way as readerHandler.
     */
    private BookPayHandler mBookSourcePayHandler;

    /**
     * Both handlers are fixed here for the object's lifetime; no method replaces them, so one
     * instance serves exactly one book and chapter source.
     */
    public ReaderServiceImpl(BookInfo2 bookInfo2, ChapterSource chapterSource) {
        readerHandler = BookSourceHandlerFactory.createHandler(bookInfo2, chapterSource);
        mBookSourcePayHandler = BookSourceHandlerFactory.createPayHandler(bookInfo2);
    }

    @Override
    public void saveChapter(String userId, String bookId, String chapterId,
                            String bookPath, ChapterContentBean2 chapterContentBean) {
        if (readerHandler != null) {
            readerHandler.saveChapterContent(userId, bookId, chapterId, bookPath, chapterContentBean);
        }
    }

    @Override
    public void updateChapterInfo(String userId, String bookId, String chapterId,
                                  String bookPath, String chapterInfo) {
        if (readerHandler != null) {
            readerHandler.updateChapterInfo(userId, bookId, chapterId, bookPath, chapterInfo);
        }
    }

    /**
     * The result is whether the handler reports the chapter as downloadable for the given status,
     * not whether a stored status changed; false when there is no handler.
     */
    @Override
    public boolean updateChapterStatus(String userId, String bookId, String chapterId,
                                       int chapterStatus, String bookPath) {
        if (readerHandler != null) {
            return readerHandler.canDownloadChapter(userId, bookId, chapterId, chapterStatus, bookPath);
        }
        return false;
    }

    /**
     * noCache is passed straight through, so any choice between cached and fresh data is left to
     * the handler.
     */
    @Override
    public ChapterItem getChapterSummary(String chapterId, String bookId, String bookPath,
                                         boolean noCache) {
        if (readerHandler != null) {
            return readerHandler.getBookExtra(chapterId, bookId, bookPath, noCache);
        }
        return null;
    }

    /**
     * saveCatalogList and appendCatalogList pass the same arguments to different handler methods,
     * so which one a caller uses decides how the handler treats the list.
     */
    @Override
    public void saveCatalogList(List<ChapterCatalogBean> chapterCatalogBeans, int totalCount) {
        if (readerHandler != null) {
            readerHandler.cacheFollowingChapters(chapterCatalogBeans, totalCount);
        }

    }

    @Override
    public void appendCatalogList(List<ChapterCatalogBean> chapterCatalogBeans, int totalCount) {
        if (readerHandler != null) {
            readerHandler.preloadChapters(chapterCatalogBeans, totalCount);
        }
    }

    /**
     * Uses the application context rather than a caller's, so it does not hold an activity;
     * returns null with no pay handler, which callers must tell apart from a failed Result.
     */
    @Override
    public Result<BuyBookInfo> buyBook(BuyInfo buyInfo) {
        if (mBookSourcePayHandler != null) {
            return mBookSourcePayHandler.requestBuyBookInfo(NorvezaApplication.getContext(), buyInfo);
        }
        return null;
    }

    @Override
    public void deleteChapter(String s, String s1, String s2) {

    }

    @Override
    public void clearBookCache(String userId, String bookId, String bookPath) {
        if (readerHandler != null) {
            readerHandler.deleteCatalog(userId, bookId, bookPath);
        }
    }

    /**
     * Goes to BookInfoProvider directly, so it works even when the factory gave no source handler.
     */
    @Override
    public void resetUpdateTime(String userId, String bookId, String bookPath) {
        BookInfoProvider.getInstance().resetUpdateTime(userId, bookId, bookPath);
    }

    @Override
    public void updateCatalogToPaid(String userId, String bookId, String chapterId) {
        if (readerHandler != null) {
            readerHandler.updateCatalogToPaid(userId, bookId, chapterId);
        }
    }

    @Override
    public ChapterCatalogBean getBookCatalogByChapterIndex(String userId, String bookId,
                                                           String bookPath, int chapterIndex) {
        if (readerHandler != null) {
            return readerHandler.getBookCatalogByChapterIndex(userId, bookId, bookPath, chapterIndex);
        }
        return null;
    }

    @Override
    public ChapterContentBean2 getChapterContent(String userId, String bookId, String bookPath,
                                                 ChapterCatalogBean chapterCatalogBean) {
        if (readerHandler != null) {
            return readerHandler.getChapterContentStatus(userId, bookId, bookPath, chapterCatalogBean);
        }
        return null;
    }

    /**
     * The returned string is whatever the handler's getChapterKey yields for the user, book and
     * chapter.
     */
    @Override
    public String getChapterFilePath(String userId, String bookId, String chapterId) {
        if (readerHandler != null) {
            return readerHandler.getChapterKey(userId, bookId, chapterId);
        }
        return null;
    }

    @Override
    public ChapterCatalogBean getBookCatalogByCid(String userId, String bookId, String bookPath, String cid) {
        if (readerHandler != null) {
            return readerHandler.getBookCatalogByCid(userId, bookId, bookPath, cid);
        }
        return null;
    }

    @Override
    public List<ChapterCatalogBean> getBookCatalogListFromChapterIndex(String userId, String bookId,
                                                                       String bookPath, int startIndex, int count) {
        if (readerHandler != null) {
            return readerHandler.getBookCatalogListFromChapterIndex(userId, bookId, bookPath, startIndex, count);
        }
        return null;
    }

    /**
     * Always a long toast, whatever the message length.
     */
    @Override
    public void showMsg(String message) {
        ToastHelper.showLongToast(message);
    }

    /**
     * Returns PayPrivilegeUtils' readability verdict for the item and batch-buy flag; no catalog
     * data is written on this path.
     */
    @Override
    public boolean saveCatalogItem(ChapterCatalogBean item, boolean isBatchBuy) {
        return PayPrivilegeUtils.isChapterReadable(item, isBatchBuy);
    }

    /**
     * Reports whether PayPrivilegeUtils considers the chapter cached for this cid.
     */
    @Override
    public boolean hasCatalogItem(String cid, ChapterCatalogBean item) {
        return PayPrivilegeUtils.isChapterCached(cid, item);
    }

    /**
     * Returns the handler's downloaded check for the item; nothing is added.
     */
    @Override
    public boolean addCatalogItem(ChapterCatalogBean item) {
        if (readerHandler != null) {
            return readerHandler.isChapterDownloaded(item);
        }
        return false;
    }

    /**
     * Returns the handler's payable check for the item; nothing is removed.
     */
    @Override
    public boolean removeCatalogItem(ChapterCatalogBean item) {
        if (readerHandler != null) {
            return readerHandler.isChapterPayable(item);
        }
        return false;
    }

    @Override
    public boolean hasChapterKeyItem(String cid, String userId, String bookId) {
        if (readerHandler != null) {
            return readerHandler.hasChapterKey(cid, userId, bookId);
        }
        return false;
    }

    /**
     * Passes the chapter to the handler's removeChapterCache with cid, chapterId, userId and
     * bookId in that order.
     */
    @Override
    public void markChapterPaid(String cid, String chapterId, String userId, String bookId) {
        if (readerHandler != null) {
            readerHandler.removeChapterCache(cid, chapterId, userId, bookId);
        }
    }

    /**
     * CoreModel calls this with the chapter id it recovered: the cached chapter file is dropped so
     * the chapter is fetched again.
     */
    @Override
    public void markChapterDirty(String bookId, String userId, String chapterId) {
        // File.delete returns false instead of throwing when the file is absent, so a chapter with
        // no cached file passes through quietly.
        new File(CachePathBuilder.buildSqcPath(userId, bookId, chapterId)).delete();
    }

    /**
     * Each handler is released only if present, so calling this on an instance whose factory
     * returned null is harmless.
     */
    public void onDestroy() {
        if (readerHandler != null) {
            readerHandler.onDestroy();
        }
        if (mBookSourcePayHandler != null) {
            mBookSourcePayHandler.onDestroy();
        }
    }

    @Override
    public Context getContext() {
        return NorvezaApplication.getContext();
    }

    /**
     * bookInfo2 and all three listeners go to the handler, which reports catalog, progress and
     * download state through them; with no handler nothing is started and no listener is ever
     * called.
     */
    public void setReaderListeners(BookInfo2 bookInfo2, final ReadViewListener.CatalogListener catalogListener,
                                   final ReadViewListener.ChapterProgressListener chapterProgressListener,
                                   final ReadViewListener.DownloadStateListener downloadStateListener) {
        if (readerHandler == null) {
            return;
        }
        readerHandler.startCatalogLoad(bookInfo2, catalogListener, chapterProgressListener,
                downloadStateListener);
    }

    //读取内容，并返回赋值
    @Override
    public ChapterContentBean2 loadChapter(final Context context, final String cid,
                                           final int catalogNum, final String bookPath,
                                           final String bookId, final boolean isAutoSubscribe) {
        if (readerHandler != null) {
            return readerHandler.getLocalChapter(context, cid, catalogNum, bookPath, bookId, isAutoSubscribe);
        }
        return null;
    }

    /**
     * Delegates to the handler's network fetch with the same arguments as loadChapter except for
     * the auto-subscribe flag.
     */
    @Override
    public ChapterContentBean2 loadChapterOffline(Context context, String cid, int catalogNum, String bookPath, String bookId) {
        if (readerHandler != null) {
            return readerHandler.getChapterFromNetwork(context, cid, catalogNum, bookPath, bookId);
        }
        return null;
    }

    /**
     * BookInfoProvider takes bookPath, bookId, userId, the reverse of this method's parameter
     * order, so the order here must be kept when editing either side.
     */
    @Override
    public BookInfoBean getBookInfo(String userId, String bookId, String bookPath) {
        return BookInfoProvider.getInstance().getBookInfoBean(bookPath, bookId, userId);
    }

    /**
     * The int from the catalog helper is returned unchanged.
     */
    @Override
    public int updateCatalogPayModeAndUrl(String userId, String bookId, String chapterId,
                                          String bookPath, int payMode, String auth) {
        return BookCatalogDataHelper.getInstance().updateCatalogPayModeAndUrl(userId, bookId, chapterId, bookPath,
                payMode, auth);
    }

    @Override
    public int saveBookInfo(BookInfoBean bookInfo) {
        return BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfo);
    }

    /**
     * The flag is stored as the monthly payment state of the account manager's current user, so it
     * applies to whoever is signed in, not to a particular book.
     */
    @Override
    public void setAutoDownload(Context context, boolean autoDownload) {
        String userId = AccountManagerProvider.getInstance().getUserId();
        PayPrivilegeUtils.updateMonthlyPaymentState(AccountManagerProvider.getInstance().getCurrentUserInfo(), autoDownload);
    }

    /**
     * Unlike loadChapter, this loads by catalog id for an explicit user and returns the older
     * ChapterContentBean type.
     */
    @Override
    public ChapterContentBean loadChapterByCatalog(String userId, String bookId, String bookPath, String catalogId, boolean isAutoSubscribe) {
        if (readerHandler == null) {
            return null;
        }
        return readerHandler.loadChapterContentBean(userId, bookId, bookPath, catalogId, isAutoSubscribe);
    }
}
