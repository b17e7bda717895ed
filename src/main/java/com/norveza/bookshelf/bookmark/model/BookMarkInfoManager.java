/*
 * Keeps the user's bookshelf entries consistent between an in-memory BookMarkCache, registered in
 * CacheRegistry under "bookShelfCache", and BookMarkInfoDao. Lookups try the cache first. On a
 * miss they read the database for the current account and push the result into the cache through
 * ensureCached, which also builds the cache when none is registered. Saves merge an incoming entry
 * into any stored one field by field, write it to the database and then the cache, and can start a
 * bookmark sync and a tracking event. Deletions either remove entries outright or keep them as
 * entries marked deleted with a fresh timestamp, and can also drop downloaded chapters, catalog
 * data and reading progress. A separate path rebuilds the recommended entries (book type 13) from
 * server data.
 */
package com.norveza.bookshelf.bookmark.model;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.LazyValue;
import com.bravadex.android.utils.NumberUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.bookshelf.bookmark.sync.BookmarkSyncManager;
import com.norveza.cache.BookMarkCache;
import com.norveza.cache.CacheRegistry;
import com.norveza.common.InlayBookLoader;
import com.norveza.common.utils.AppPrefs;
import com.norveza.common.utils.BookContentUtils;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.BookMarkInfoDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.developer.DeveloperConfig;
import com.norveza.download.util.DownloadUtil;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.operation.beans.BookShelfRecommendData;
import com.norveza.operation.beans.BookShelfRecommendItem;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.y4.operation.data.BookOperationManager;
import com.norveza.y4.progress.ReadProgressCleaner;
import com.norveza.y4.d.download.ReaderDownloadManager;
import com.norveza.y4.voice.VoiceFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton. The shelf data it works on lives in the registered cache and the DAO,
 * not in fields of this object.
 */
public class BookMarkInfoManager {

    private static final String TAG = CommonUtils.addSqPrefix("BookMarkInfoManager");

    /**
     * Built on the first getInstance call; createInstance ignores its parameters.
     */
    private static final LazyValue<BookMarkInfoManager> sInstance = new LazyValue<BookMarkInfoManager>() {
        @Override
        protected BookMarkInfoManager createInstance(Object... params) {
            return new BookMarkInfoManager();
        }
    };

    public static BookMarkInfoManager getInstance() {
        return sInstance.get();
    }

    /**
     * Drops only the manager instance, so the next getInstance builds a new one. The registered
     * cache is not touched, and a new manager keeps using the same cached entries.
     */
    public static void release() {
        sInstance.clear();
    }

    private BookMarkInfoManager() {

    }

