/*
 * Wraps a BookDataStore and forwards book, catalog and chapter calls to it, so setDataSource must
 * run before use. fillChapterContext loads the book info and a short catalog window around a
 * chapter. It then rejects closed books and copies the previous, current and next entries into a
 * ChapterInfoBean. prepareChapterContext loads a similar window into nextCatalogList but does not
 * fill the bean. Each window and its flag stay in public fields until syncCatalogList or
 * syncNextCatalogList hands them to the store, so each sync call must follow its matching load.
 */
package com.norveza.core.interceptor;

import android.content.Context;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.chapter.BookDataStore;
import com.norveza.support.global.AppLog;

import java.util.List;

public class CoreInterceptor {

    private static final String TAG = CommonUtils.addSqPrefix("CoreInterceptor");
    protected BookDataStore dataSource;
    /**
     * Set by fillChapterContext: 1 when the window starts one chapter before the requested one, 0
     * when cid is 1 or less. It is later passed to saveCatalogList.
     */
    public int prevFlag;
    /**
     * Set by prepareChapterContext with the same 1 or 0 rule as prevFlag. It is passed to
     * appendCatalogList.
     */
    public int nextFlag;

    private BookInfoBean bookInfo = null;
    /**
     * Window from the last fillChapterContext call. It is kept so that syncCatalogList can persist
     * it later.
     */
    public List<ChapterCatalogBean> catalogList = null;
    public List<ChapterCatalogBean> nextCatalogList = null;

    /**
     * Describe: 加载内容
     */
    public ChapterContentBean2 loadChapter(String bookId, final int cid, String bookFrom, String payMode, boolean read) {
        // dataSource is dereferenced directly here, so a store must already be set. The store's
        // own context is passed back to it.
        return dataSource.loadChapter(dataSource.getContext(), bookId, cid, bookFrom, payMode, read);
    }

    public ChapterContentBean2 requestChapter(String bookId, int cid, String bookFrom, String payMode) {

        // Takes the same arguments as loadChapter, minus the read flag, but goes to the store's
        // offline loader.
        return dataSource.loadChapterOffline(dataSource.getContext(), bookId, cid, bookFrom, payMode);
    }

    public BookDataStore getDataSource() {
        return dataSource;
    }

