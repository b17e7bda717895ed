/*
 * Keeps the per-user reading history as a JSON array of BookMarkInfo stored through ReadSettings,
 * and links it to the bookmarks held by BookMarkInfoManager. saveHistory writes the newest record
 * first, mirrors it onto the book's other read type when a history record for that type exists,
 * and keeps other books' records after it. Deletion is a soft flag set by markHistoryDeleted and
 * filtered out by getVisibleHistory. The other methods open history items in the reader, copy them
 * into bookmarks and build a delete payload. Every load and save is keyed by the current user id,
 * so each user has a separate list.
 */
package com.norveza.bookshelf.readhistory.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norveza.account2.AccountUtil;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.readhistory.adapter.BookMarkHistoryAdapter;
import com.norveza.bookshelf.readhistory.adapter.BookSelfHistoryAdapter;
import com.norveza.bookshelf.readhistory.bean.BookSelfHistoryInfoBean;
import com.norveza.bookshelf.readhistory.bean.DeleteBookBean;
import com.norveza.bookshelf.util.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.global.AppLog;
import com.norveza.y4.BookOpener;
import com.norveza.y4.common.file.ReadSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadHistoryManager {
    private static ReadHistoryManager instance;
    private static final String TAG = ReadHistoryManager.class.getSimpleName();

    private ReadHistoryManager() {

    }

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static ReadHistoryManager getInstance() {
        if(instance == null) {
            synchronized(ReadHistoryManager.class) {
                instance = new ReadHistoryManager();
            }
        }
        return instance;
    }

    /**
     * 判断是否加入收藏
     */
    public boolean isBookMarked(String bookId, int readType) {
        if(TextUtils.isEmpty(bookId)) {
            return false;
        }
        BookMarkInfo bookMark = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, readType);
        // A bookmark counts only when it exists and its change type is neither 3 nor 6.
        return bookMark != null && bookMark.getChangeType() != 3
                && bookMark.getChangeType() != 6;
    }

    /**
     * 打开阅读历史中的bookmark
     */
    public void openHistoryItem(Activity activity, BookSelfHistoryInfoBean.BookSelfHistoryInfo history) {
        if(history == null) {
            return;
        }
        // Prefers the bookmark record. When none exists it falls back to the stored history record
        // with the same key, and only if that is also missing does it open the book from the
        // history's metadata.
        BookMarkInfo historyBookMark = BookMarkInfoManager.getInstance().getBookMarkInfo2(history.getBookId(), history.getReadType());
        if(historyBookMark == null) {
            historyBookMark = findBookMarkByUniqueId(BookMarkSyncManager.buildKey(history.getBookId(), history.getReadType()));
        }
        if(historyBookMark != null) {
            openBookMark(activity, historyBookMark);
        }else {
            BookOpener.openBookWithMeta(activity, history.getBookId(),
                    history.getFormat(), String.valueOf(history.getTopClass()), history.getBookName(),
                    history.getAuthorName());
        }
    }

    /**
     * 根据书籍id查找readType为0的阅读记录
     */
    public BookMarkInfo getBookMarkByBookId(String bookId) {
        // Builds the key for read type 0 and searches the stored history list, not the bookmarks.
        String uniqueId = BookMarkSyncManager.buildKey(bookId, 0);
        return findBookMarkByUniqueId(uniqueId);
    }

    public BookMarkInfo findBookMarkByUniqueId(String uniqueId) {
        List<BookMarkInfo> bookMarkInfoList = loadHistoryList();
        // A null or empty stored list, or an empty key, yields null. Otherwise the first record
        // whose unique id matches is returned.
        if (bookMarkInfoList == null || bookMarkInfoList.isEmpty() || TextUtils.isEmpty(uniqueId)) {
            return null;
        }
        for (BookMarkInfo bookMarkInfo : bookMarkInfoList) {
            if (uniqueId.equals(bookMarkInfo.getUniqueId())) {
                return bookMarkInfo;
            }
        }
        return null;
    }

    /**
     * Reads and parses the current user's stored history on every call, with no in-memory cache.
     */
    private List<BookMarkInfo> loadHistoryList() {
        final String userId = AccountUtil.getCurrentUserId();
        final ReadSettings instance = ReadSettings.getInstance(NorvezaApplication.getApplication());
        final String readType = instance.getHistory(userId);
        return JsonUtils.parseArray(readType, BookMarkInfo.class);
    }

    public void openBookMark(Activity activity, BookMarkInfo bookMarkInfo) {
        // The passed record is changed in place before opening. A non-positive percent becomes
        // -1.0, and the update and end flags are reset to 0.
        if (bookMarkInfo.getPercent() <= 0) {
            bookMarkInfo.setPercent(-1.0F);
        }
        bookMarkInfo.setUpdateFlag(0);
        bookMarkInfo.setIsEndFlag(0);
        AppLog.info(TAG, "goReaderFromReadHistory: " + JSON.toJSONString(bookMarkInfo));
        BookOpener.dispatchBookOpen(activity, bookMarkInfo);
    }

    public void addHistoryToBookmarks(BookSelfHistoryInfoBean.BookSelfHistoryInfo history) {
        saveBookMark(toBookMark(history));
    }

    /**
     * Returns null for null input. Otherwise it builds a bookmark from the history's identity and
     * metadata, the current user id, and add and update times in seconds since the epoch.
     */
    private static BookMarkInfo toBookMark(BookSelfHistoryInfoBean.BookSelfHistoryInfo historyInfo2) {
        BookMarkInfo bookMarkInfo = null;
        if (historyInfo2 != null) {
            bookMarkInfo = new BookMarkInfo();
            bookMarkInfo.setBookId(historyInfo2.getBookId());
            bookMarkInfo.setBookName(historyInfo2.getBookName());
            bookMarkInfo.setBookType(9);
            bookMarkInfo.setAddTime(System.currentTimeMillis() / 1000);
            bookMarkInfo.setReadType(historyInfo2.getReadType());
            bookMarkInfo.setUpdateTime(System.currentTimeMillis() / 1000);
            bookMarkInfo.setFormat(historyInfo2.getFormat());
            bookMarkInfo.setUserId(AccountUtil.getCurrentUserId());
            bookMarkInfo.setBookClass(String.valueOf(historyInfo2.getTopClass()));
            bookMarkInfo.setAuthor(historyInfo2.getAuthorName());
            bookMarkInfo.setBookCoverImgUrl(historyInfo2.getCoverUrl());
        }
        return bookMarkInfo;
    }

    public void addAllToBookshelf(Context context, BookSelfHistoryAdapter adapter,
                                  List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> histories) {
        // 增加到收藏
        for (BookSelfHistoryInfoBean.BookSelfHistoryInfo bookSelfHistoryInfoBean : histories) {
            // Only histories with no bookmark for that book id and read type are added, so
            // existing bookmarks are not written again.
            if (BookMarkInfoManager.getInstance().getBookMarkInfo2(
                    bookSelfHistoryInfoBean.getBookId(),
                    bookSelfHistoryInfoBean.getReadType()) == null) {
                addHistoryToBookmarks(bookSelfHistoryInfoBean);
            }
        }
        adapter.clearSelection();
        //更新UI
        adapter.notifyDataSetChanged();
        ToastHelper.showShortToast(context.getString(R.string.read_history_addbookself_tips));
    }

    public boolean allSelectedInBookshelf(List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> histories) {
        // Returns false at the first history without a bookmark; an empty list gives true.
        for (BookSelfHistoryInfoBean.BookSelfHistoryInfo selectHistory : histories) {
            if (BookMarkInfoManager.getInstance().getBookMarkInfo2(selectHistory.getBookId(), selectHistory.getReadType()) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 保存书签
     */
    public void saveBookMark(BookMarkInfo bookMark) {
        BookMarkSyncManager.getInstance().syncBookMarkByType(bookMark);
    }

    public boolean isAllInBookshelf(List<BookMarkInfo> histories) {
        // Same rule for BookMarkInfo records: the first record without a bookmark gives false, and
        // an empty list gives true.
        for (BookMarkInfo selectHistory : histories) {
            if (BookMarkInfoManager.getInstance().getBookMarkInfo2(selectHistory.getBookId(), selectHistory.getReadType()) == null) {
                return false;
            }
        }
        return true;
    }

    public void addSelectedToBookshelf(Context context, BookMarkHistoryAdapter adapter,
                                       List<BookMarkInfo> histories) {
        // 增加到收藏
        if(histories.size() > 0) {
            for (BookMarkInfo history : histories) {
                saveBookMark(history);
            }
        }
        adapter.clearSelection();
        ToastHelper.showShortToast(context.getString(R.string.read_history_addbookself_tips));
    }

    private boolean isValidHistory(BookMarkInfo history) {
        if(history == null) {
            return false;
        }
        // A record missing its book id, name, class or author is rejected before anything is
        // written.
        if(TextUtils.isEmpty(history.getBookId())
                    || TextUtils.isEmpty(history.getBookName())
                    || TextUtils.isEmpty(history.getBookClass())
                    || TextUtils.isEmpty(history.getAuthor())) {
            return false;
        }
        return true;
    }

    /**
     * Compares against the bookmarks for read types 0 and 1. If either is missing, the record
     * counts as newer; otherwise its chapter index must reach both. For example, saved chapters 12
     * and 15 with a new chapter of 14 gives false, and the save is skipped.
     */
    private boolean isNewerThanSaved(BookMarkInfo newHistory) {
        BookMarkInfo history2 = BookMarkInfoManager.getInstance().getBookMarkInfo2(newHistory.getBookId(), 0);
        BookMarkInfo history3 = BookMarkInfoManager.getInstance().getBookMarkInfo2(newHistory.getBookId(), 1);
        int chapterIndex = newHistory.getChapterIndex();
        return history2 == null || history3 == null || (chapterIndex >= history2.getChapterIndex() && chapterIndex >= history3.getChapterIndex());
    }

    /**
     * 保存阅读记录：新记录放在最前，替换同一本书的旧记录
     */
    public void saveHistory(BookMarkInfo newHistory) {
        if(!isValidHistory(newHistory)) {
            AppLog.error(TAG, "数据不合法");
            return;
        }

        if (!isNewerThanSaved(newHistory)) {
            AppLog.error(TAG, "不需要更新: ");
            return;
        }

        AppLog.info(TAG, "保存:\n readtype:" + newHistory.getReadType() + "\nbizType:"
                 + newHistory.getBizType() + "\n" + JSON.toJSONString(newHistory));

        // Runs before the list is rebuilt and works on a clone, so the cross-read sync doesn't see
        // the update time and delete flag set next.
        saveReadTypeRecord(newHistory);

        newHistory.setUpdateTime(System.currentTimeMillis() / 1000);
        // A new read clears any earlier soft delete of this record.
        newHistory.setHistoryDelete(false);
        //保存新的记录，其他记录未更新时不变
        List<BookMarkInfo> histories = new ArrayList<>();
        List<BookMarkInfo> oldList = loadHistoryList();
        // The order is the new record, then its mirrored other-read-type record if there is one,
        // then the older records. Every older record with the same book id, of either read type,
        // is left out, because the mirror replaces it.
        histories.add(newHistory);
        addOppositeRecord(histories, newHistory);
        if(oldList != null && oldList.size() > 0) {
            for (BookMarkInfo history : oldList) {
                if(!history.getBookId().equals(newHistory.getBookId())) {
                    histories.add(history);
                }
            }
        }
        AppLog.info(TAG, "保存的记录：\n" + JSON.toJSONString(histories));
        saveHistoryList(histories);
    }

    /**
     * Syncs a clone of the record across read types only when exactly one of the book's two read
     * types has a bookmark. With both or neither, nothing is synced.
     */
    private void saveReadTypeRecord(BookMarkInfo newHistory) {
        BookMarkInfo bookMarkInfo = newHistory.cloneNewInstance();
        BookMarkInfo localType = BookMarkInfoManager.getInstance().getBookMarkInfo2(newHistory.getBookId(), 0);
        BookMarkInfo onlineType = BookMarkInfoManager.getInstance().getBookMarkInfo2(newHistory.getBookId(), 1);
        // 两种阅读方式中只有一种有收藏记录时才同步
        if ((localType == null && onlineType != null) || (localType != null && onlineType == null)) {
            BookMarkSyncManager.getInstance().syncCrossReadMark(bookMarkInfo);
        }
    }

    /**
     * Copies the new progress onto the other read type's history record, but only when that record
     * already exists in the stored list. The copy keeps the old record's update time and delete
     * flag. A copy to type 0 also gets biz type 0, while a copy to type 1 keeps the old biz and
     * offset types. Read types other than 0 and 1 add nothing.
     */
    private void addOppositeRecord(List<BookMarkInfo> histories, BookMarkInfo newHistory) {
        BookMarkInfo localHistory = findBookMarkByUniqueId(BookMarkSyncManager.buildKey(newHistory.getBookId(), 0));
        BookMarkInfo onlineHistory = findBookMarkByUniqueId(BookMarkSyncManager.buildKey(newHistory.getBookId(), 1));
        if(newHistory.getReadType() == 1) {
            // 本地方式的记录也随之更新，更新时间保持原值
            if (localHistory != null) {
                BookMarkInfo local = localHistory.cloneNewInstance();
                BookMarkInfo online = newHistory.cloneNewInstance();
                online.setReadType(0);
                online.setBizType(0);
                online.setUpdateTime(local.getUpdateTime());
                online.setHistoryDelete(local.isHistoryDelete());
                histories.add(online);
            }
        }else if(newHistory.getReadType() == 0) {
            // 异步方式的记录也随之更新，更新时间保持原值
            if (onlineHistory != null) {
                BookMarkInfo local = onlineHistory.cloneNewInstance();
                BookMarkInfo online = newHistory.cloneNewInstance();
                online.setReadType(1);
                online.setUpdateTime(local.getUpdateTime());
                online.setHistoryDelete(local.isHistoryDelete());
                online.setBizType(local.getBizType());
                online.setOffsetType(local.getOffsetType());
                histories.add(online);
            }
        }
    }

    /**
     * Replaces the whole stored list for the current user with this one.
     */
    private void saveHistoryList(List<BookMarkInfo> histories) {
        String readHistory = JSON.toJSONString(histories);
        String userId = AccountUtil.getCurrentUserId();
        ReadSettings readSettings = ReadSettings.getInstance(NorvezaApplication.getApplication());
        readSettings.putHistory(userId, readHistory);
    }

    /**
     * Flags matching records by unique id and writes the list back. The records stay in storage,
     * and ids that are not in the stored list are ignored.
     */
    public void markHistoryDeleted(List<BookMarkInfo> histories) {
        List<BookMarkInfo> allHistories = loadHistoryList();
        for (BookMarkInfo allHistory : allHistories) {
            for (BookMarkInfo history : histories) {
                if (allHistory.getUniqueId().equals(history.getUniqueId())) {
                    allHistory.setHistoryDelete(true);
                }
            }
        }
        saveHistoryList(allHistories);
    }

    public List<BookMarkInfo> getVisibleHistory(Context context) {
        List<BookMarkInfo> result = new ArrayList<BookMarkInfo>();
        String userId = AccountUtil.getCurrentUserId();
        ReadSettings readSettings = ReadSettings.getInstance(context);
        String readHistory = readSettings.getHistory(userId);
        List<BookMarkInfo> list = JsonUtils.parseArray(readHistory, BookMarkInfo.class);
        for (BookMarkInfo bookMarkInfo : list) {
            // Records flagged as deleted are dropped here, and the rest are sorted by
            // BookMarkInfo's own natural ordering.
            if(!bookMarkInfo.isHistoryDelete()) {
                result.add(bookMarkInfo);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Builds a JSON array that holds only the book id and read type of each selected history.
     */
    public String toDeleteJson(List<BookSelfHistoryInfoBean.BookSelfHistoryInfo> selectedHistories) {
        List<DeleteBookBean> deleteBookBeans = new ArrayList<DeleteBookBean>();
        for (BookSelfHistoryInfoBean.BookSelfHistoryInfo selectedHistory : selectedHistories) {
            DeleteBookBean deleteBookBean = new DeleteBookBean();
            deleteBookBean.setBookId(selectedHistory.getBookId());
            deleteBookBean.setReadType(selectedHistory.getReadType());
            deleteBookBeans.add(deleteBookBean);
        }
        return JSON.toJSONString(deleteBookBeans);
    }
}