    /**
     * 如果已存在对应的书架对象，则将传入对象中已设置的字段覆盖到已有对象上并返回
     * 如果不存在，则直接返回传递进来的书架对象
     */
    private BookMarkInfo mergeBookMarkInfo(BookMarkInfo entity) {
        // Null passes straight through. For any non-null input the result is non-null, either the
        // stored entry or the input itself.
        if(entity == null){
            return  null;
        }

        BookMarkInfo oldEntity;

        // Local books (type 4) are matched by file path. All other types are matched by book ID
        // plus read type, the same key findBookMark uses.
        if(entity.getBookType() == 4){// 本地
            oldEntity = getBookMarkByPath(entity.getFilePath());
        }else{
            oldEntity = getBookMarkInfo2(entity.getBookId(), entity.getReadType());
        }

        BookMarkInfo newEntity;

        // With no stored entry the caller's object is returned unchanged, so it is saved exactly
        // as given, "unset" markers included.
        if (oldEntity == null) {
            newEntity = entity;
        } else {
            // A field counts as set only when it differs from its "unset" marker: null for most
            // objects, -1 for counters and progress, 0 for type, times and some flags, "0" for the
            // serialize flag and offset type, and "502" for the book class. Example: an input with
            // percent -1 keeps the stored percent, while percent 0 overwrites it with 0.
            if (!TextUtils.equals(entity.getSerializeFlag(), "0")) {
				oldEntity.setSerializeFlag(String.valueOf(entity.getSerializeFlag()));
            }
            if (entity.getSourceId() != null) {
				oldEntity.setSourceId(entity.getSourceId());
            }
            if (entity.getBookId() != null) {
				oldEntity.setBookId(entity.getBookId());
            }
            if (entity.getBookName() != null) {
				oldEntity.setBookName(entity.getBookName());
            }
            if (entity.getChapterId() != null) {
				oldEntity.setChapterId(entity.getChapterId());
            }
            if (entity.getChapterName() != null) {
				oldEntity.setChapterName(entity.getChapterName());
            }
            if (entity.getFilePath() != null) {
				oldEntity.setFilePath(entity.getFilePath());
            }
            if (entity.getPayMode() != null) {
				oldEntity.setPayMode(entity.getPayMode());
            }
            if (entity.getUserId() != null) {
				oldEntity.setUserId(entity.getUserId());
            }
            // The cover URL uses an emptiness check, so both null and "" leave the stored URL in
            // place.
            if (!TextUtils.isEmpty(entity.getBookCoverImgUrl())) {
				oldEntity.setBookCoverImgUrl(entity.getBookCoverImgUrl());
            }
            if (entity.getMonthlyFlag() != null) {
				oldEntity.setMonthlyFlag(entity.getMonthlyFlag());
            }
            if (entity.getFormat() != null) {
				oldEntity.setFormat(entity.getFormat());
            }
            if (entity.getCkey() != null) {
				oldEntity.setCkey(entity.getCkey());
            }
            if (entity.getAuthor() != null) {
				oldEntity.setAuthor(entity.getAuthor());
            }
            if (entity.getExternalId() != null) {
				oldEntity.setExternalId(entity.getExternalId());
            }
            if (entity.getDiscount() != null) {
				oldEntity.setDiscount(entity.getDiscount());
            }
            if (entity.getLastChapterCid() != null) {
				oldEntity.setLastChapterCid(entity.getLastChapterCid());
            }
            if (entity.getBookReadByte() != -1) {
				oldEntity.setBookReadByte(entity.getBookReadByte());
            }
            if (entity.getPercent() != -1) {
				oldEntity.setPercent(entity.getPercent());
            }
            if (entity.getBookTotalByte() != -1) {
				oldEntity.setBookTotalByte(entity.getBookTotalByte());
            }
            if (entity.getUpdateFlag() != -1) {
				oldEntity.setUpdateFlag(entity.getUpdateFlag());
            }
            if (entity.getBookType() != 0) {
				oldEntity.setBookType(entity.getBookType());
            }
            if (entity.getUpdateTime() != 0) {
				oldEntity.setUpdateTime(entity.getUpdateTime());
            }
            if (entity.getAddTime() != 0) {
				oldEntity.setAddTime(entity.getAddTime());
            }
            if (entity.getDownCount() != -1) {
				oldEntity.setDownCount(entity.getDownCount());
            }
            if (entity.getTotalChapter() != -1) {
				oldEntity.setTotalChapter(entity.getTotalChapter());
            }
            // Only false is copied. A true value counts as "not set", so a merge can switch
            // ascending order off but never back on. updateCatalogSortAsc writes the flag
            // directly.
            if (!entity.isCatalogSortAsc()) {
				oldEntity.setCatalogSortAsc(entity.isCatalogSortAsc());
            }
            if (entity.getChangeType() != 0) {
				oldEntity.setChangeType(entity.getChangeType());
            }
            // Only the exact value "502" is skipped; any other value, null included, replaces the
            // stored book class.
            if (!TextUtils.equals(entity.getBookClass(), "502")) {
				oldEntity.setBookClass(entity.getBookClass());
            }
            if (!TextUtils.equals(entity.getOffsetType(), "0")) {
				oldEntity.setOffsetType(entity.getOffsetType());
            }
            if (entity.getCatalogIndex() != -1) {
				oldEntity.setCatalogIndex(entity.getCatalogIndex());
            }
            if (entity.getCatalogUpdateNum() != -1) {
				oldEntity.setCatalogUpdateNum(entity.getCatalogUpdateNum());
            }
            if (entity.getIsEndFlag() != -1) {
				oldEntity.setIsEndFlag(entity.getIsEndFlag());
            }
            if (entity.getDownloadFlag() != 0) {
				oldEntity.setDownloadFlag(entity.getDownloadFlag());
            }
            if (entity.getConvertState() != -1) {
				oldEntity.setConvertState(entity.getConvertState());
            }
            if (entity.getInlayBook() != 0) {
				oldEntity.setInlayBook(entity.getInlayBook());
            }
			// Read type, biz type and chapter index are copied with no "unset" check, so a partial
			// update must still carry correct values for these three.
			oldEntity.setReadType(entity.getReadType());

            if (entity.getCheckupParams() != null) {
				oldEntity.setCheckupParams(entity.getCheckupParams());
            }
			oldEntity.setBizType(entity.getBizType());

			oldEntity.setChapterIndex(entity.getChapterIndex());
            // When the stored entry came from the cache, this is the shared cached object, so the
            // cache already shows the merged values before any database write.
            newEntity = oldEntity;
        }
        return newEntity;
    }

    /**
     * 保存书架对象
     * 流程：
     * 1、补全信息
     * 2、存数据库
     * 3、存缓存
     *
     * @param updateTime     是否需要更新书架的更新时间
     * @param dataChangeType 需要修改的数据来源
     */
    public void saveBookMark2(BookMarkInfo entity, boolean updateTime, int dataChangeType) {
        // Entries with book type 0 are dropped silently, since the merge treats 0 as an unset
        // type.
        if (entity == null || entity.getBookType() == 0) {
            return;
        }
        // A data change type of 0 leaves the entry's own change type as it is. Any other value is
        // translated through BookMarkInfo.getBookShelfChangeType before the merge.
        if (dataChangeType != 0) {
            entity.setChangeType(BookMarkInfo.getBookShelfChangeType(dataChangeType));
        }
        BookMarkInfo oldEntity = mergeBookMarkInfo(entity);
        if (updateTime) {
            // Update time is stored in seconds, the unit getRecentUpdateList multiplies back into
            // milliseconds.
            oldEntity.setUpdateTime(CommonUtils.currentTimeSeconds());
        }
        // 沿用已有书签的readCache状态
        BookMarkInfo cacheEntity = getBookMarkInfo2(entity.getBookId(), entity.getReadType());
        if (cacheEntity != null) {
            oldEntity.setReadCache(cacheEntity.readCacheEnable());
        }
        // The cache is written only after the DAO reports something other than -1, so a failed
        // insert does not add the entry to the cache.
        if (BookMarkInfoDao.getInstance().saveBookMark(oldEntity) != -1) {
            BookMarkCache cache = getCache();
            if (cache != null) {
                cache.addBookMark(oldEntity);
            }
        }
        DbUserInfo currentUser = AccountManagerProvider.getInstance().getCurrentUser();
        // Change types 1, 3, 4 and 6 start a bookmark sync for the current user, with "0" as the
        // second argument. Other types save locally only.
        if (dataChangeType == 1
                || dataChangeType == 4
                || dataChangeType == 3
                || dataChangeType == 6) {
            BookmarkSyncManager.getInstance().syncBookmarks(currentUser, "0");
        }

        //添加书架成功
        if (dataChangeType == 1) {
            // The tracking event carries the recorded source info of this book for the current
            // user.
            Map<String, String> sourceInfo = BookSourceRecord.getSourceInfo(AccountUtil.getCurrentUserId(),
                    entity.getBookId());
            TrackerManager.TrackerEvent event = new TrackerManager.ClickEvent();
            event.setPageId("page_virtual_bind")
                    .setSpmCnt(TrackerIds.SPM_VIRTUAL_BIND)
                    .setActionId("add_shelf_success")
                    .prepare()
                    .putAll(sourceInfo);
            TrackerManager.getInstance().track(event);
        }
    }

