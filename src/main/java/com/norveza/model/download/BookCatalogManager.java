/*
 * Fetches a book's chapter catalog from the server, stores it in the local catalog table and the
 * book-info record, and flattens the response into ChapterCatalogBean lists.
 * getBookCatalogByBidAndSid reads the database first and fetches synchronously only when nothing
 * is stored or, if asked to check, the stored update flag is 1 or 2. fetchCatalog and
 * fetchCatalogAsync both run saveCatalog before reporting success. loadCatalogOnce tracks requests
 * in flight and their callbacks in two static maps keyed by CacheKey, and finishLoad clears both
 * and wakes synchronous waiters.
 */
package com.norveza.model.download;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterItem;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.event.RefreshBookInfoEvent;
import com.norveza.model.bean.CatalogData;
import com.norveza.model.bean.CatalogInfoData;
import com.norveza.model.book.CatalogRequest;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BookCatalogManager {
    public final static String TAG = CommonUtils.addSqPrefix(BookCatalogManager.class.getSimpleName());
    private static BookCatalogManager instance = null;
    /**
     * Marks each key whose catalog request is in flight. loadCatalogOnce adds the entry before
     * requesting, and finishLoad removes it on success or failure. Every stored value is an
     * autoboxed true, which is the shared Boolean.TRUE object.
     */
    private static ConcurrentHashMap<CacheKey, Boolean> pendingFetches = new ConcurrentHashMap<>();
    /**
     * Callbacks registered per key. The lists are created and changed only while holding the lock
     * on this map, and finishLoad drops a key's list when its request ends.
     */
    private static ConcurrentHashMap<CacheKey, ArrayList<CatalogCallback>> catalogCallbacks = new ConcurrentHashMap<>();

    /**
     * fetchCatalog reports success by calling onBookCatalogLoaded(null) and then onCatalogLoaded
     * with the raw response, while fetchCatalogAsync calls only onBookCatalogLoaded(null). Neither
     * passes a CatalogData, so implementations read the saved catalog themselves.
     */
    public interface CatalogCallback {
        void onCatalogLoaded(CatalogInfoData catalog);
        void onBookCatalogLoaded(CatalogData catalogData);
        void onLoadFailed();
    }

    /**
     * Needs a response with meta and a chapter list, otherwise nothing is written. Update type 0
     * returns before any write and posts no event. Type 1 goes to updateCatalogList and any other
     * type goes to saveOrUpdateCatalog, both with the chapters from buildChapters.
     */
    private static void saveCatalog(final String bookId, final String sourceId, CatalogInfoData data, String uid, boolean isNeedNotice) {
        if (null == data || data.getMeta() == null || data.getChapterList() == null) {
            return;
        }
        boolean success;
        if (data.getMeta().getUpdateType() == 0) {
            return;
        } else if (data.getMeta().getUpdateType() == 1) {
            success = BookCatalogDataHelper.getInstance().updateCatalogList(uid, bookId, sourceId, buildChapters(bookId, uid, data), true);
        } else {
            success = BookCatalogDataHelper.getInstance().saveOrUpdateCatalog(uid, bookId, sourceId, buildChapters(bookId, uid, data),true);
        }
        // Looked up with an empty source id. When no record exists, a new bean is filled in
        // instead.
        BookInfoBean bookInfo = BookInfoProvider.getInstance().getBookInfoBean("", bookId, uid);
        if (bookInfo == null) {
            bookInfo = new BookInfoBean();
        }
        bookInfo.setBookId(bookId);
        bookInfo.setSourceId(sourceId);
        bookInfo.setCheckupParams(data.getMeta().getCheckupParams());
        // Starts as the server's update type and is replaced below only when the chapter save
        // succeeded.
        bookInfo.setUpdateCatalog(data.getMeta().getUpdateType());
        final int oid_max = data.getMeta().getTotalChapterNum();
        bookInfo.setBookMaxOid(oid_max);

        if (success) {
            // 本地章节数与总章节数不一致时标记为需要更新目录
            int count = (int) BookCatalogDataHelper.getInstance().getChapterCount(uid, bookId,sourceId);
            // Example: the response says 120 chapters but the table holds 118 after saving, so the
            // flag becomes 2, which getBookCatalogByBidAndSid treats as needing another fetch.
            // With 120 stored, it becomes 0.
            if (count != oid_max) {
                bookInfo.setUpdateCatalog(2);
            } else {
                bookInfo.setUpdateCatalog(0);
            }

        }

        bookInfo.setUserId(uid);
        bookInfo.setSourceType(1);

        final int ret = BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfo);

        AppLog.info("updatacatalog", "saveOrUpdateBookData num = " + ret + ",bookUpdateTime= " + bookInfo.getBookUpdateTime());
        // Posted after every save that gets this far, whatever count saveOrUpdateBookInfo
        // returned.
        EventBus.post(new RefreshBookInfoEvent());

    }



    /**
     * Flattens the response's groups into one list in response order, skipping null groups, null
     * volume lists and null volumes. A null or empty catalog gives an empty list. Each chapter's
     * URL is the meta base URL joined to the volume's URL, so base "b/" and volume URL "c1" give
     * "b/c1". Without meta, the base is an empty string.
     */
    public static List<ChapterCatalogBean> buildChapters(String bookId, String uid, CatalogInfoData catalogData) {
        List<ChapterCatalogBean> chapters = new ArrayList<>();
        if (catalogData == null || catalogData.getChapterList() == null || catalogData.getChapterList().isEmpty()) {
            return chapters;
        }

        String checkupParams = "";
        String mBaseUrl = "";
        CatalogInfoData.Meta meta = catalogData.getMeta();
        if (meta != null) {
            mBaseUrl = catalogData.getMeta().getBaseUrl();
            catalogData.getMeta().getTotalChapterNum();
            checkupParams = catalogData.getMeta().getCheckupParams();
        }
        List<CatalogInfoData.ChapterList> mChapters = catalogData.getChapterList();
        for (int j = 0; j < mChapters.size(); j++) {
            // chapter是卷结构
            CatalogInfoData.ChapterList catalogChapter = mChapters.get(j);
            if (catalogChapter != null) {
                List<CatalogInfoData.Volume> volumes = catalogChapter.getVolumeList();
                if (volumes != null) {
                    for (int i = 0; i < volumes.size(); i++) {
                        CatalogInfoData.Volume volume = volumes.get(i);
                        if (volume != null) {
                            String chapterUrl = mBaseUrl + volume.getUrl();
                            ChapterCatalogBean chapterBean = new ChapterCatalogBean();
                            chapterBean.setBookId(bookId);
                            chapterBean.setChapterContentUrl(chapterUrl);
                            chapterBean.setChapterId(volume.getChapterId());
                            chapterBean.setChapterName(volume.getName());
                            chapterBean.setChapterState(1);
                            // Free volumes get pay mode 0, and every other volume gets 1.
                            chapterBean.setPayMode(volume.getIsFree() ? 0 : 1);
                            chapterBean.setOId(volume.getOrdid());
                            chapterBean.setVolumeId(catalogChapter.getVolumeId());
                            chapterBean.setVolOrder(catalogChapter.getVolumeOrder());
                            chapterBean.setShelf(volume.getStatus());
                            chapterBean.setChapterWordCount(volume.getWordCount());
                            chapterBean.setCheckupParams(checkupParams);
                            chapters.add(chapterBean);
                            // Setting the user after adding still takes effect, because the list
                            // holds a reference to this same bean.
                            chapterBean.setUserId(uid);
                        }
                    }
                }
            }
        }
        return chapters;
    }

    /**
     * Lazily creates the one instance under the class lock. All shared state is static, so the
     * instance only carries the non-static entry points.
     */
    public synchronized static BookCatalogManager getInstance() {
        if (instance == null) {
            instance = new BookCatalogManager();
        }

        return instance;
    }

    /**
     * Returns the stored catalog plus book info as CatalogData, or null when no chapters can be
     * found or no book-info record exists. A fetch, when needed, is synchronous on the calling
     * thread. Its callback refills catalogList in place, which is why the list is final and
     * mutated rather than reassigned.
     */
    public static CatalogData getBookCatalogByBidAndSid(final String bookId, final String sourceId, final String uid, final int orderId, final String bookStatus, boolean isCheckUpdate) {
        final List<ChapterCatalogBean> catalogList = new ArrayList<ChapterCatalogBean>();
        // 直接读取db缓存
        List<ChapterCatalogBean> tmpList = BookCatalogDataHelper.getInstance().getAllCatalog(uid, bookId, sourceId);
        if (null != tmpList && !tmpList.isEmpty()) {
            catalogList.addAll(tmpList);
        }
        // When isCheckUpdate is false, this blank bean, not the database record, supplies the
        // update type and check-up params for any fetch.
        BookInfoBean mBookInfoBean = new BookInfoBean();
        boolean isNeedUpdate = false;
        if (isCheckUpdate) {
            // A null result keeps isNeedUpdate false and, below, leaves the default update type 2
            // and empty params.
            mBookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(sourceId, bookId, uid);
            if (mBookInfoBean != null) {
                isNeedUpdate = mBookInfoBean.getUpdateCatalog() == 1
                        || mBookInfoBean.getUpdateCatalog() == 2;
            }
            AppLog.info("BookcatalogManager", "getBookCatalogByBidAndSid() bookId=" + bookId+",isCheckUpdate="+isCheckUpdate +", isNeedUpsdate="+isNeedUpdate);
        }
        int updateCatalog = 2;// 没有书籍信息时默认为2
        String checkupParams = "";
        if (mBookInfoBean != null) {
            updateCatalog = mBookInfoBean.getUpdateCatalog();
            checkupParams = mBookInfoBean.getCheckupParams();
        }

        // Example: with isCheckUpdate true, no stored chapters and no book-info record, the fetch
        // goes out with update type 2 and empty params.
        if (isNeedUpdate || catalogList.isEmpty()) {
            int updateType = updateCatalog;
            String params = checkupParams;
            // fetchCatalog blocks until the request ends, so catalogList is already refilled when
            // the empty check below runs.
            fetchCatalog(bookId, sourceId, uid, updateType, params, new CatalogCallback() {
                @Override
                public void onCatalogLoaded(CatalogInfoData catalog) {
                }

                @Override
                public void onBookCatalogLoaded(CatalogData catalogData) {
                    // fetchCatalog calls this with null once it has saved the fetched chapters: read them
                    List<ChapterCatalogBean> tmpList = BookCatalogDataHelper.getInstance().getAllCatalog(uid, bookId, sourceId);
                    // A read that finds nothing keeps the previously cached list instead of
                    // clearing it.
                    if (null != tmpList && !tmpList.isEmpty()) {
                        catalogList.clear();
                        catalogList.addAll(tmpList);
                    }
                }
                @Override
                public void onLoadFailed() {
                }
            });
        }

        if (catalogList.isEmpty()) {
            return null;
        }
        // Read again after any fetch so the returned metadata reflects what saveCatalog just
        // stored.
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(sourceId, bookId, uid);
        if (bookInfoBean != null) {
            CatalogData catalogData = new CatalogData();
            catalogData.setAuthorName(bookInfoBean.getBookAuthorName());
            catalogData.setBookId(bookId);
            catalogData.setSourceId(sourceId);
            catalogData.setBookName(bookInfoBean.getBookName());
            catalogData.setImgUrl(bookInfoBean.getBookCoverImgUrl());
            catalogData.setHide(bookInfoBean.getBookHideState());
            catalogData.setCoverIsOpen(bookInfoBean.getCoverHideState());
            catalogData.setReadIsOpen(bookInfoBean.getReadHideState());
            catalogData.setOidMax(bookInfoBean.getBookMaxOid());
            catalogData.setWordCount(bookInfoBean.getBookWordCount());
            catalogData.setChapterList(catalogList);
            return catalogData;
        }
        return null;
    }

    /**
     * 同步请求目录，请求成功时保存目录到本地数据库并回调给调用者
     */
    public static void fetchCatalog(final String bookId, final String sourceId, final String uid, final int catalogType, String params,
            final CatalogCallback callback) {
        // Blocking request on the caller's thread. callback must be non-null because every outcome
        // calls it, and the response is saved before success is reported.
        CatalogRequest task = new CatalogRequest(bookId, params, catalogType);
        HttpResult<CatalogInfoData> result = task.fetchCatalog();
        if (result.isSuccessStatus()) {
            saveCatalog(bookId, sourceId, result.getData(),uid, false);
            callback.onBookCatalogLoaded(null);
            callback.onCatalogLoaded(result.getData());
        } else {
            callback.onLoadFailed();
        }
    }

    /**
     * 异步请求目录，请求完成时回调给调用者
     */
    public static void fetchCatalogAsync(final String bookId, final String sourceId, final String uid, final int catalogType, String params,
            final CatalogCallback callback) {
        CatalogRequest task = new CatalogRequest(bookId, params, catalogType);
        // The request object delivers its result later through this listener. A success with null
        // data counts as a failure, and onCatalogLoaded is never called on this path.
        task.requestCatalog(new CatalogRequest.CatalogCallback() {
            @Override
            public void onSuccess(CatalogInfoData catalogData) {
                if (catalogData != null) {
                    saveCatalog(bookId, sourceId, catalogData, uid,false);
                    callback.onBookCatalogLoaded(null);
                } else {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onError(HttpException errorInfo) {
                callback.onLoadFailed();
            }
        });
    }

    /**
     * 无回调的目录请求，且不检测本地目录，静默刷新目录
     */
    public static void fetchCatalogSilently(final String bookId, final String sourceId, final String uid, int type, int role) {
        CatalogCallback callback = new CatalogCallback() {
            @Override
            public void onCatalogLoaded(CatalogInfoData catalog) {
            }

            @Override
            public void onBookCatalogLoaded(CatalogData catalogData) {
            }

            @Override
            public void onLoadFailed() {
            }
        };

        // Only book types 1 and 9 trigger a refresh, always asynchronous with update type 2 and
        // empty params. Results are saved but nobody is notified.
        if (type == 1 || type == 9) {
            fetchCatalogAsync(bookId, sourceId, uid, 2, "", callback);
        }
    }
    /**
     * 异步请求目录的结果封装
     */
    public void loadCatalog(final String bid, final String uid, final CatalogCallback callback) {
        // Asynchronous load with an empty source id, and callback may be null.
        this.loadCatalogOnce(bid, "", uid, callback, false);
    }

    /**
     * 登记回调并请求目录
     *
     * @param isSync
     *            是否同步
     */
    private static void loadCatalogOnce(final String bid, final String sid, final String uid, final CatalogCallback callback, boolean isSync) {
        // The callback is registered before the pending check. Only a synchronous call waits on a
        // pending request, and an asynchronous call for the same key starts another request
        // regardless.
        final CacheKey key = new CacheKey(bid, sid, uid);
        Boolean obj = pendingFetches.get(key);
        addCallback(key, callback);
        // Waits on the stored Boolean, which is Boolean.TRUE, the same monitor finishLoad
        // notifies. Once woken, the caller returns without fetching anything itself.
        if (isSync && obj != null && obj) { //同步时，如果需要等待，则等待
            try {
                synchronized (obj) {
                    obj.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }
        // 标记该目录正在请求
        pendingFetches.put(key, true);

        // Clears the key's pending state before forwarding success or failure, so a callback that
        // loads the same key again starts a new request. onCatalogLoaded does not clear it.
        final CatalogCallback wrapped = new CatalogCallback() {
            @Override
            public void onCatalogLoaded(CatalogInfoData catalog) {
                if (callback != null) {
                    callback.onCatalogLoaded(catalog);
                }
            }

            @Override
            public void onBookCatalogLoaded(CatalogData catalogData) {
                finishLoad(key);
                if (callback != null) {
                    callback.onBookCatalogLoaded(catalogData);
                }
            }

            @Override
            public void onLoadFailed() {
                finishLoad(key);
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        };

        if (isSync) {//同步请求
            fetchCatalog(bid, sid, uid, 2, "", wrapped);
        }else {
            fetchCatalogAsync(bid, sid, uid, 2, "", wrapped);
        }
    }

    /**
     * Every in-flight key shares the Boolean.TRUE monitor, so notifyAll wakes synchronous waiters
     * for all keys, not only this one.
     */
    private static void finishLoad(CacheKey key) {
        pendingFetches.remove(key);
        synchronized (catalogCallbacks) {
            catalogCallbacks.remove(key);
        }
        synchronized (Boolean.TRUE) {
            Boolean.TRUE.notifyAll();
        }
    }

    /**
     * Null callbacks are not stored. A key's list is created on first use and extended afterwards.
     */
    private static void addCallback(CacheKey key, CatalogCallback callback) {
        if (callback == null) {
            return;
        }

        synchronized (catalogCallbacks) {
            ArrayList<CatalogCallback> callbacks = catalogCallbacks.get(key);
            if (callbacks == null) {
                callbacks = new ArrayList<CatalogCallback>();
            }
            callbacks.add(callback);
            catalogCallbacks.put(key, callbacks);
        }
    }

    /**
     * Identifies a catalog load by book, source and user ids. A null and an empty sid or uid count
     * as equal, while bid is compared with equals on a non-null value.
     */
    private static class CacheKey {
        public String bid;
        public String sid;
        public String uid;

        CacheKey(String bid, String sid, String uid) {
            this.bid = bid;
            this.sid = sid;
            this.uid = uid;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CacheKey) {
                CacheKey cacheKey = (CacheKey) o;
                return (TextUtils.isEmpty(sid) && TextUtils.isEmpty(cacheKey.sid) || (!TextUtils.isEmpty(sid) && sid.equals(cacheKey.sid)))
                        && (bid != null && bid.equals(cacheKey.bid))
                        && ((TextUtils.isEmpty(uid) && TextUtils.isEmpty(cacheKey.uid)) || (!TextUtils.isEmpty(uid) && uid.equals(cacheKey.uid)));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Null and empty strings both contribute 0, matching equals, so keys that equals
            // treats as the same also hash the same.
            int hash = 16;
            hash = 31 * hash + (TextUtils.isEmpty(bid) ? 0 : bid.hashCode());
            hash = 31 * hash + (TextUtils.isEmpty(sid) ? 0 : sid.hashCode());
            hash = 31 * hash + (TextUtils.isEmpty(uid) ? 0 : uid.hashCode());

            return hash;
        }

        public String toString() {
            return uid + "_" + bid + "_" + sid;
        }
    }

    /**
     * 同步获取目录接口
     */
    public ChapterItem getChapterResult(final String bid_p, final String sid_p, final String uid_p, final boolean obtainChapterContentUrl) {
        // The fetch uses an empty source id and saves under an empty user id.
        return fetchChapterResult(bid_p, uid_p, obtainChapterContentUrl);
    }

    /**
     * 获取目录及书籍相关信息
     */
    private ChapterItem fetchChapterResult(final String bid, final String uid, final boolean obtainChapterContentUrl) {
        // Requests update type 2 synchronously and saves the response before checking its status,
        // since saveCatalog ignores null data. An OutOfMemoryError is caught and yields null.
        try {
            ChapterItem result = new ChapterItem();
            // CatalogRequest请求目录
            CatalogRequest catalogRequest = new CatalogRequest(bid, "", 2);
            // 同步请求目录
            HttpResult<CatalogInfoData> catalogInfoHttpResult = catalogRequest.fetchCatalog();
            // 将目录存到数据库
            saveCatalog(bid, "", catalogInfoHttpResult.getData(),"", false);
            if (!catalogInfoHttpResult.isSuccessCode() || !catalogInfoHttpResult.isSuccessStatus()) // 获取目录不成功
            {
                return null;
            }
            CatalogInfoData catalogData = catalogInfoHttpResult.getResult();
            // A missing chapter list or meta returns null rather than an empty result.
            if (catalogData != null && catalogData.getChapterList() != null && catalogData.getMeta() != null) {
                List<CatalogInfoData.ChapterList> mChapters = catalogData.getChapterList();
                // 获取chapter
                for (int i = 0; i < mChapters.size(); i++) {
                    CatalogInfoData.ChapterList catalogChapter = mChapters.get(i);
                    if (catalogChapter != null) {
                        List<CatalogInfoData.Volume> volumes = catalogChapter.getVolumeList();
                        if (volumes != null && !volumes.isEmpty()) {
                            // break leaves only the volume loop, so each group overwrites
                            // result.chapter with its first non-null volume: groups [a1, a2] and
                            // [b1] end with b1.
                            for (int j = 0; j < volumes.size(); j++) {
                                CatalogInfoData.Volume volume = volumes.get(j);
                                if (volume != null) {
                                    String baseUrl = catalogData.getMeta().getBaseUrl();
                                    ChapterCatalogBean chapterBean = new ChapterCatalogBean();
                                    chapterBean.setVolumeId(catalogChapter.getVolumeId());
                                    chapterBean.setVolOrder(catalogChapter.getVolumeOrder());
                                    chapterBean.setChapterContentUrl(baseUrl + volume.getUrl());
                                    chapterBean.setChapterId(volume.getChapterId());
                                    chapterBean.setPayMode(volume.getIsFree() ? 0 : 1);
                                    chapterBean.setChapterName(volume.getName());
                                    chapterBean.setOId(volume.getOrdid());
                                    chapterBean.setShelf(volume.getStatus());
                                    chapterBean.setChapterWordCount(volume.getWordCount());
                                    result.chapter = chapterBean;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Returned even when no volume was found, in which case chapter is left as
                // ChapterItem initialized it.
                return result;
            }
        } catch (OutOfMemoryError e) {

        }
        return null;
    }
}
