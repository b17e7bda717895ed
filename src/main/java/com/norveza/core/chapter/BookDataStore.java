/*
 * Declares the storage and service contract that chapter loading relies on. It covers book info,
 * catalog entries looked up by user, book, source and chapter id or index, saved chapter content
 * and files, buying, and loading chapter content. The interface holds no state.
 * ChapterFetcher.setDataStore passes an implementation on to its CoreModel.
 */
package com.norveza.core.chapter;

import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.controller.network.data.Result;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.core.bean.ChapterItem;

import java.util.List;

public interface BookDataStore {
    int saveBookInfo(BookInfoBean info);
    boolean updateChapterStatus(String uid, String bookId, String getSourceId, int chapterStatus, String s);
    /**
     * Takes a starting chapter index plus a second int and returns a list of catalog entries for
     * one user, book and source.
     */
    List<ChapterCatalogBean> getBookCatalogListFromChapterIndex(String uid, String bid, String source, int index, int other);
    ChapterCatalogBean getBookCatalogByCid(String uid, String bookId, String sourceId, String cid);
    ChapterCatalogBean getBookCatalogByChapterIndex(String uid, String bookId, String sourceId, int startChapterIndex);
    /**
     * Takes the same list and starting-index pair as saveCatalogList below.
     */
    void appendCatalogList(List<ChapterCatalogBean> response, int startChapterIndex);
    void saveCatalogList(List<ChapterCatalogBean> catalogItems, int startChapterIndex);
    BookInfoBean getBookInfo(String uid, String bookId, String sourceId);
    /**
     * The force flag comes from the caller. The summary is returned as a ChapterItem rather than a
     * catalog bean.
     */
    ChapterItem getChapterSummary(String uid, String bookId, String sourceId, boolean force);
    void resetUpdateTime(String uid, String bookId, String sourceId);
    boolean hasCatalogItem(String uid, ChapterCatalogBean firstCatalog);
    void markChapterDirty(String uid, String bookId, String sourceId);
    void markChapterPaid(String uid, String bookId, String sourceId, String cid);
    /**
     * The price travels as a String here, as it does in loadChapterByCatalog.
     */
    void saveChapter(String uid, String bookId, String cid, String price, ChapterContentBean2 bean);
    ChapterContentBean2 getChapterContent(String uid, String bid, String cid, ChapterCatalogBean catalog);
    /**
     * Watch the argument order: the chapter id comes first, then the user and book ids, unlike the
     * neighbouring methods.
     */
    boolean hasChapterKeyItem(String cid, String uid, String bookId);
    String getChapterFilePath(String uid, String bookId, String cid);
    /**
     * Unlike markChapterPaid, this takes no book id, only user, source and chapter id.
     */
    void updateCatalogToPaid(String uid, String sourceId, String cid);
    boolean saveCatalogItem(ChapterCatalogBean catalog, boolean b);
    /**
     * Returns an int. The other update and mark methods here return void or boolean.
     */
    int updateCatalogPayModeAndUrl(String uid, String bookId, String sourceId, String mark, int isCharge, String link_url);
    boolean removeCatalogItem(ChapterCatalogBean cat);
    void clearBookCache(String uid, String bookId, String sourceId);
    void setAutoDownload(Context context, boolean autoBuy);
    void updateChapterInfo(String uid, String bookId, String cid, String serverMd5, String batchID);

    void deleteChapter(String uid, String bookId, String cid);
    boolean addCatalogItem(ChapterCatalogBean bean);
    /**
     * Returns the purchase outcome wrapped in the network Result type, not a bare bean.
     */
    Result<BuyBookInfo> buyBook(BuyInfo buyInfo);

    /**
     * There are three load variants: by file format with a header flag, by a chapter id with a force
     * flag, and offline by file format without the flag.
     */
    ChapterContentBean2 loadChapter(Context ctx, String uid, int fileFormat, String bookId, String cid, boolean header);
    /**
     * The only load variant that returns ChapterContentBean. The other two return
     * ChapterContentBean2 and also take a Context and file format.
     */
    ChapterContentBean loadChapterByCatalog(String uid, String bookId, String cid, String price, boolean force);
    ChapterContentBean2 loadChapterOffline(Context ctx, String uid, int fileFormat, String bookId, String cid);

    /**
     * Ties the store to Android: besides data access, it can show a message and hand out a
     * Context.
     */
    void showMsg(final String msg);
    Context getContext();
}