    /**
     * Batch form of saveBookMark2. Each entry is merged and pushed to the cache inside the loop,
     * and the database is written once after the loop. There is no sync, no tracking, and no
     * book-type-0 filter.
     */
    public void saveBookMarkList(String userId, List<BookMarkInfo> entityList, boolean updateTime,
                                 int dataChangeType) {
        if (entityList == null || entityList.isEmpty()) {
            return;
        }
        // Looked up once. When no cache is registered, entries are still merged and saved to the
        // database.
        BookMarkCache cache = getCache();
        for (BookMarkInfo entity : entityList) {
            if (dataChangeType != 0) {
                entity.setChangeType(BookMarkInfo.getBookShelfChangeType(dataChangeType));
            }
            BookMarkInfo oldEntity = mergeBookMarkInfo(entity);
            if (updateTime) {
                oldEntity.setUpdateTime(CommonUtils.currentTimeSeconds());
            }
            BookMarkInfo cacheEntity = getBookMarkInfo2(oldEntity.getBookId(),
                            oldEntity.getReadType());
            if (cacheEntity != null) {
                oldEntity.setReadCache(cacheEntity.readCacheEnable());
            }
            if (cache != null) {
                cache.addBookMark(oldEntity);
            }
        }
        // The DAO gets the caller's list, not the merged objects, in one batch call for the given
        // user.
        BookMarkInfoDao.getInstance().saveBookMark(userId, entityList);
    }

    /**
     * Writes the catalog sort flag directly, bypassing mergeBookMarkInfo, which can only copy
     * false. Local books are keyed by file path and others by book ID; the unused key is passed as
     * null.
     */
    public int updateCatalogSortAsc(String userId, String bookId, String filePath, int bookType,
                                     boolean isLocal, boolean isCatalogSortAsc) {
        int result;
        if (isLocal) {
            result = BookMarkInfoDao.getInstance().updateCatalogSortAsc(userId, null, filePath, bookType,
                    isCatalogSortAsc);
        } else {
            result = BookMarkInfoDao.getInstance().updateCatalogSortAsc(userId, bookId, null, bookType,
                    isCatalogSortAsc);
        }
        // Returns the DAO result unchanged. On -1 the cache is left alone.
        if (result != -1) {
            BookMarkCache cache = getCache();
            if (cache != null) {
                BookMarkInfo entity;
                if (isLocal) {
                    entity = cache.findBook(filePath);
                } else {
                    entity = cache.findBook(bookId);
                }
                // The cached entry is changed only when its book type matches, so an entry of
                // another type found under the same key is not touched.
                if (entity != null && entity.getBookType() == bookType) {
                    entity.setCatalogSortAsc(isCatalogSortAsc);
                }
            }
        }
        return result;
    }

    /**
     * Applies a batch of entries to one user's shelf. Entries flagged as deleted are removed
     * outright when that is possible; all others are upserted together.
     */
    public void updateOrSaveBookMarks(String userId, Collection<BookMarkInfo> values, boolean saveToCache,
                                      boolean isSync) {
        if (values == null || values.isEmpty()) {
            return;
        }
        List<BookMarkInfo> updateList = new ArrayList<>();
        for (BookMarkInfo entity : values) {
            // isSync marks each entry with the change type derived from 1, overwriting whatever it
            // carried.
            if (isSync) {
                entity.setChangeType(BookMarkInfo.getBookShelfChangeType(1));
            }
            BookMarkInfo cacheEntity = getBookMarkInfo2(entity.getBookId(), entity.getReadType());
            if (cacheEntity != null) {
                entity.setReadCache(cacheEntity.readCacheEnable());
            }
            // A deleted entry is removed from the database, and its reading progress cleared, only
            // when there is no cached copy or the cached copy has no change since the last sync.
            // Otherwise it is upserted like any other entry.
            if (entity.isDeletedNow()) {
                if (cacheEntity == null || !cacheEntity.isChangedSinceSync()) {
                    BookMarkInfoDao.getInstance().deleteBookMark(userId, entity.getBookId(), entity.getReadType());
                    clearReadProgress(userId, entity.getBookId());
                } else {
                    updateList.add(entity);
                }
            } else {
                updateList.add(entity);
            }
        }
        // Runs even when updateList is empty, for example when every entry was hard-deleted.
        BookMarkInfoDao.getInstance().updateOrSaveBookMark(userId, updateList);
        // Only the signed-in user's entries reach the cache, so transfers or syncs for another
        // user ID change only the database.
        if (saveToCache && TextUtils.equals(userId, AccountUtil.getCurrentUserId())) {
            BookMarkCache cache = getCache();
            if (cache != null) {
                for (BookMarkInfo entity : updateList) {
                    cache.addBookMark(entity);
                }
            }
        }
    }

    /**
     * Applies a server snapshot. Entries are upserted only for a non-empty user ID other than
     * "8000000" and a non-empty map. isReload doubles as the saveToCache flag.
     */
    public void updateOrSaveBookMarkMap(String userId, Map<String, BookMarkInfo> serverBookMarks,
                                        boolean isReload) {
        if (!TextUtils.isEmpty(userId) && !"8000000".equals(userId) && serverBookMarks != null &&
                !serverBookMarks.isEmpty()) {
            Collection<BookMarkInfo> infoList = serverBookMarks.values();
            int num = infoList.size();
            updateOrSaveBookMarks(userId, infoList, isReload, false);
            AppLog.debug("SyncBookMarks", "updateOrSaveBookMark update Num: " + num);
        }
        // Runs even when the guard above skipped the upsert: entries already deleted are purged
        // and pending change types are reset in both cache and database.
        BookMarkInfoDao.getInstance().clearDeletedBookMark(userId);
        resetChangeType(userId);
        // The cache is rebuilt from the database only for the signed-in user and only when
        // isReload is set.
        if (isReload && TextUtils.equals(userId, AccountUtil.getCurrentUserId())) {
            reloadCache(userId);
        }
    }

