/*
 * Sits in front of a catalog cache and a sub-table DAO and keeps both in step. Reads try the cache
 * first and fall back to the DAO on a miss. Most writes go to the cache and then the DAO, with one
 * listener notification per change. saveOrUpdateCatalog is the exception: it writes the DAO first
 * and skips the cache if that fails. When updateCatalogToDown changes nothing, its cid is queued
 * as dirty under a bookId_user_sourceId key. A later getAllCatalog load from the DAO for that same
 * key replays the queued cids.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.cache.BookCatalogCache;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.global.AppLog;
import com.norveza.y4.source.BookChapterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 目录数据统一变动接口
 */
public class BookCatalogDataHelper implements IBookCatalogDao {

    private static final String TAG = CommonUtils.addSqPrefix("BookCatalogDataHelper");

    /**
     * This field is static but assigned in the singleton constructor, so it is set only once
     * getInstance has run.
     */
    private static BookCataLogSubTableDao mDbInstance = null;

    private static BookCatalogCache mCacheInstance = null;

    private static BookCatalogDataHelper mInstance = null;

    /**
     * Holds many change listeners. It is copy-on-write, so the loop in notifyChanger never sees
     * concurrent modification.
     */
    private List<CatalogChangerListener> mCatalogChangerListenerList = null;

    /**
     * There is room for only one activity listener; registering a new one replaces the previous
     * one.
     */
    private CatalogChangerActivityListener mCatalogChangerActivityListener;

    /**
     * This is the "bookId_userName_sourceId" key of the book whose cids are queued, shared by both
     * dirty lists. A new key clears both lists.
     */
    private String mDirtyDataKey = "";

    /**
     * Holds cids whose cache update to downloaded changed no row. dealWithDirtyData later reloads
     * their rows from the DAO into the cache.
     */
    private List<String> mDirtyCacheData = new CopyOnWriteArrayList<String>();// 脏数据

    /**
     * Holds cids whose DAO update to downloaded changed no row. dealWithDirtyData later retries
     * them as one batch.
     */
    private List<String> mDirtyDbData = new CopyOnWriteArrayList<String>();// 脏数据

    private BookCatalogDataHelper() {
        mCatalogChangerListenerList = new CopyOnWriteArrayList<CatalogChangerListener>();
        mDbInstance = new BookCataLogSubTableDao();
        mCacheInstance = BookCatalogCache.getInstance();
    }

    /**
     * bookCataLogDataHelper实例
     *
     * @return bookCataLogDataHelper实例
     */
    public synchronized static BookCatalogDataHelper getInstance() {
        // Lazy creation under the class lock, so concurrent first calls share one instance.
        if (mInstance == null) {
            mInstance = new BookCatalogDataHelper();
        }
        return mInstance;
    }

