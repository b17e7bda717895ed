/*
 * Serves book-info reads and writes through a process-wide singleton that pairs an in-memory
 * BookInfoCache with the BookInfoDao database layer. Single-book reads try the cache first and
 * fall back to the database, and some of them store the database result in the cache; most list
 * reads go straight to the database. Most writes update the cache and then the database and return
 * the database's result, so both stores change together when both calls succeed.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.cache.BookInfoCache;
import com.norveza.common.bookmark.bean.BookmarkUpdateItem;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.BookInfo2;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;

import java.util.List;

/**
 * 书本信息获取，缓存中有就从缓存获取，否则从数据库获取。
 *
 */
public class BookInfoProvider implements IBookInfoData {
    public final static String TAG = CommonUtils.addSqPrefix("BookInfoProvider");

    /**
     * The DAO and cache fields are static but are filled only by the private constructor, so they
     * stay null until getInstance has run once.
     */
    private static BookInfoProvider mInstance;
    private static BookInfoDao mDBInstance = null;
    private static BookInfoCache mCacheInstance = null;

    private BookInfoProvider() {
        mDBInstance = BookInfoDao.getInstance();
        mCacheInstance = BookInfoCache.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BookInfoProvider getInstance() {
        if (mInstance == null) {
            mInstance = new BookInfoProvider();
        }
        return mInstance;
    }

    @Override
    public BookInfo getBookInfo(String userId, String bookId, String type) {
        BookInfo bookInfo = null;
        bookInfo = mCacheInstance.getBookInfo(userId, bookId, type);
        if (bookInfo != null) {
            return bookInfo;
        } else {
            bookInfo = mDBInstance.getBookInfo(userId, bookId, type);
            // The database result is passed to the cache even when it is null; handling that case
            // is left to cacheBookInfo.
            mCacheInstance.cacheBookInfo(bookInfo);
            return bookInfo;
        }
    }

    @Override
    public BookInfoBean getBookInfoBean(String userId, String bookId, String type) {
        BookInfoBean bookInfoBean = null;
        bookInfoBean = mCacheInstance.getBookInfoBean(userId, bookId, type);
        if (bookInfoBean != null) {
            return bookInfoBean;
        } else {
            // Same cache-then-database path as getBookInfo, again caching whatever the database
            // returns.
            bookInfoBean = mDBInstance.getBookInfoBean(userId, bookId, type);
            mCacheInstance.cacheBookInfo(bookInfoBean);
            return bookInfoBean;
        }
    }

    @Override
    public BookInfoBean getNorvezaBookInfo(String userId, String bookId) {
        BookInfoBean bookInfoBean = null;
        bookInfoBean = mCacheInstance.getNorvezaBookInfo(userId, bookId);
        if (bookInfoBean != null) {
            return bookInfoBean;
        } else {
            bookInfoBean = mDBInstance.getNorvezaBookInfo(userId, bookId);
            mCacheInstance.cacheBookInfo(bookInfoBean);
            return bookInfoBean;
        }
    }

    @Override
    public List<BookInfoBean> getNorvezaBookInfoList(String userId) {
        // Not cached in either direction; each call reads the database.
        return mDBInstance.getNorvezaBookInfoList(userId);
    }

    /**
     * Unlike getNorvezaBookInfo, a database hit is not put into the cache, so every cache miss reads
     * the database again.
     */
    @Override
    public BookInfoBean getShenMaBookInfoBean(String userId, String bookId) {
        BookInfoBean bookInfoBean = null;
        bookInfoBean = mCacheInstance.getShenMaBookInfoBean(userId, bookId);
        if (bookInfoBean != null) {
            return bookInfoBean;
        } else {
            bookInfoBean = mDBInstance.getShenMaBookInfoBean(userId, bookId);
            return bookInfoBean;
        }
    }

    @Override
    public List<BookInfoBean> getBrowsingHistorys(String userId) {
        return mDBInstance.getBrowsingHistorys(userId);
    }

    public int updateLastBuyTime(String userId, String bookId, long lastBuyTime) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(userId)) {
            return -1;
        } else {
            // The cache's return value is overwritten, so the caller sees only the database's
            // result; an empty id returns -1 without touching either store.
            int result = mCacheInstance.updateLastBuyTime(userId, bookId, lastBuyTime);
            result = mDBInstance.updateLastBuyTime(userId, bookId, lastBuyTime);
            return result;
        }
    }

    @Override
    public List<BookInfoBean> getBookInfoOfNorvezaBookMark(String userId, List<String> userBookName) {
        // Only a null from the cache falls back to the database; a non-null list, even an empty
        // one, is returned as is, and database results are not cached.
        List<BookInfoBean> beans = mCacheInstance.getBookInfoOfNorvezaBookMark(userId, userBookName);
        if (beans != null) {
            return beans;
        } else {
            beans = mDBInstance.getBookInfoOfNorvezaBookMark(userId, userBookName);
            return beans;
        }
    }

    @Override
    public int saveOrUpdateBookInfo(BookInfoBean bookinfo) {
        // The cache is written first; the returned count comes only from the database.
        mCacheInstance.saveOrUpdateBookInfo(bookinfo);
        int result = mDBInstance.saveOrUpdateBookInfo(bookinfo);
        return result;
    }

    @Override
    public boolean clearEpubKey(String userId, String bookId) {
        mCacheInstance.clearEpubKey(userId, bookId);
        boolean result = mDBInstance.clearEpubKey(userId, bookId);
        return result;
    }

    @Override
    public void delBookInfo(String userId, String bookId, String source) {
        mCacheInstance.delBookInfo(userId, bookId, source);
        mDBInstance.delBookInfo(userId, bookId, source);
    }

    @Override
    public List<BookInfoBean> getAllAutoBuyBook(String userId, boolean getIdOnly) {
        return mDBInstance.getAllAutoBuyBook(userId, getIdOnly);
    }

    @Override
    public List<BookInfo> getAllAutoBuyBookInfo(String userId, boolean getIdOnly) {
        return mDBInstance.getAllAutoBuyBookInfo(userId, getIdOnly);
    }

    @Override
    public void updateNorvezaDelCatalogFlag(String userId, String bid, int flag) {
        mCacheInstance.updateNorvezaDelCatalogFlag(userId, bid, flag);
        mDBInstance.updateNorvezaDelCatalogFlag(userId, bid, flag);
    }

    @Override
    public void updateAutoBuyBookState(String userId, String bookId, String sourceId, int autoState) {
        mCacheInstance.updateAutoBuyBookState(userId, bookId, sourceId, autoState);
        mDBInstance.updateAutoBuyBookState(userId, bookId, sourceId, autoState);
    }

    @Override
    public void updateAutoBuyUIBookState(String userId, String bookId, String sourceId, int autoUiState) {
        mCacheInstance.updateAutoBuyUIBookState(userId, bookId, sourceId, autoUiState);
        mDBInstance.updateAutoBuyUIBookState(userId, bookId, sourceId, autoUiState);
    }

    @Override
    public void updateAutoBuyBookAllState(String userId, String bookId, String sourceId, int autoState, int autoUiState) {
        mCacheInstance.updateAutoBuyBookAllState(userId, bookId, sourceId, autoState, autoUiState);
        mDBInstance.updateAutoBuyBookAllState(userId, bookId, sourceId, autoState, autoUiState);
    }

    /**
     * 更新所有书的Auto和蒙版
     */
    @Override
    public void updateAutoBuyBookListAllState(List<String> bookIds, String userId, int autoState, int autoUiState) {
        mCacheInstance.updateAutoBuyBookListAllState(bookIds, userId, autoState, autoUiState);
        mDBInstance.updateAutoBuyBookListAllState(bookIds, userId, autoState, autoUiState);
    }

    @Override
    public List<BookInfoBean> getNorvezaBookInfoList() {
        return mDBInstance.getNorvezaBookInfoList();
    }

    @Override
    public List<BookInfoBean> getMiguUselessBookInfoList(String userId) {
        return mDBInstance.getMiguUselessBookInfoList(userId);
    }

    /**
     * 同时更新自动订阅和全选按钮的状态
     */
    @Override
    public void updateAutoBuyBookState(String bookId, String sourceId, int state, int stateUI) {
        mCacheInstance.updateAutoBuyBookState(bookId, sourceId, state, stateUI);
        mDBInstance.updateAutoBuyBookState(bookId, sourceId, state, stateUI);
    }

    @Override
    public int updateDownCount(String bookId, String userId, int downCount) {
        // As in updateLastBuyTime, the cache result is discarded and the database's result is
        // returned.
        int result = mCacheInstance.updateDownCount(bookId, userId, downCount);
        result = mDBInstance.updateDownCount(bookId, userId, downCount);
        return result;
    }

    @Override
    public void callBookCatalogNeedUpdate(String userId, List<BookmarkUpdateItem> updateItems) {
        mCacheInstance.callBookCatalogNeedUpdate(userId, updateItems);
        mDBInstance.callBookCatalogNeedUpdate(userId, updateItems);
    }

    @Override
    public void callBookCatalogNeedUpdate(String userId, String bookId) {
        mCacheInstance.callBookCatalogNeedUpdate(userId, bookId);
        mDBInstance.callBookCatalogNeedUpdate(userId, bookId);
    }

    @Override
    public void callCatalogNeedUpdateForDiscount(String userId, List<BookDiscountAndPrivilegeData> discountData, List<BookInfoBean> allList) {
        mCacheInstance.callCatalogNeedUpdateForDiscount(userId, discountData, allList);
        mDBInstance.callCatalogNeedUpdateForDiscount(userId, discountData, allList);
    }

    @Override
    public int updateFreeReadActInfo(String userId, String bookId, boolean success) {
        mCacheInstance.updateFreeReadActInfo(userId, bookId, success);
        // Only the database result is returned; the cache call's outcome is not checked.
        int result = mDBInstance.updateFreeReadActInfo(userId, bookId, success);
        return result;
    }

    @Override
    public void saveBookInfo(BookInfo2 info) {
        mCacheInstance.saveBookInfo(info);
        mDBInstance.saveBookInfo(info);
    }

    public void clearCache() {
        // Empties only the cache; later single-book reads fall back to the database.
        mCacheInstance.clearCache();
    }

    public void setCacheUIAutoBuyState(String ID, String sourceId, String userId, boolean isAdd) {
        // ID is the book id, and sourceId is passed where getBookInfo takes its type argument.
        BookInfo info = mCacheInstance.getBookInfo(userId, ID, sourceId);
        if (info == null) {
            info = mDBInstance.getBookInfo(userId, ID, sourceId);
        }
        if (info == null) {
            return;
        }
        // Only the cached copy gets the new checkbox state (1 when adding, 0 otherwise); the
        // database row is left unchanged, so this state lives only in the cache.
        info.setBuyCheckboxSelectState(isAdd ? 1 : 0);
        mCacheInstance.cacheBookInfo(info);
    }

    @Override
    public void setMonthlyRead(String ID, String sourceId) {
        mCacheInstance.setMonthlyRead(ID, sourceId);
        // The DAO is always told the monthly-read state is true.
        mDBInstance.updateReadInMonthlyState(ID, sourceId, true);
    }

    public void resetUpdateTime(String bookId, String userId, String updateTime) {
        // Unlike the other writes, the database is updated before the cache here.
        mDBInstance.resetUpdateTime(bookId, userId, updateTime);
        mCacheInstance.resetUpdateTime(bookId, userId, updateTime);
    }
}