    /**
     * Cache-backed lookup that hides entries marked deleted and never asks the DAO for deleted
     * rows.
     */
    public BookMarkInfo getBookMarkInfo2(String bookId, int readType) {
        return findBookMark(bookId, readType, false, true);
    }

    private BookMarkInfo findBookMark(String bookId, int readType, boolean findDeleted, boolean syncCache) {
        BookMarkCache cache = getCache();
        BookMarkInfo bookMarkInfo = null;
        if (cache != null) {
            // The cache key is BookMarkSyncManager.buildKey(bookId, readType), so one book under
            // two read types gives two separate entries.
            bookMarkInfo = cache.findBook(BookMarkSyncManager.buildKey(bookId, readType));
        }
        if (syncCache) {
            // On a miss the database is read for the current account, not for any user passed by
            // the caller, and the result is pushed into the cache.
            if (bookMarkInfo == null) {
                String userId = AccountUtil.getCurrentUserId();
                bookMarkInfo = BookMarkInfoDao.getInstance().getBookMarkInfo(userId, bookId, readType, findDeleted);
                cacheBookMark(bookMarkInfo);
            } else if (bookMarkInfo.isDeleted()) {
                return null;
            }
        }
        return bookMarkInfo;
    }

    /**
     * Same cache-then-database pattern as findBookMark, keyed by file path, using the DAO's
     * local-book query.
     */
    public BookMarkInfo getBookMarkByPath(String path) {
        BookMarkCache cache = getCache();
        BookMarkInfo bookMarkInfo = null;
        if (cache != null) {
            bookMarkInfo = cache.findBook(path);
        }
        if (bookMarkInfo == null) {
            bookMarkInfo = BookMarkInfoDao.getInstance().getLocalBookMarkByPath(path);
            cacheBookMark(bookMarkInfo);
        } else if (bookMarkInfo.isDeleted()) {
            return null;
        }
        return bookMarkInfo;
    }

    /**
     * Entries of types 1, 8, 9, 10, 11, 12, 14 and 15 stay in the cache, marked with the change
     * type derived from 3 and a fresh update time. All other types are removed from the cache by
     * book ID, or by file path when the ID is null.
     */
    public void deleteBookMarks(List<BookMarkInfo> entityList) {
        BookMarkCache cache = getCache();
        if (cache != null) {
            for (BookMarkInfo entity : entityList) {
                int shelfType = entity.getBookType();
                if (shelfType == 1 || shelfType == 9 ||
                        shelfType == 15
                        || shelfType == 14
                        || shelfType == 8
                        || shelfType == 10
                        || shelfType == 11
                        || shelfType == 12
                        ) {
                    entity.setChangeType(
                            BookMarkInfo.getBookShelfChangeType(3));
                    entity.setUpdateTime(CommonUtils.currentTimeSeconds());
                } else {
                    if (entity.getBookId() != null) {
                        cache.remove(entity.getBookId());
                    } else if (entity.getFilePath() != null) {
                        cache.remove(entity.getFilePath());
                    }
                }
            }
        }
        // The database delete runs whether or not a cache exists. Without a cache no entry gets
        // its change type or time updated.
        BookMarkInfoDao.getInstance().delBookMarkList(entityList);
    }

    /**
     * Folds change types in the cache, 4 to 1, 6 to 3 and 5 to 2, and then asks the DAO to reset
     * the stored rows for the user.
     */
    public void resetChangeType(String userId) {
        BookMarkCache cache = getCache();
        if (cache != null) {
            for (BookMarkInfo info : cache.getValues()) {
                int changeType = info.getChangeType();
                if (changeType == 4) {
                    info.setChangeType(1);
                } else if (changeType == 6) {
                    info.setChangeType(3);
                } else if (changeType == 5) {
                    info.setChangeType(2);
                }
            }
        }
        BookMarkInfoDao.getInstance().resetChangeType(userId);
    }

    /**
     * 标记为删除的书单
     */
    public List<BookMarkInfo> getFlagDeleteList(String userId) {
        // Collects cached sync entries whose raw change type is 3. Only when none are found does
        // it query the database, so a partly filled cache is not merged with database rows.
        List<BookMarkInfo> deleteBookInfoList = new ArrayList<>();
        List<BookMarkInfo> bookInfoList = getCachedBookMarks();
        if (bookInfoList != null) {
            for (BookMarkInfo bean : bookInfoList) {
                if (bean.getChangeType() == 3) {
                    deleteBookInfoList.add(bean);
                }
            }
        }
        if(deleteBookInfoList.isEmpty()){
            deleteBookInfoList = BookMarkInfoDao.getInstance().getFlagDeleteList(userId);
            ensureCached(deleteBookInfoList);
        }
        return deleteBookInfoList;
    }

    /**
     * Goes straight to the DAO; the cache is neither read nor filled.
     */
    public List<BookMarkInfo> getSyncBookMarkList(String userId) {
        List<BookMarkInfo> bookMarkList = new ArrayList<>();
        bookMarkList = BookMarkInfoDao.getInstance().getSyncBookMarkList(userId);
        return bookMarkList;
    }