    @Override
    public boolean saveOrUpdateCatalog(String userId, String bookId, String sourceId, List<ChapterCatalogBean> catalogs,
                                       boolean isPaid) {
        // sourceId may be empty, but an empty user, an empty book or an empty catalog list is
        // rejected before any write.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId) || catalogs == null || catalogs.isEmpty()) {
            return false;
        }
        // The DAO is written first. If it fails, the cache is not touched and no listener hears
        // about it.
        if (!mDbInstance.saveOrUpdateCatalog(userId, bookId, sourceId, catalogs, isPaid)) {
            return false;
        }
        mCacheInstance.saveOrUpdateCatalog(userId, bookId, sourceId, catalogs, isPaid);
        updateBookInfoDeleteFlagIfNeed(userId, bookId);
        // isPaid doubles as the isRefresh flag passed to listeners.
        notifyChanger(bookId, sourceId, userId, isPaid);
        return true;
    }

    /**
     * 根据目录的数据更新书籍的是否有删除目录信息.
     *
     * @param userId
     * @param bookId
     */
    private void updateBookInfoDeleteFlagIfNeed(String userId, String bookId) {
        // Only a book whose deleteFlag is 1 gets its catalog-deleted flag reset to 0. A null book
        // info or any other flag value changes nothing.
        BookInfoBean info = BookInfoProvider.getInstance().getNorvezaBookInfo(bookId, userId);
        boolean isDelete = false;
        if (info != null && info.getDeleteFlag() == 1) {
            isDelete = true;
        }
        if (isDelete) {
            BookInfoProvider.getInstance().updateNorvezaDelCatalogFlag(bookId, userId, 0);
        }
    }

    @Override
    public boolean updateCatalogList(String userId, String bookId, String sourceId, List<ChapterCatalogBean> catalogs,
                                     boolean isNotify) {
        // The cache and the listeners are updated only after the DAO reports success. The method
        // still returns true either way.
        if (mDbInstance.updateCatalogList(userId, bookId, sourceId, catalogs, isNotify)) {
            mCacheInstance.updateCatalogList(userId, bookId, sourceId, catalogs, isNotify);
            notifyChanger(bookId, sourceId, userId, isNotify);
        }
        return true;
    }

    @Override
    public int getLastOid(String userId, String bookId, String sourceId) {
        int lastOid = mCacheInstance.getLastOid(userId, bookId, sourceId);
        // A negative cache value means a miss; any value of 0 or more is trusted.
        if (lastOid < 0) {
            return mDbInstance.getLastOid(userId, bookId, sourceId);
        }
        return lastOid;
    }

    @Override
    public int updateCatalogComicsUrls(BookCataLog bookCataLog) {
        int cacheResult = mCacheInstance.updateCatalogComicsUrls(bookCataLog);
        // Here any cache result above -1 triggers a notification, even 0. A cache result of -1
        // defers the notification to the DAO result. For example, cache 0 and DAO 3 notify once,
        // after the cache step.
        if (cacheResult > -1) {
            notifyChanger(bookCataLog.getBookId(), bookCataLog.getSourceId(), bookCataLog.getUserId(), false);
        }
        int dbResult = mDbInstance.updateCatalogComicsUrls(bookCataLog);
        if (cacheResult == -1 && dbResult > 0) {
            notifyChanger(bookCataLog.getBookId(), bookCataLog.getSourceId(), bookCataLog.getUserId(), false);
        }
        return dbResult;
    }

    @Override
    public int updateCatalogAllToPaid(String userId, String bookId, String sourceId) {
        int cacheResult = mCacheInstance.updateCatalogAllToPaid(userId, bookId, sourceId);
        if (cacheResult > -1) {
            // Listeners receive an empty sourceId here, although the update itself is scoped by
            // sourceId.
            notifyChanger(bookId, "", userId, false);
        }
        int dbResult = mDbInstance.updateCatalogAllToPaid(userId, bookId, sourceId);
        if (cacheResult == -1 && dbResult > 0) {
            notifyChanger(bookId, "", userId, false);
        }


        return dbResult;
    }

    @Override
    public int updateCatalogPayModeAndUrl(String bookId, String sourceId, String userId, String cid, int payMode, String url) {
        int cacheResult = mCacheInstance.updateCatalogPayModeAndUrl(bookId, sourceId, userId, cid, payMode, url);
        // Unlike the -1 checks above, a cache count of 0 counts as unchanged. For example, cache 0
        // and DAO 1 notify once, after the DAO step; cache 2 and DAO 2 notify once, after the
        // cache step.
        if (cacheResult > 0) {
            notifyChanger(bookId, sourceId, userId, false);
        }
        int dbResult = mDbInstance.updateCatalogPayModeAndUrl(bookId, sourceId, userId, cid, payMode, url);
        // Listeners are told at most once: after the DAO only if the cache step did not notify.
        if (cacheResult <=0 && dbResult > 0) {
            notifyChanger(bookId, sourceId, userId, false);
        }
        return dbResult;
    }

    @Override
    public int updateCatalogToPaid(String bookId, String sourceId, String userId, String cid) {
        int cacheResult = mCacheInstance.updateCatalogToPaid(bookId, sourceId, userId, cid);
        if (cacheResult > 0) {
            notifyChanger(bookId, sourceId, userId, false);
        }
        int dbResult = mDbInstance.updateCatalogToPaid(bookId, sourceId, userId, cid);
        if (cacheResult <=0 && dbResult > 0) {
            notifyChanger(bookId, sourceId, userId, false);
        }
        return dbResult;
    }

    @Override
    public int updateCatalogListToPaid(String bookId, String sourceId, String userId, List<String> cids, int payMode) {
        int cacheResult = mCacheInstance.updateCatalogListToPaid(bookId, sourceId, userId, cids, payMode);
        if (cacheResult > 0) {
            notifyChanger(bookId, sourceId, userId, false);
        }
        int dbResult = mDbInstance.updateCatalogListToPaid(bookId, sourceId, userId, cids, payMode);
        if (cacheResult <=0 && dbResult > 0) {
            notifyChanger(bookId, sourceId, userId, false);
        }
        return dbResult;
    }

    @Override
    public boolean attachUpdateCatalogToPaid(String bookId, String userId, String[] cids) {
        // The array is wrapped with Arrays.asList. Listeners are notified, with an empty sourceId,
        // only when the DAO call returns true.
        if (cids != null && cids.length > 0 && attachUpdateCatalogToPaidOnBookCover(bookId, userId, Arrays.asList(cids))) {
            notifyChanger(bookId, "", userId, false);
            return true;
        }
        return false;
    }

    @Override
    public boolean attachUpdateCatalogToPaidOnBookCover(String bookId, String userId, List<String> cids) {
        if (cids != null && !cids.isEmpty()) {
            // The cache result is ignored and nothing is notified here. The boolean comes from the
            // DAO alone, and the array overload above does the notifying.
            mCacheInstance.attachUpdateCatalogToPaidOnBookCover(bookId, userId, cids);
            return mDbInstance.attachUpdateCatalogToPaidOnBookCover(bookId, userId, cids);
        }
        return false;
    }

    @Override
    public int updateCatalogToDown(String bookId, String sourceId, String userId, String cid) {
        int cacheResult = mCacheInstance.updateCatalogToDown(bookId, sourceId, userId, cid);
        // The two stores are tracked on their own: a cid can be dirty for the cache, for the DAO,
        // or for both.
        if (cacheResult > 0) {
            notifyChanger(bookId, sourceId, userId, false);
        } else {
            //记录缓存中的脏数据
            if(mDirtyCacheData != null){
                // For example, cache 0 and DAO 1 queue the cid as cache-dirty and notify once,
                // after the DAO step.
                handleDirtyData(bookId, userId, sourceId, cid, mDirtyCacheData);
            }
        }
        int dbResult = mDbInstance.updateCatalogToDown(bookId, sourceId, userId, cid);
        // For example, cache 1 and DAO 0 notify after the cache step and queue the cid as
        // DAO-dirty. When both are above 0, nothing is queued.
        if (cacheResult <= 0 && dbResult > 0) {
            notifyChanger(bookId, sourceId, userId, false);
        } else if (dbResult <= 0){
            //记录数据库中的脏数据
            handleDirtyData(bookId, userId, sourceId, cid, mDirtyDbData);
        }
        return dbResult;
    }

    @Override
    public int updateCatalogReadHeadToDown(String bookId, String sourceId, String userId, String cid) {
        // This follows the same cache-then-DAO notification rule as the pay updates, without any
        // dirty-cid tracking.
        int cacheResult = mCacheInstance.updateCatalogReadHeadToDown(bookId, sourceId, userId, cid);
        if (cacheResult > 0) {
            notifyChanger(bookId, sourceId, userId, false);
        }
        int dbResult = mDbInstance.updateCatalogReadHeadToDown(bookId, sourceId, userId, cid);
        if (cacheResult <= 0 && dbResult > 0) {
            notifyChanger(bookId, sourceId, userId, false);
        }
        return dbResult;
    }

    @Override
    public int attachUpdateCatalogToDown(String bookId, String userId, List<String> cids) {
        // A null or empty cid list returns 0 and touches neither store. Listeners get an empty
        // sourceId.
        if (cids != null && !cids.isEmpty()) {
            int cacheResult = mCacheInstance.attachUpdateCatalogToDown(bookId, userId, cids);
            if (cacheResult > 0) {
                notifyChanger(bookId, "", userId, false);
            }

            int dbResult = mDbInstance.attachUpdateCatalogToDown(bookId, userId, cids);
            if (cacheResult <= 0 && dbResult > 0) {
                notifyChanger(bookId, "", userId, false);
            }
            return dbResult;
        }
        return 0;
    }


    public int batchUpdateCatalogToUnDown(String userId, String bookId, String sourceId, List<String> cids) {
        // This applies the same rule as attachUpdateCatalogToDown, but scoped by sourceId when
        // writing. The notification still carries an empty sourceId.
        if (cids != null && !cids.isEmpty()) {
            int cacheResult = mCacheInstance.batchUpdateCatalogToUnDown(userId, bookId, sourceId, cids);
            if (cacheResult > 0) {
                notifyChanger(bookId, "", userId, false);
            }

            int dbResult = mDbInstance.batchUpdateCatalogToUnDown(userId, bookId, sourceId, cids);
            if (cacheResult <= 0 && dbResult > 0) {
                notifyChanger(bookId, "", userId, false);
            }
            return dbResult;
        }
        return 0;
    }

    @Override
    public ChapterCatalogBean getBookCatalogByCid(String userId, String bookId, String sourceId, String catalogId) {
        // An empty cid returns null before either store is consulted.
        if (TextUtils.isEmpty(catalogId)) {
            return null;
        }
        ChapterCatalogBean result = mCacheInstance.getBookCatalogByCid(userId, bookId, sourceId, catalogId);
        if (result != null) {
            return result;
        }
        return mDbInstance.getBookCatalogByCid(userId, bookId, sourceId, catalogId);
    }

    @Override
    public ChapterCatalogBean getBookCatalogBeanByCid(String userId, String bookId, String sourceId, String catalogId) {
        if (TextUtils.isEmpty(catalogId)) {
            return null;
        }
        ChapterCatalogBean result = mCacheInstance.getBookCatalogBeanByCid(userId, bookId, sourceId, catalogId);
        if (result != null) {
            return result;
        }
        return mDbInstance.getBookCatalogBeanByCid(userId, bookId, sourceId, catalogId);
    }

    @Override
    public ChapterCatalogBean getBookCatalogByChapterIndex(String userId, String bookId, String sourceId,
                                                           int chapterIndex) {
        // An empty user or book returns null. An empty sourceId is passed through.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return null;
        }
        ChapterCatalogBean bean = mCacheInstance.getBookCatalogByChapterIndex(userId, bookId, sourceId, chapterIndex);
        if (bean != null) {
            return bean;
        }
        return mDbInstance.getBookCatalogByChapterIndex(userId, bookId, sourceId, chapterIndex);
    }

    @Override
    public List<ChapterCatalogBean> getBookCatalogListFromChapterIndex(String userId, String bookId, String sourceId,
                                                                       int index, int catalogCount) {
        List<ChapterCatalogBean> list = null;
        list = mCacheInstance.getBookCatalogListFromChapterIndex(userId, bookId, sourceId, index, catalogCount);
        // Only a null list counts as a cache miss; an empty list from the cache is returned as it
        // is.
        if (list != null) {
            return list;
        }
        return mDbInstance.getBookCatalogListFromChapterIndex(userId, bookId, sourceId, index, catalogCount);
    }

    @Override
    public List<ChapterCatalogBean> getBookCatalogBeanListFromChapterIndex(String userId, String bookId,
                                                                           String sourceId, int index, int catalogCount) {
        List<ChapterCatalogBean> list = null;
        list = BookCatalogCache.getInstance().getBookCatalogBeanListFromChapterIndex(userId, bookId, sourceId, index,
                catalogCount);
        // Unlike getBookCatalogListFromChapterIndex, an empty cache list also falls through to the
        // DAO.
        if (list != null && list.size() > 0) {
            return list;
        }
        return mDbInstance.getBookCatalogBeanListFromChapterIndex(userId, bookId, sourceId, index, catalogCount);
    }

    @Override
    public List<ChapterCatalogBean> getAllCatalog(String userId, String bookId, String sourceId) {
        // With false, a list loaded from the DAO is not put into the cache, so later calls go to
        // the DAO again.
        return getAllCatalog(userId, bookId, sourceId, false);
    }

    /**
     * 获取目录
     *
     * @param userId    用户id
     * @param bookId    书籍id
     * @param sourceId  书籍来源ID
     * @param isComics  是否把从数据库获取的目录数据加入缓存
     * @return 目录信息
     */
    public List<ChapterCatalogBean> getAllCatalog(String userId, String bookId, String sourceId,
                                                  boolean isComics) {
        List<ChapterCatalogBean> lists = null;
        lists = mCacheInstance.getAllCatalog(userId, bookId, sourceId);
        // Dirty cids are replayed only on the DAO path below, never on a cache hit.
        if (lists != null) {
            BookChapterUtils.mergeVolumeChapterNames(lists);
            return lists;
        }

        lists = mDbInstance.getAllCatalog(userId, bookId, sourceId);
        if (lists != null && !lists.isEmpty()) {
            if (isComics) {
                // 把从数据库获取的目录数据,加入缓存
                mCacheInstance.setCatalog(bookId, sourceId, userId, lists);
            }
            BookChapterUtils.mergeVolumeChapterNames(lists);
            // The key has the same bookId_user_sourceId form as the one built by handleDirtyData.
            // The replay runs after lists was read, so listeners see its effect through the
            // isRefresh notification, not through the returned list.
            if (TextUtils.equals(bookId + "_" + userId + "_" + sourceId, mDirtyDataKey)) {
                dealWithDirtyData(bookId, userId, sourceId, mDirtyCacheData, mDirtyDbData);
            }
            return lists;
        }
        // This is null or empty when the DAO has no rows for the book.
        return lists;
    }

    /**
     * 处理脏数据
     *
     * @param bookId      书籍ID
     * @param userName    用户ID
     * @param sourceId    书籍来源ID
     * @param dirtyCacheCids 脏数据CIDs
     * @param dirtyDbCids 脏数据CIDs
     */
    private void dealWithDirtyData(String bookId, String userName, String sourceId, List<String> dirtyCacheCids, List<String> dirtyDbCids) {
        // The DAO retry runs first, so rows read back for the cache already carry the retried
        // download state. DAO cids are cleared only when the batch changed rows; otherwise they
        // wait for the next load. Cache cids are cleared even if nothing could be reloaded.
        // mDirtyDataKey is left as it is.
        boolean needNotify = false;
        if (dirtyDbCids != null && !dirtyDbCids.isEmpty()) {
            int dbResult = mDbInstance.attachUpdateCatalogToDown(bookId, userName, dirtyDbCids);
            if (dbResult > 0) {
                needNotify = true;
                dirtyDbCids.clear();
            }
        }
        if (dirtyCacheCids != null && !dirtyCacheCids.isEmpty()) {
            List<ChapterCatalogBean> mDirtyCacheChapters = mDbInstance.getCatalogsByCids(userName, bookId, sourceId, dirtyCacheCids);
            if (mDirtyCacheChapters != null && !mDirtyCacheChapters.isEmpty()) {
                if (mCacheInstance.updateCatalogList(userName, bookId, sourceId, mDirtyCacheChapters, true)) {
                    needNotify = true;
                }
            }
            dirtyCacheCids.clear();
        }
        if (needNotify) {
            // A single refresh notification covers both replays.
            notifyChanger(bookId, sourceId, userName, true);
        }
    }

    @Override
    public List<ChapterCatalogBean> getAllChapterCatalog(String userId, String bookId, String sourceId) {
        List<ChapterCatalogBean> list = mCacheInstance.getAllChapterCatalog(userId, bookId, sourceId);
        // Only a null list counts as a miss.
        if (list != null) {
            return list;
        }
        return mDbInstance.getAllChapterCatalog(userId, bookId, sourceId);
    }

    @Override
    public long getChapterCount(String userId, String bookId, String sourceId) {

        long count = mCacheInstance.getChapterCount(userId, bookId, sourceId);
        // A count of 0 from the cache is a valid hit; only -1 or lower falls back to the DAO.
        if (count > -1) {
            return count;
        }
        return mDbInstance.getChapterCount(userId, bookId, sourceId);
    }

    @Override
    public long isDownLoadNorvezaBookCatalog(String userId, String bookId) {
        long id = mCacheInstance.isDownLoadNorvezaBookCatalog(userId, bookId);
        // A cache result above -1 is returned as found; otherwise the DAO answers.
        if (id > -1) {
            return id;
        }
        return mDbInstance.isDownLoadNorvezaBookCatalog(userId, bookId);
    }

    @Override
    public int updateAllCatalogToDown(String bookId, String userId) {
        // This affects every chapter of the book with no sourceId filter, so listeners get an
        // empty sourceId.
        int cacheResult = mCacheInstance.updateAllCatalogToDown(bookId, userId);
        if (cacheResult > 0) {
            notifyChanger(bookId, "", userId, false);
        }
        int dbResult = mDbInstance.updateAllCatalogToDown(bookId, userId);
        if (cacheResult <=0 && dbResult > 0) {
            notifyChanger(bookId, "", userId, false);
        }
        return dbResult;
    }

    @Override
    public int updateAllCatalogToUnDown(String bookId, String userId) {
        // This mirrors updateAllCatalogToDown for the undownloaded state, with the same
        // notification rule.
        int cacheResult = mCacheInstance.updateAllCatalogToUnDown(bookId, userId);
        if (cacheResult > 0) {
            notifyChanger(bookId, "", userId, false);
        }
        int dbResult = mDbInstance.updateAllCatalogToUnDown(bookId, userId);

        if (cacheResult <=0 && dbResult > 0) {
            notifyChanger(bookId, "", userId, false);
        }
        return dbResult;
    }

    @Override
    public long getChapterDownLoadCount(String userId, String bookId) {
        // As with getChapterCount, 0 from the cache is returned rather than treated as a miss.
        long count = mCacheInstance.getChapterDownLoadCount(userId, bookId);
        if (count > -1) {
            return count;
        }
        return mDbInstance.getChapterDownLoadCount(userId, bookId);
    }

    @Override
    public List<String> getNeedDownLoadCidList(String userId, String bookId, String sourceId, List<String> cids) {
        // A null or empty cid list returns null, not an empty list.
        if (cids != null && !cids.isEmpty()) {
            List<String> results = null;
            results = mCacheInstance.getNeedDownLoadCidList(userId, bookId, sourceId, cids);
            if (results != null) {
                return results;
            }
            return mDbInstance.getNeedDownLoadCidList(userId, bookId, sourceId, cids);
        }
        return null;
    }

    @Override
    public int deleteBookCatalogByBookId(String bookId, String sourceId, String userId) {
        int cacheResult = mCacheInstance.deleteBookCatalogByBookId(bookId, sourceId, userId);
        // The cache count is returned when it is above 0. For example, cache 2 and DAO 5 return 2.
        // Cache 0 and DAO 5 return 5. When both are 0 or less, the cache value is returned.
        int result = cacheResult;
        if (cacheResult > 0) {
            // Deletion notifies with isRefresh true, unlike the update methods.
            notifyChanger(bookId, sourceId, userId, true);
        }
        AppLog.info(TAG, "result=" + cacheResult);

        int dbResult = mDbInstance.deleteBookCatalogByBookId(bookId, sourceId, userId);
        if (cacheResult <=0 && dbResult > 0) {
            notifyChanger(bookId, sourceId, userId, true);
            result = dbResult;
        }
        AppLog.info(TAG, "dbResult=" + dbResult);
        return result;
    }

    @Override
    public int deleteBookCatalogByList(List<BookMarkInfo> list) {
        // This deletes from both stores without notifying listeners. The result comes from the DAO
        // alone.
        mCacheInstance.deleteBookCatalogByList(list);
        return mDbInstance.deleteBookCatalogByList(list);
    }

    /**
     * 通过Cid 获取目录信息
     *
     * @param userName  用户名
     * @param bookId    书籍Id
     * @param sourceId  书籍来源
     * @param cids      目录Id列表
     * @return          目录信息
     */
    public List<ChapterCatalogBean> getCatalogListByIdList(String userName, String bookId, String sourceId, final List<String> cids) {
        List<ChapterCatalogBean> result = mCacheInstance.getCatalogListByIdList(userName, bookId, sourceId, cids);
        // A null or empty cache result falls through to the DAO.
        if (result != null && !result.isEmpty()) {
            return result;
        }
        return mDbInstance.getCatalogListByIdList(userName, bookId, sourceId, cids);
    }

    /**
     * 注册catalog变动监听器
     *
     * @param listener catalog变动监听器
     */
    public void registerCataLogListener(CatalogChangerListener listener) {
        // Duplicates are ignored. notifyChanger iterates a snapshot of this copy-on-write list, so
        // registering or unregistering during a notification is safe.
        if (mCatalogChangerListenerList != null && !mCatalogChangerListenerList.contains(listener)) {
            mCatalogChangerListenerList.add(listener);
        }
    }

    /**
     * 注册catalogActivity监听器
     *
     * @param listener listener
     */
    public void registerCatalogActivity(CatalogChangerActivityListener listener) {
        // A null argument clears the slot.
        mCatalogChangerActivityListener = listener;
    }

    /**
     * 解注册
     *
     * @param listener listener
     */
    public void unRegisterCatalogActivity(CatalogChangerActivityListener listener) {
        // It clears only when the same instance is passed. A late unregister from an older
        // activity therefore leaves a newer registration in place.
        if (listener != null && mCatalogChangerActivityListener == listener) {
            mCatalogChangerActivityListener = null;
        }
    }

    /**
     * 解注册catalog变动监听器
     *
     * @param listener catalog变动监听器
     */
    public void unRegisterCataLogListener(CatalogChangerListener listener) {
        if (mCatalogChangerListenerList != null) {
            mCatalogChangerListenerList.remove(listener);
        }
    }

    /**
     * 通知catalog变动
     *
     * @param bookId    bookId
     * @param sourceId  sourceId
     * @param userId    userId
     * @param isRefresh isRefresh 是否刷新数据
     */
    private void notifyChanger(String bookId, String sourceId, String userId, boolean isRefresh) {
        // Listeners run in registration order on the calling thread. An exception from one
        // listener propagates out and skips the remaining listeners and the activity listener.
        if (mCatalogChangerListenerList != null) {
            for (CatalogChangerListener listener : mCatalogChangerListenerList) {
                listener.onCatalogChanger(bookId, sourceId, userId, isRefresh);
            }
        }
        if (mCatalogChangerActivityListener != null) {
            mCatalogChangerActivityListener.onCatalogChanger();
        }
    }

    /**
     * After this call, queued dirty cids are gone and are never replayed.
     */
    public void clearCache() {
        // 清除所有的缓存
        mCacheInstance.destroy();
        //清除脏数据缓存
        clearDirtyData();
    }

    private void clearDirtyData() {
        if (mDirtyDbData != null) {
            mDirtyDbData.clear();
        }

        if (mDirtyCacheData != null) {
            mDirtyCacheData.clear();
        }

        // With the key empty, the next dirty cid always starts a fresh key.
        mDirtyDataKey = "";
    }

    private void handleDirtyData(String bookId, String userName, String sourceId, String cid, List<String> dirtyData) {
        if (dirtyData == null) {
            return;
        }

        // For example, book b1, user u and source s give the key b1_u_s. This is the same form
        // getAllCatalog compares against.
        String keyStr = new StringBuilder(bookId).append("_")
                .append(userName)
                .append("_")
                .append(sourceId)
                .toString();
        // Same book: the cid is appended, and duplicates are not filtered. Another book: both lists
        // restart, so the lists hold cids of one book only.
        if (TextUtils.equals(keyStr, mDirtyDataKey)) {
            dirtyData.add(cid);
        } else {
            // clearDirtyData empties both lists and not just dirtyData, so a cid queued for the
            // other store under the old key is dropped.
            clearDirtyData();
            mDirtyDataKey = keyStr;
            dirtyData.add(cid);
        }
    }
}