    public void setDataSource(BookDataStore dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Describe: 获取章节目录
     */
    public ChapterCatalogBean getBookCatalogByCid(String bookId, String bookFrom, String payMode, String cid) {
        return dataSource.getBookCatalogByCid(bookId, bookFrom, payMode, cid);
    }

    /**
     * 获取 书籍目录
     */
    public List<ChapterCatalogBean> getBookCatalogListFromChapterIndex(String bookId, String bookFrom, String payMode, int chapterIndex, int count) {
        return dataSource.getBookCatalogListFromChapterIndex(bookId, bookFrom, payMode, chapterIndex, count);
    }

    /**
     * 拉取书籍信息
     */
    public BookInfoBean loadBookInfo(String bookId, String bookFrom, String payMode) {
        // Keeps the result in the bookInfo field as well as returning it, including a null result
        // from the store.
        bookInfo = dataSource.getBookInfo(bookId, bookFrom, payMode);
        return bookInfo;
    }

    public int updateCatalogPayModeAndUrl(String bookId, String bookFrom, String payMode, String chapterId, int pos, String chapterMode) {
        // Returns 0 when no store is set; otherwise the store's result is passed through
        // unchanged.
        if (dataSource != null) {
            return dataSource.updateCatalogPayModeAndUrl(bookId, bookFrom, payMode, chapterId, pos, chapterMode);
        }
        return 0;
    }

    public int updateBookInfo(BookInfoBean bookInfo) {
        if (dataSource != null) {
            return dataSource.saveBookInfo(bookInfo);
        }
        return 0;
    }

    public void refreshCatalog(Context context, boolean refreshOriginal) {
        if (dataSource != null) {
            // refreshOriginal is forwarded as the store's auto-download setting. Without a store,
            // nothing happens.
            dataSource.setAutoDownload(context, refreshOriginal);
        }
    }


    /**
     * The window starts one before cid. For cid 5 it asks for seven entries from index 4 and reads
     * only the first three (target). Ideally index 0 is chapter 4 (previous), index 1 matches 5
     * (current) and index 2 is the next chapter.
     */
    public ChapterInfoBean fillChapterContext(ChapterInfoBean info, String bookId, String bookFrom, String payMode, int cid) {
        int target = 3;
        prevFlag = 1;
        int startIndex = cid - 1;
        // A cid of 1 or less has no previous chapter. The window starts at 1, only two entries are
        // read and prevFlag drops to 0.
        if (startIndex <= 0) {
            target = 2;
            prevFlag = 0;
            startIndex = 1;
        }
        BookInfoBean bookInfo = loadBookInfo(bookId, bookFrom, payMode);
        AppLog.i(TAG, "dealContext: bookInfo is null=" + (bookInfo == null));
        // Asks for four entries beyond the ones read below. The whole list is kept for
        // syncCatalogList.
        catalogList = getBookCatalogListFromChapterIndex(bookId, bookFrom, payMode, startIndex, target + 4);
        AppLog.i(TAG, "cataLogList is null=" + (catalogList == null ? true : catalogList.size()));
        // A missing book or catalog is reported as type -2 when connected and -7 when offline. The
        // bean is returned, not null.
        if (bookInfo == null || catalogList == null || catalogList.isEmpty()) {
            if (NetworkUtils.isNetworkConnected()) {
                info.setCurChapterType(String.valueOf(-2));
            } else {
                info.setCurChapterType(String.valueOf(-7));
            }
            return info;
        }
        //检查书籍有效性
        if (!checkBookAvailable(dataSource.getContext(), info, bookInfo)) {
            // Returns null here, even though checkBookAvailable has already written type 20301 and
            // the closed message into info.
            return null;
        }
        int size = catalogList.size();
        for (int i = 0; i < size; i++) {
            if (i >= target) {
                break;
            }
            ChapterCatalogBean bean = catalogList.get(i);
            // Any entry whose oid equals cid becomes current, whatever its index. Otherwise index
            // 0 fills the previous fields, and both index 1 and index 2 write the next fields. So
            // when index 1 does not match, the entry at index 2 overwrites it.
            if (cid == bean.getOId()) {
                info.setCurChapterId(bean.getChapterId());
                info.setCurName(bean.getChapterName());
                info.setCurChapterOid(cid);
                info.setCurPaid(String.valueOf(bean.getPayState()));
                info.setCurPayMode(String.valueOf(bean.getPayMode()));
                info.setCurDiscountPrice(bean.getChapterPrice());
                info.setCurWordCount(String.valueOf(bean.getChapterWordCount()));
                info.setCurUpdateTime(bean.getPicCount());
                info.setAuthState(bean.getDownloadState());
                info.setCurVolumeId(bean.getOriginalPrice());
                info.setCurChapterState(bean.getByteSize());
                info.setCurOriginalPrice(bean.getChapterContentUrl());
                info.setCurPayState(bean.getShelf());
            } else if (i == 0) {
                info.setPreChapterId(bean.getChapterId());
                info.setPreChapterOid(bean.getOId());
                info.setPreName(bean.getChapterName());
                info.setPrePaid(String.valueOf(bean.getPayState()));
                info.setPrePayMode(String.valueOf(bean.getPayMode()));
                info.setPreDiscountPrice(bean.getChapterPrice());
                info.setPreWordCount(String.valueOf(bean.getChapterWordCount()));
                info.setPreChapterState(bean.getByteSize());
                info.setPreOriginalPrice(bean.getChapterContentUrl());
                info.setPrePayState(bean.getShelf());
            } else if (i == 1 || i == 2) {
                info.setNextChapterId(bean.getChapterId());
                info.setNextChapterOid(bean.getOId());
                info.setNextName(bean.getChapterName());
                info.setNextPaid(String.valueOf(bean.getPayState()));
                info.setNextPayMode(String.valueOf(bean.getPayMode()));
                info.setNextDiscountPrice(bean.getChapterPrice());
                info.setNextWordCount(String.valueOf(bean.getChapterWordCount()));
                info.setNextChapterState(bean.getByteSize());
                info.setNextOriginalPrice(bean.getChapterContentUrl());
                info.setNextPayState(bean.getShelf());
            }
        }
        return info;
    }

    /**
     * Uses the same window rule as fillChapterContext but changes the local cid. For example, cid
     * 5 becomes a start of 4 with seven entries requested, and cid 1 or less becomes a start of 1
     * with nextFlag 0.
     */
    public void prepareChapterContext(ChapterInfoBean info, String bookId, String bookFrom, String payMode, int cid) {
        int target = 3;
        nextFlag = 1;
        if (cid - 1 <= 0) {
            target = 2;
            nextFlag = 0;
            cid = 1;
        } else {
            cid--;
        }
        BookInfoBean bookInfo = loadBookInfo(bookId, bookFrom, payMode);
        AppLog.i(TAG, "dealContext: bookInfo is null=" + (bookInfo == null));
        // The result goes only to nextCatalogList; info is not filled with chapter data.
        nextCatalogList = getBookCatalogListFromChapterIndex(bookId, bookFrom, payMode, cid, target + 4);
        AppLog.i(TAG, "cataLogList is null=" + (nextCatalogList == null ? true : nextCatalogList.size()));
        if (bookInfo != null) {
            // The availability result is not checked. A closed book only marks info with type
            // 20301 and the closed message, and nextCatalogList stays loaded.
            checkBookAvailable(dataSource.getContext(), info, bookInfo);
        }
    }

    private boolean checkBookAvailable(Context context, ChapterInfoBean info, BookInfoBean bookInfo) {
        // Only a status of exactly "Y" counts as closed; null or any other value passes. The
        // message comes from the book_close string resource of the main module's R.
        if ("Y".equals(bookInfo.getBookStatus())) {
            info.setCurChapterType(String.valueOf(20301));
            info.setMsg(context.getResources().getString(R.string.book_close));
            return false;
        }
        return true;
    }

    public void updateChapterPayInfo(String bookId, String bookFrom, String payMode, String cid, ChapterContentBean2 bookContentBean) {
        dataSource.saveChapter(bookId, bookFrom, payMode, cid, bookContentBean);
    }

    public void cacheChapterContent(String bookId, String bookFrom, String payMode, String cid, String content) {
        dataSource.updateChapterInfo(bookId, bookFrom, payMode, cid, content);
    }


    public void syncCatalogList(String bookId, String bookFrom, String payMode) {
        if (catalogList != null && !catalogList.isEmpty()) {
            // Persists the window from the last fillChapterContext together with its prevFlag. A
            // null or empty list is skipped.
            dataSource.saveCatalogList(catalogList, prevFlag);
        }
    }

    public void syncNextCatalogList(String bookId, String bookFrom, String payMode) {
        if (nextCatalogList != null && !nextCatalogList.isEmpty()) {
            // Appends the window from the last prepareChapterContext together with its nextFlag. A
            // null or empty list is skipped.
            dataSource.appendCatalogList(nextCatalogList, nextFlag);
        }
    }

    public boolean saveCatalogItem(ChapterCatalogBean bookCatalogDetail, boolean shelf) {
        if (dataSource != null) {
            return dataSource.saveCatalogItem(bookCatalogDetail, shelf);
        }
        return false;
    }

    public boolean saveCatalogItemFor(String curUserId, ChapterCatalogBean bookCatalogDetail) {
        if (dataSource != null) {
            // Returns the store's hasCatalogItem answer for the given user, or false when no store
            // is set.
            return dataSource.hasCatalogItem(curUserId, bookCatalogDetail);
        }
        return false;
    }

    public void applyErrorCode(ChapterInfoBean chapterInfo, int errorCode) {
        // The type is set before the switch, so every code is recorded. Codes not listed leave any
        // earlier message as it was. -1 and -7 share one message, as do -4 and -8.
        chapterInfo.setCurChapterType(String.valueOf(errorCode));
        switch (errorCode) {
            case -1:
                chapterInfo.setMsg("下载失败");
                break;
            case -2:
                chapterInfo.setMsg("获取目录失败");
                break;
            case -4:
                chapterInfo.setMsg("需要购买");
                break;
            case -7:
                chapterInfo.setMsg("下载失败");
                break;
            case -5:
                chapterInfo.setMsg("关闭啦");
                break;
            case -8:
                chapterInfo.setMsg("需要购买");
                break;
        }
    }

    public ChapterContentBean2 loadChapterByItem(String bookId, String userId, String payMode, ChapterCatalogBean item) {
        // The store takes userId before bookId, the reverse of this method's parameter order.
        return dataSource.getChapterContent(userId, bookId, payMode, item);
    }

    public String getChapterPath(String bookId, String userId, String cid) {
        // Argument order is swapped for the store, with userId first, then bookId and cid.
        return dataSource.getChapterFilePath(userId, bookId, cid);
    }

    public ChapterCatalogBean getBookCatalogByChapterIndex(String bookId, String bookFrom, String payMode, int cid) {
        return dataSource.getBookCatalogByChapterIndex(bookId, bookFrom, payMode, cid);
    }

    public boolean addCatalogItem(ChapterCatalogBean item) {
        return dataSource.addCatalogItem(item);
    }

    public boolean removeCatalogItem(ChapterCatalogBean item) {
        return dataSource.removeCatalogItem(item);
    }

    public boolean hasChapterCached(String bookId, String bookFrom, String payMode) {
        if (dataSource != null) {
            // Returns the store's hasChapterKeyItem result, or false when no store is set.
            return dataSource.hasChapterKeyItem(bookId, bookFrom, payMode);
        }
        return false;
    }

    public void deleteChapterContent(String bookId, String bookFrom, String payMode, String signature) {
        if (dataSource != null) {
            // Forwards the signature to the store's markChapterPaid. Nothing happens when no store
            // is set.
            dataSource.markChapterPaid(bookId, bookFrom, payMode, signature);
        }
    }

    public ChapterContentBean loadChapterContent(final String bookId, final String oid, String bookFrom, final String payMode, boolean hasReadPremission) {
        if (dataSource != null) {
            // The oid is passed as a string together with the read-permission flag. Returns null
            // when no store is set.
            return dataSource.loadChapterByCatalog(bookId, oid, bookFrom, payMode, hasReadPremission);
        }
        return null;
    }
}