    /**
     * Also reads only the DAO. changeBookMarkUser uses it to collect the old user's rows.
     */
    public List<BookMarkInfo> getBookBookMarkList(String userId) {
        List<BookMarkInfo> bookMarkList = new ArrayList<>();
        bookMarkList = BookMarkInfoDao.getInstance().getBookBookMarkList(userId);
        return bookMarkList;
    }

    public void changeBookMarkUser(String oldUserId, String newUserId) {
        // An empty old or new user ID makes the call a no-op.
        if (TextUtils.isEmpty(oldUserId) || TextUtils.isEmpty(newUserId)) {
            return;
        }
        // Runs only while the AppPrefs move flag is set, and clears the flag afterwards, so the
        // move happens once. The cache is emptied first, so stale entries for the old user do not
        // survive.
        if (AppPrefs.isVersionUpdateBookshelfMove()) {
            getInstance().clearCache();
            List<BookMarkInfo> bookBookMarkList = getBookBookMarkList(oldUserId);
            if (bookBookMarkList != null) {
                for (BookMarkInfo bookMarkInfo : bookBookMarkList) {
                	bookMarkInfo.setUserId(newUserId);
                }
                // Saved with updateTime false and change type 0, so timestamps and change types
                // are kept as they were.
                getInstance().saveBookMarkList(newUserId, bookBookMarkList, false, 0);
            }
            AppPrefs.resetVersionUpdateBookshelfMove();
        }
    }

    /**
     * Filters the cached sync entries by shelf category and leaves out those whose change type
     * equals the one derived from 3.
     */
    public List<BookMarkInfo> getUpdateBookMarkList(String userId, int shelfType, boolean pagging, int pageSize) {
        List<BookMarkInfo> bookInfoList = getCachedBookMarks();
        List<BookMarkInfo> syncBookInfoList = new ArrayList<>();
        if (bookInfoList != null) {
            for (BookMarkInfo bean : bookInfoList) {
                int bookType = bean.getBookType();
                int changeType = bean.getChangeType();
                // 100 keeps types 1, 9 and 13. 200 keeps type 11. 300 keeps types 1, 9, 15 and 13.
                // Any other shelfType matches nothing and so always falls through to the database
                // query.
                switch (shelfType) {
                    case 100:
                        if ((bookType == 1 || bookType == 9 || bookType == 13) &&
                                changeType != BookMarkInfo.getBookShelfChangeType(3)) {
                            syncBookInfoList.add(bean);
                        }
                        break;
                    case 200:
                        if (bookType == 11 && changeType != BookMarkInfo.getBookShelfChangeType(3)) {
                            syncBookInfoList.add(bean);
                        }
                        break;
                    case 300:
                        if ((bookType == 1 || bookType == 9 || bookType== 15
                                || bookType==13) &&
                                changeType != BookMarkInfo.getBookShelfChangeType(3)) {
                            syncBookInfoList.add(bean);
                        }
                        break;
                }
            }
        }
        if (syncBookInfoList.isEmpty()) {
            // The DAO gets pageSize when paging and -1 otherwise; its rows are then added to the
            // cache.
            syncBookInfoList = BookMarkInfoDao.getInstance().getUpdateBookMarkList(userId, shelfType, pagging ? pageSize : -1);
            ensureCached(syncBookInfoList);
        } else {
            // Cached matches use BookMarkInfo's natural order and are then cut to one page.
            // Example: pageSize 20 with 35 matches returns the first 20 after sorting. The cut is
            // a subList view of the sorted list.
            Collections.sort(syncBookInfoList);
            if (pagging && syncBookInfoList.size() > pageSize) {
                syncBookInfoList = syncBookInfoList.subList(0, pageSize);
            }
        }
        return syncBookInfoList;
    }

    /**
     * Finds non-local books marked updated (update flag 1), past minCount chapters and touched
     * within the last days, returning at most num of them in list order.
     */
    public List<BookMarkInfo> getRecentUpdateList(int num, int minCount, int days) {
        List<BookMarkInfo> list = getBookMarkList();
        // Example: days 3 gives 3 × 86,400 × 1,000 = 259,200,000 ms. The stored update time is in
        // seconds and is scaled by 1,000 before comparing.
        long dur = days * 24 * 60 * 60 * 1000L;
        List<BookMarkInfo> updateList = new ArrayList<>();
        if (list != null) {
            for (BookMarkInfo entity : list) {
                // catalogIndex + 1 > minCount means minCount 5 needs a catalog index of 5 or more.
                if (entity.getBookType() != 4 && entity.getCatalogIndex() + 1 > minCount && entity.getUpdateFlag() == 1 && System
                        .currentTimeMillis() - entity.getUpdateTime() * 1000L < dur) {
                    updateList.add(entity);
                }
            }
            if (!updateList.isEmpty()) {
                // With num at least the match count the whole list is returned; otherwise the
                // result is a subList view of the first num matches.
                if (num >= updateList.size()) {
                    return updateList;
                } else {
                    return updateList.subList(0, num);
                }
            }
        }
        return updateList;
    }

    /**
     * 书架缓存初始化
     *
     * @param preList 若为空，则需要重新加载数据库
     */
    public void initCache(List<BookMarkInfo> preList) {
        // Registers the shared cache when absent. When preList is null or empty the cache is
        // filled from the database for the current account, not from preList.
        List<BookMarkInfo> list = preList;
        if (getCache() == null) {
            CacheRegistry.register("bookShelfCache", new BookMarkCache());
        }
        String uid = AccountUtil.getCurrentUserId();
        AppLog.info(TAG, "初始化书架缓存时，使用的uid" + uid);
        if (list == null || list.isEmpty()) {
            list = getCacheInitInfoFromDB(uid);
        }
        getCache().init(list);
    }

    /**
     * Returns null until initCache has registered the cache. Every caller here checks for that,
     * apart from initCache itself, which registers first.
     */
    private BookMarkCache getCache() {
        return (BookMarkCache) CacheRegistry.lookup("bookShelfCache");
    }

    /**
     * Does nothing when no cache is registered. It does not check that userId is the signed-in
     * user; its callers here do that.
     */
    public void reloadCache(String userId) {
        BookMarkCache cache = getCache();
        if (cache != null) {
            AppLog.info(TAG, "reloadCache uid " + userId);
            cache.reload(getCacheInitInfoFromDB(userId));
        }
    }

    /**
     * With a cache present, each non-empty list entry is added. Without one, the cache is built
     * through initCache, which loads the full shelf from the database when the list is null or
     * empty.
     */
    private void ensureCached(List<BookMarkInfo> list) {
        AppLog.debug(TAG, "缓存未命中");
        BookMarkCache cache = getCache();
        if (cache != null) {
            if (list != null && !list.isEmpty()) {
                for (BookMarkInfo bookMarkInfo : list) {
                    cache.addBookMark(bookMarkInfo);
                }
            }
        } else {
            initCache(list);
        }
    }

    /**
     * Wraps one entry so single lookups go through the same path as list lookups, null results
     * included.
     */
    private void cacheBookMark(BookMarkInfo entity) {
        List<BookMarkInfo> list = new ArrayList<>();
        list.add(entity);
        ensureCached(list);
    }

    /**
     * Returns the cache's sync book list, or null when no cache is registered. getCachedValues
     * returns the cache's full value list instead.
     */
    public List<BookMarkInfo> getCachedBookMarks() {
        BookMarkCache cache = getCache();
        if (cache != null) {
            return cache.getSyncBooks();
        }
        return null;
    }

    public List<BookMarkInfo> getCachedValues() {
        BookMarkCache cache = getCache();
        if (cache != null) {
            return cache.getValues();
        }
        return null;
    }

    /**
     * Empties the cached entries but keeps the cache registered, so lookups then go to the
     * database and refill it.
     */
    public void clearCache() {
        BookMarkCache cache = getCache();
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Same DAO query as getCacheInitInfoFromDB; only the log text differs.
     */
    private List<BookMarkInfo> getBookShelfListFromDB(String userId) {
        AppLog.info(TAG, "getBookShelfListFromDB uid " + userId);
        List<BookMarkInfo> list = BookMarkInfoDao.getInstance().getBookshelfBookmarkList(userId);
        if (list != null) {
            AppLog.info(TAG, "getBookShelfListFromDB size = " + list.size());
        }
        return list;
    }

    private List<BookMarkInfo> getCacheInitInfoFromDB(String userId) {
        AppLog.info(TAG, "getCacheInitInfoFormDB uid " + userId);
        List<BookMarkInfo> list = BookMarkInfoDao.getInstance().getBookshelfBookmarkList(userId);
        if (list != null) {
            AppLog.info(TAG, "getCacheInitInfoFormDB size = " + list.size());
        }
        return list;
    }

    /**
     * Cache first. A null or empty cache result triggers a database read for the current account,
     * which is also pushed into the cache.
     */
    public List<BookMarkInfo> getBookMarkList() {
        List<BookMarkInfo> list = getCachedBookMarks();
        if (list == null || list.isEmpty()) {
            String userId = AccountUtil.getCurrentUserId();
            list = getBookShelfListFromDB(userId);
            ensureCached(list);
        }
        return list;
    }

    /**
     * @param isChecked 是否选中删除本地的
     */
    public void saveBookMarksAndNotify(List<BookMarkInfo> list, boolean isChecked,
                                       final BookmarkFinishListener listener) {
        // A null list returns before the listener is called.
        if (list == null) {
            return;
        }
        List<BookMarkInfo> localBookList = new ArrayList<>();
        List<BookMarkInfo> otherBookList = new ArrayList<>();
        for (BookMarkInfo info : list) {
            int bookType = info.getBookType();
            // Types 4 and 3 count as local files. Every other type goes through the shelf-mark
            // path that also clears downloads and reading progress.
            if (bookType == 4 || bookType == 3) {
                localBookList.add(info);
            } else {
                otherBookList.add(info);
            }
        }
        // Local removal, then removal of the other entries with their files, then reading
        // progress; the listener runs synchronously once all three have finished.
        deleteLocalBookMarks(localBookList, isChecked);
        deleteOtherBookShelfMarks(otherBookList);
        clearReadProgressForList(otherBookList);
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Clears progress under the current account, skipping null entries and entries with an empty
     * book ID.
     */
    private void clearReadProgressForList(List<BookMarkInfo> bookList) {
        if (bookList != null) {
            DbUserInfo currentUser = AccountManagerProvider.getInstance().getCurrentUser();
            String userId = currentUser.getUserId();
            for (BookMarkInfo bookinfo : bookList) {
                if (bookinfo == null || TextUtils.isEmpty(bookinfo.getBookId())) {
                    continue;
                }
                clearReadProgress(userId, bookinfo.getBookId());
            }
        }
    }

    private void clearReadProgress(String userId, String mBookId) {
        ReadProgressCleaner.clear(userId, mBookId);
    }

    /**
     * Files, downloads and cache state are handled first, then the rows are deleted from the
     * database in one batch.
     */
    private void deleteOtherBookShelfMarks(List<BookMarkInfo> list) {
        if (list != null && !list.isEmpty()) {
            deleteBookMarkWithFiles(list, true);
            BookMarkInfoDao.getInstance().batchDelOtherBookShelfMarkList(list);
        }
    }

    /**
     * Removes downloaded content for types 1 and 9 and collects those entries for catalog
     * deletion. When isLocal is set, every entry, whatever its type, is also marked deleted and
     * written back to the cache.
     */
    public void deleteBookMarkWithFiles(List<BookMarkInfo> entityList, boolean isLocal) {
        List<BookMarkInfo> infoList = new ArrayList<>();
        String userId = AccountUtil.getCurrentUserId();
        for (BookMarkInfo entity : entityList) {
            String bookId = entity.getBookId();
            int shelfType = entity.getBookType();
            if (shelfType == 9 || shelfType == 1) {
                // Two download tasks are removed per book: one keyed by the book ID, and one keyed
                // by DownloadUtil.buildKey(bookId, "free").
                BookDownloadManager.getInstance().removeDownload(userId,
                        bookId, 0, bookId);
                BookDownloadManager.getInstance().removeDownload(userId,
                        bookId, 1, DownloadUtil.buildKey(bookId, "free"));

                // Deletes the chapter content directory and the chapter head directory for this
                // user and book.
                BookContentUtils.deleteFileQuietly(ChapterContentStore.CHAPTER_DIR + userId + "/" + bookId);

                BookContentUtils.deleteFileQuietly(ChapterContentStore.CHAPTER_HEAD_DIR + userId + File.separator
                        + bookId + File.separator);
                if (isLocal) {
                    deleteBookOperationsAndDownloads(userId, bookId);
                }
                infoList.add(entity);
                // Book info and book operations are deleted for types 1 and 9 whatever isLocal is.
                BookInfoProvider.getInstance().delBookInfo(bookId, entity.getSourceId(), userId);
                BookOperationManager.getInstance().deleteBookOperations(userId, entity.getSourceId(),
                        bookId);
            }
            if (isLocal) {
                if (shelfType != 1 &&
                        shelfType != 9 &&
                        shelfType != 14 &&
                        bookId == null) {
                    entity.getFilePath();
                }

                // Marks the entry with the change type derived from 3 and a fresh time, so it
                // stays in the cache as a pending delete instead of being removed.
                entity.setUpdateTime(CommonUtils.currentTimeSeconds());
                entity.setChangeType(
                        BookMarkInfo.getBookShelfChangeType(3));
                // 将标记为删除的书签写回缓存
                CacheRegistry.lookup("bookShelfCache").set(entity);
            }
        }
        // Only entries of types 1 and 9 reach the catalog deletion.
        BookCatalogDataHelper.getInstance().deleteBookCatalogByList(infoList);
    }

    /**
     * Removes this book's reader download tasks under category "1003" and its speaker directory.
     */
    private void deleteBookOperationsAndDownloads(String userId, String bookId) {
        // 删除该书相关的下载任务
        ReaderDownloadManager.getInstance().deleteBookDownloads(userId, bookId, "1003");
        //删除语音缓存
        VoiceFileUtil.deleteSpeakerDir(userId, bookId);
    }

    private void deleteLocalBookMarks(List<BookMarkInfo> bookMarkList, boolean isChecked) {
        if (bookMarkList != null && !bookMarkList.isEmpty()) {
            for (BookMarkInfo info : bookMarkList) {
                // The cache key is the book ID when present, otherwise the file path.
                if (info.getBookId() != null) {
                    CacheRegistry.lookup("bookShelfCache").remove(info.getBookId());
                } else {
                    CacheRegistry.lookup("bookShelfCache").remove(info.getFilePath());
                }
                // The book file on disk is deleted only when the caller chose that option;
                // otherwise only the shelf entry goes.
                if (isChecked) {
                    BookContentUtils.deleteFileQuietly(info.getFilePath());
                }
            }
            BookMarkInfoDao.getInstance().delLocalBookShelfMarkList(bookMarkList);
        }
    }

    /**
     * Returns at most one entry: the one with the latest update time among entries whose percent
     * is above -1. Ties keep the earlier entry, since only a strictly later time replaces it. An
     * empty list means no entry has any progress.
     */
    private List<BookMarkInfo> getTopBookMarks() {
        List<BookMarkInfo> dbList = getBookMarkList();
        List<BookMarkInfo> list = new ArrayList<>();
        // Any exception ends the scan and is only logged; whatever was found so far is returned.
        try {
            for (BookMarkInfo bean : dbList) {
                BookMarkInfo top = list.isEmpty() ? null : list.get(0);
                if (bean.getPercent() > -1) {
                    if (top == null) {
                        list.add(bean);
                    } else if (bean.getUpdateTime() > top.getUpdateTime()) {
                        list.set(0, bean);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "获取置顶区三本书异常：" + e.getMessage());
        }
        return list;
    }

    /**
     * Public wrapper over getTopBookMarks.
     */
    public List<BookMarkInfo> getTopBookMarkList() {
        return getTopBookMarks();
    }

    /**
     * 书架数据转移
     *
     * @param from 匿名用户，只做合并数据用
     * @param to   当前数据参考的用户
     */
    public void transferBookMarks(DbUserInfo from, DbUserInfo to) {
        // Moves entries only from an anonymous user to a signed-in one; any other pair of users is
        // a no-op.
        if (AccountUtil.isAnonymous(from) && (!AccountUtil.isAnonymous(to))) {
            List<BookMarkInfo> list = getBookShelfListFromDB(from.getUserId());
            for (BookMarkInfo bookMarkInfo : list) {
                bookMarkInfo.setUserId(to.getUserId());
            }
            // Entries are re-owned by the target user, cached, and marked with the change type
            // derived from 1 through isSync.
            updateOrSaveBookMarks(to.getUserId(), list, true, true);
        }
    }

    /**
     * Replaces the shelf's recommended entries. All existing type-13 entries are deleted, then
     * recommendations not already on the shelf or among localBooks are saved.
     */
    public void addRecommendBookMarks(BookShelfRecommendData item, List<BookMarkInfo> localBooks) {
        if (item == null) {
            return;
        }
        List<BookMarkInfo> entityList = getBookMarkList();
        List<BookMarkInfo> deleteList = new ArrayList<>();
        if (entityList != null) {
            for (BookMarkInfo entity : entityList) {
                int shelfType = entity.getBookType();
                if (shelfType == 13) {
                    deleteList.add(entity);
                }
            }
        }
        // Type 13 is not in deleteBookMarks' keep-in-cache set, so the old recommendations leave
        // both the cache and the database.
        deleteBookMarks(deleteList);

        List<String> localIdList = new ArrayList<>();
        if (localBooks != null && !localBooks.isEmpty()) {
            for (BookMarkInfo entity : localBooks) {
                localIdList.add(entity.getBookId());
            }
        }
        List<BookShelfRecommendItem> bookList = item.getBookList();
        if (bookList != null && !bookList.isEmpty()) {
            long maxEndTime = 0;
            String userId = AccountUtil.getCurrentUserId();
            // buildRecommendBookMarks removes items without a name or ID from bookList itself, so
            // afterwards bookList and to_saves line up by position.
            List<BookMarkInfo> to_saves = buildRecommendBookMarks(bookList, userId);
            List<BookMarkInfo> recommendBookList = new ArrayList<>();
            // Reloaded so the lookups below see the database state after the deletion above.
            reloadCache(userId); 
            int index = 0;

            for (BookShelfRecommendItem recItem : bookList) {
                // Already-shelved books are skipped, but index still advances to keep the
                // alignment with to_saves.
                if (getBookMarkInfo2(recItem.getBookId(), recItem.getReadType()) != null ||
                        localIdList.contains(recItem.getBookId())) {
                    index++;
                    continue;
                }
                // Tracks the latest end time among the recommendations actually considered; it is
                // stored only when non-zero.
                if (maxEndTime < recItem.getEndTime()) {
                    maxEndTime = recItem.getEndTime();
                }
                // Example: bookList [A, B without a name, C] becomes [A, C] and to_saves is [A',
                // C'], so index 1 picks C'.
                if (to_saves != null && index < to_saves.size()) {
                    BookMarkInfo entity = to_saves.get(index);
                    recommendBookList.add(entity);
                            if(entity != null){  
                    // A source string tagged with the recommendation's rid is recorded for each
                    // saved book.
                    BookSourceRecord.saveSource(userId, entity.getBookId(),
                                    "书架:书籍推荐:a:" + item.getRid());
                            }
                }
                index++;
            }

            if (maxEndTime != 0) {
                AppPrefs.setBookShelfRecommendEndTime(userId, maxEndTime);
            }
            if (!recommendBookList.isEmpty()) {
                // Saved with cache update and the sync change type, the same path as server sync.
                updateOrSaveBookMarks(userId, recommendBookList, true, true);
            }
        }
    }

    /**
     * Turns each recommendation that has both a name and a book ID into a type-13 entry and
     * removes the other items from the caller's list.
     */
    private List<BookMarkInfo> buildRecommendBookMarks(List<BookShelfRecommendItem> bookList, String userId) {
        List<BookMarkInfo> list = new ArrayList<>();
        if (bookList != null && !bookList.isEmpty()) {
            Iterator<BookShelfRecommendItem> iterator = bookList.iterator();
            // Add times are negative milliseconds and update times negative seconds, both lowered
            // by one per item. They compare below any real timestamp and keep list order among
            // themselves.
            long time = -System.currentTimeMillis();
            List<BookShelfRecommendItem> tempList = new ArrayList<>();
            int index = 0;
            while (iterator.hasNext()) {
                BookShelfRecommendItem item = iterator.next();
                if (TextUtils.isEmpty(item.getBookName()) || TextUtils.isEmpty(item.getBookId())) {
                    tempList.add(item);
                } else {
                    BookMarkInfo saveEntity = new BookMarkInfo();
                    list.add(saveEntity);
                    saveEntity.setUserId(userId);
                    saveEntity.setBookId(item.getBookId());
                    saveEntity.setBookName(item.getBookName());
                    saveEntity.setBookCoverImgUrl(item.getImageUrl());
                    saveEntity.setAuthor(item.getAuthorName());
                    saveEntity.setSerializeFlag(String.valueOf(item.getState()));
                    // Example: at 1,000 s the first item gets -1,000 and the second -1,001.
                    // Skipped items do not advance index.
                    saveEntity.setUpdateTime(-CommonUtils.currentTimeSeconds() - index);
                    saveEntity.setAddTime(time - index);
                    index++;
                    // A chapter count that cannot be parsed becomes 0.
                    saveEntity.setTotalChapter(NumberUtils.parseInt(item.getNumchapter(), 0));
                    saveEntity.setBookType(13);
                }
            }
            // The skipped items are removed from the caller's list after the loop, so the
            // iteration above is not disturbed.
            bookList.removeAll(tempList);
        }
        return list;
    }

    /**
     * True as soon as one non-null entry has a type other than 13. An empty shelf gives false.
     */
    public boolean hasNonRecommendBookMarks() {
        List<BookMarkInfo> list = BookMarkInfoManager.getInstance().getBookMarkList();
        if (list != null && !list.isEmpty()) {
            for (BookMarkInfo info : list) {
                if (info != null && info.getBookType() != 13) {
                    return true;
                }
            }
        }
        return false;
    }

    public void syncBookMarksIfNeeded() {
        // Inlay books are loaded only when external storage is mounted; otherwise nothing happens.
        if (FileUtils2.isExternalStorageMounted()) {
            InlayBookLoader.loadInlayBooks();
        }
    }

    public int getBookMarkLimit(){
        int bookmarkNumLimit;
        // Release builds always use 300. Debug builds read the developer setting, which defaults
        // to 300.
        if(AppConfig.DEBUG){
            bookmarkNumLimit = DeveloperConfig.getInt("id_bookmark_num_limit", 300);
        }else {
            bookmarkNumLimit = 300;
        }

        return bookmarkNumLimit;
    }
}
