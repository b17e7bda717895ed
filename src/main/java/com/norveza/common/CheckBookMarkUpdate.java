/*
 * Checks the current user's shelf books and collection entries against a server for chapter
 * updates, writes the answers into the local bookmark, book-info and update stores, and fetches
 * discount and privilege data for books. On the shelf path, checkShelfUpdate first guards with
 * updateState (busy or recently refreshed), then runs requestShelfUpdate on a background task.
 * That method gathers bookmarks and collection rows into index-aligned lists of id, chapter count
 * and update time, and requestUpdateCheckWithCallback sends them, applies the returned list
 * through applyUpdateInfos and reports a RESULT_* code. queryUpdateType and getBookUpdateType do
 * the same for one book, through a callback or a return value. The privilege path runs
 * doCheckPrivilege, then applyDiscountList, which builds a PrivilegeResult with toReadPayInfo and
 * rebuilds countdowns with refreshActivityCountdown.
 */
package com.norveza.common;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.activity.request.PayRequestHandler;
import com.norveza.activity.request.ProductListAdapter;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.bookshelf.bookmark.sync.BookmarkSyncManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.support.global.AppLog;
import com.norveza.base.common.MyTask;
import com.norveza.common.utils.ActivityTimeUtils;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.network.data.Result;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.CollectionInfoDao;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.CollectionInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.privilege.PrivilegeDataManager;
import com.norveza.model.download.DownloadManager;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeInfo;
import com.norveza.model.bean.gson.CheckBookUpdateInfo;
import com.norveza.model.bean.gson.CheckBooksUpdateSQInfo;
import com.norveza.model.bean.gson.PrivilegeBookInfo;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.model.bean.gson.PrivilegeInfoTransactionInfo;
import com.norveza.model.store.BookUpdateStore;
import com.norveza.model.store.ReadingModeState;
import com.norveza.support.appconfig.AppConfig2;
import com.norveza.y4.pay.PrivilegeResult;
import com.norveza.y4.pay.ReadPayListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton reached through getInstance. Its only per-instance state is updateState.
 * The network request paths (queryUpdateType, requestShelfUpdate, getBookUpdateType) all lock the
 * class object, so at most one of them builds and sends a request at a time.
 */
public class CheckBookMarkUpdate {
    /**
     * Passed with MAX_BOOKMARK_PAGE_SIZE as the limits for getUpdateBookMarkList in
     * requestShelfUpdate, so they bound how many bookmarks one shelf check can send.
     */
    private static final int MAX_BOOKMARK_QUERY_COUNT = 300;
    private static final int MAX_BOOKMARK_PAGE_SIZE = 50;
    private static final String LOGTAG = CommonUtils.addSqPrefix("CheckBookMarkUpdate");
    private static CheckBookMarkUpdate instance;

    /**
     * Result codes carried by BatchCheckCallback, ShelfCheckCallback and CheckResult. UpdateState
     * counts EMPTY, NO_UPDATE and HAS_UPDATE as a completed check. FAILED means the server call
     * did not return code 200 with a body. BUSY and CACHED come only from checkShelfUpdate, before
     * any request is made.
     */
    public static final int RESULT_EMPTY = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_NO_UPDATE = 2;
    public static final int RESULT_HAS_UPDATE = 3;
    public static final int RESULT_BUSY = 4;
    public static final int RESULT_CACHED = 5;

    /**
     * Shared by the thread calling checkShelfUpdate and the background task that finishes the
     * check. It is also the lock object for the busy and cache tests, and reset() synchronizes on
     * the same instance.
     */
    private UpdateState updateState = new UpdateState();

    /**
     * Tracks whether a shelf check is running and what it returned. inProgress stays true from
     * start() until reset(), and while it is true every checkShelfUpdate call is answered with
     * RESULT_BUSY.
     */
    private static class UpdateState {
        public boolean inProgress = false;
        public boolean hasUpdates = false;
        public int firstResult = RESULT_NO_UPDATE;
        public int secondResult = RESULT_NO_UPDATE;

        /**
         * Called only while checkShelfUpdate holds the updateState lock. It sets inProgress first
         * thing, so a second caller entering the lock after this sees the check as running.
         */
        public void start() {
            inProgress = true;
            hasUpdates = false;
            firstResult = RESULT_NO_UPDATE;
            secondResult = RESULT_NO_UPDATE;
        }

        /**
         * Synchronized on this instance, which is the same object checkShelfUpdate locks. A reset
         * from the background task therefore cannot interleave with another caller's busy test and
         * start().
         */
        public synchronized void reset() {
            inProgress = false;
            hasUpdates = false;
            firstResult = RESULT_NO_UPDATE;
            secondResult = RESULT_NO_UPDATE;
        }

        /**
         * True for EMPTY, NO_UPDATE or HAS_UPDATE and false for FAILED. checkShelfUpdate uses it
         * as isDbUpdated and to decide whether the refresh time is recorded.
         */
        public boolean isFirstResultOk() {
            return firstResult == RESULT_HAS_UPDATE
                    || firstResult == RESULT_NO_UPDATE
                    || firstResult == RESULT_EMPTY;
        }

        /**
         * Applies the same three-value test to both results. For example, first = HAS_UPDATE and
         * second = FAILED gives false, and first = EMPTY with second = NO_UPDATE gives true.
         */
        public boolean isBothResultsOk() {
            return (secondResult == RESULT_HAS_UPDATE
                    || secondResult == RESULT_NO_UPDATE
                    || secondResult == RESULT_EMPTY)
                    && (firstResult == RESULT_HAS_UPDATE
                    || firstResult == RESULT_NO_UPDATE
                    || firstResult == RESULT_EMPTY);
        }
    }

    /**
     * Creates the singleton lazily under the class lock. The second null check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static CheckBookMarkUpdate getInstance() {
        if (instance == null) {
            synchronized (CheckBookMarkUpdate.class) {
                if (instance == null) {
                    instance = new CheckBookMarkUpdate();
                }
            }
        }
        return instance;
    }

    private CheckBookMarkUpdate() {
    }

    /**
     * Receives the server's update type string for one book, or "3" when no type could be
     * obtained.
     */
    public interface UpdateTypeCallback {
        void onUpdateType(String updateType);
    }

    /**
     * isDbUpdated is true when the server check completed without failure, including the empty
     * case. state is a RESULT_* code, and updates is non-null only together with
     * RESULT_HAS_UPDATE.
     */
    public interface ShelfCheckCallback {
        void onShelfCheckFinished(boolean isDbUpdated, int state, List<CheckBookUpdateInfo> updates);
    }

    /**
     * Internal channel from requestShelfUpdate and requestUpdateCheckWithCallback. updateList is
     * non-null only when resultType is RESULT_HAS_UPDATE.
     */
    private interface BatchCheckCallback {
        void onBatchResult(int resultType, List<CheckBookUpdateInfo> updateList);
    }

    /**
     * Sends a one-book update check and reports its type through callback, on the calling thread,
     * because requestUpdateCheckWithCallback runs the network call synchronously. The callback
     * gets "3" when the book has no local info row, when the check fails or returns nothing, or
     * when the first entry is null. A HAS_UPDATE answer also goes through applyUpdateInfos before
     * the callback.
     */
    public void queryUpdateType(String bookId, UpdateTypeCallback callback) {
        synchronized (CheckBookMarkUpdate.class) {
            String userId = AccountUtil.getCurrentUserId();
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", bookId, userId);
            if (bookInfoBean == null) {
                if (callback != null) {
                    callback.onUpdateType("3");
                }
                return;
            }

            List<String> bookIds = new ArrayList<String>();
            List<String> oids = new ArrayList<String>();
            List<String> lastUpTimes = new ArrayList<String>();

            // The request entry is the book's local max oid as the chapter count, plus its catalog
            // update time, with an empty time sent as "0".
            int bookChapters = bookInfoBean.getBookMaxOid();
            String lastUpTime = bookInfoBean.getCatalogUpdateTime();
            bookIds.add(bookId);
            oids.add(String.valueOf(bookChapters));
            lastUpTimes.add(TextUtils.isEmpty(lastUpTime) ? "0" : lastUpTime);
            // Every result other than HAS_UPDATE arrives with a null list. So FAILED, NO_UPDATE
            // and EMPTY all end up as "3", and only a returned entry yields its own type.
            BatchCheckCallback batchCallback = new BatchCheckCallback() {
                @Override
                public void onBatchResult(int resultType, List<CheckBookUpdateInfo> updateList) {
                    if (updateList != null && !updateList.isEmpty()) {
                        CheckBookUpdateInfo updateInfo = updateList.get(0);
                        if (updateInfo == null) {
                            if (callback != null) {
                                callback.onUpdateType("3");
                            }
                        } else {
                            if (callback != null) {
                                callback.onUpdateType(updateInfo.getUpdateType());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onUpdateType("3");
                        }
                    }
                }
            };
            requestUpdateCheckWithCallback(userId, bookIds, oids, lastUpTimes, batchCallback);
        }
    }

    /**
     * Starts a shelf-wide update check. It answers at once with RESULT_BUSY while another check
     * runs or context is null, and with RESULT_CACHED when not forced and the last refresh is too
     * recent. A guest user gets RESULT_NO_UPDATE. Otherwise the request runs on a MyTask
     * background task, and callback is invoked from that task when it ends.
     */
    public void checkShelfUpdate(final Context context, final ShelfCheckCallback callback, boolean force) {
        // The busy test, the cache test and start() share one lock. Two concurrent callers
        // therefore cannot both pass the busy test and start two checks.
        synchronized (updateState) {
        if (updateState.inProgress || context == null) {
            if (callback != null) {
                callback.onShelfCheckFinished(false, RESULT_BUSY, null);
            }
            return;
        }
        
        if (!force) {
            long lastRefreshTime = ReadingModeState.getInstance().getLastRefreshTime();
            long currentTime = System.currentTimeMillis();
            int refreshGap = AppConfig2.getInt("shelfRefreshTimeGap", 300);
            
            // The gap is configured in seconds and the times are in milliseconds. With the default
            // 300, a refresh 200000 ms ago gives 200000 < 300000 and is answered as cached.
            // Because of Math.abs, a stored time later than now is judged by its distance too.
            if (Math.abs(currentTime - lastRefreshTime) < refreshGap * 1000) {
                if (callback != null) {
                    callback.onShelfCheckFinished(false, RESULT_CACHED, null);
                }
                return;
            }
        }
        
        // From here inProgress is true, so every exit below has to reach updateState.reset(), or
        // all later calls stay BUSY.
        updateState.start();
        }
        
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        final List<CheckBookUpdateInfo> updates = new ArrayList<>();
        
        // The guest exit resets the state that start() just set. Without it, every later
        // checkShelfUpdate would be refused as busy.
        if (AccountUtils.isGuest(userInfo)) {
            AppLog.i(LOGTAG, "游客身份，不检查更新");
            if (callback != null) {
                callback.onShelfCheckFinished(false, RESULT_NO_UPDATE, null);
            }
            updateState.reset();
            return;
        }

        final String userId = userInfo.getUserId();
        
        // Runs on the background task once the request ends. Only HAS_UPDATE with a non-empty list
        // sets hasUpdates and copies the entries into updates; every other outcome is reported as
        // NO_UPDATE with a null list.
        final BatchCheckCallback batchCallback = new BatchCheckCallback() {
            @Override
            public void onBatchResult(int resultType, List<CheckBookUpdateInfo> updateList) {
                updateState.firstResult = resultType;
                if (updateList != null && !updateList.isEmpty()
                        && resultType == RESULT_HAS_UPDATE) {
                    updateState.hasUpdates = true;
                    updates.addAll(updateList);
                    AppLog.i(LOGTAG, "书旗书籍：有数据：" + updateList.size());
                }
                
                // A FAILED result gives false here, and the refresh time is then not stored. The
                // next unforced call can retry at once instead of waiting out the gap.
                boolean isDbUpdated = updateState.isFirstResultOk();
                
                if (callback != null) {
                    if (updateState.hasUpdates) {
                        callback.onShelfCheckFinished(isDbUpdated, RESULT_HAS_UPDATE, updates);
                    } else {
                        callback.onShelfCheckFinished(isDbUpdated, RESULT_NO_UPDATE, null);
                    }
                }
                
                if (isDbUpdated) {
                    ReadingModeState.getInstance().updateRefreshTime();
                }
                
                // Runs after the caller's callback has returned. A new check cannot start while
                // the caller is still handling this result.
                updateState.reset();
            }
        };
        
        // requestShelfUpdate calls batchCallback on this task in every branch, so reset() is
        // always reached once the task runs without throwing.
        MyTask.dispatch(new Runnable() {
            @Override
            public void run() {
                requestShelfUpdate(userId, batchCallback);
            }
        }, true);
    }

    /**
     * Builds the shelf request under the class lock. It reads bookmarks from getUpdateBookMarkList
     * and collection rows from getCollectionInfoList(userId, 4), and sends them as one batch. When
     * both sources are empty, it reports RESULT_EMPTY without a network call.
     */
    private void requestShelfUpdate(String userId, BatchCheckCallback callback) {
        synchronized (CheckBookMarkUpdate.class) {
            BookMarkInfoManager bookMarkStore = BookMarkInfoManager.getInstance();
            final List<BookMarkInfo> bookMarkInfoList = bookMarkStore.getUpdateBookMarkList(userId
                    , MAX_BOOKMARK_QUERY_COUNT, false, MAX_BOOKMARK_PAGE_SIZE);
            int size = bookMarkInfoList == null ? 0 : bookMarkInfoList.size();
            final List<CollectionInfo> collectionInfoList = CollectionInfoDao.getInstance().getCollectionInfoList(userId
                    , 4);
            int collectionSize = collectionInfoList == null ? 0 : collectionInfoList.size();
            // 从书籍信息表中查询所有书旗书籍的信息
            Map<String, BookInfoBean> beans = new HashMap<String, BookInfoBean>();
            // Book info for all bookmarks is fetched in one query and indexed by id. The loop
            // below then needs only a map lookup per bookmark.
            if (bookMarkInfoList != null && size > 0) {
                List<String> bookIds = new ArrayList<String>();
                for (BookMarkInfo bookMarkInfo : bookMarkInfoList) {
                    String bookId = bookMarkInfo.getBookId();
                    bookIds.add(bookId);
                }
                List<BookInfoBean> bookInfoBeanList = BookInfoProvider.getInstance().getBookInfoOfNorvezaBookMark(userId,
                        bookIds);
                if (bookInfoBeanList != null) {
                    for (BookInfoBean bookInfoBean : bookInfoBeanList) {
                        String bookId = bookInfoBean.getBookId();
                        beans.put(bookId, bookInfoBean);
                    }
                }
            }
            // A null collection list already gives collectionSize 0. The request is sent when
            // either source has at least one row.
            if (size >= 1 || (collectionInfoList != null && collectionSize >= 1)) {
                AppLog.d(LOGTAG, "norveza bookMark " + size);

                List<String> bookIds = new ArrayList<String>();
                List<String> oids = new ArrayList<String>();
                List<String> lastUpTimes = new ArrayList<String>();

                // A bookmark whose book has no info row is sent with chapter count 0 and time "0".
                // With info, max oid 120 and time "1650" are sent as "120" and "1650", and an
                // empty time is sent as "0".
                for (int i = 0; i < size; i++) {
                    BookMarkInfo bookMarkInfo = bookMarkInfoList.get(i);
                    String bookId = bookMarkInfo.getBookId();
                    int bookChapters = 0;//本地缓存章节数
                    String lastUpTime = "0";
                    BookInfoBean bookInfoBean = beans.get(bookId);
                    if (bookInfoBean != null) {
                        bookChapters = bookInfoBean.getBookMaxOid();
                        lastUpTime = bookInfoBean.getCatalogUpdateTime();
                    }
                    bookIds.add(bookId);
                    oids.add(String.valueOf(bookChapters));
                    lastUpTimes.add(TextUtils.isEmpty(lastUpTime) ? "0" : lastUpTime);
                }

                // Collection rows supply their own chapter count and a long update time, so their
                // time is never empty. They are appended after the bookmarks, and index i of all
                // three lists still names the same book.
                for (int j = 0; j < collectionSize; j++) {
                    CollectionInfo collectionInfo = collectionInfoList.get(j);
                    String bookId = collectionInfo.getBookId();
                    int bookChapters = collectionInfo.getMaxChapters();
                    long anyUpTime = collectionInfo.getAnyUpdateTime();
                    bookIds.add(bookId);
                    oids.add(String.valueOf(bookChapters));
                    lastUpTimes.add(String.valueOf(anyUpTime));
                }

                // Runs inside the class lock, so the network call blocks other request paths until
                // it returns.
                requestUpdateCheckWithCallback(userId, bookIds, oids, lastUpTimes, callback);
            } else {
                if (callback != null) {
                    callback.onBatchResult(RESULT_EMPTY, null);
                }
                AppLog.d(LOGTAG, "norveza bookMark none");
            }
        }
    }

    /**
     * Synchronous update check shared by the shelf and single-book paths. The three lists must be
     * the same length and index-aligned: entries are zipped into CheckBooks by index, serialized
     * with JsonUtils and sent through ProductListAdapter.execute on the calling thread. Exactly
     * one result is reported: EMPTY for empty input, FAILED for a non-200 code or null body,
     * otherwise HAS_UPDATE or NO_UPDATE.
     */
    private void requestUpdateCheckWithCallback(String userId, List<String> bookIdList, List<String> oidList,
            List<String> lastUpTimeList, BatchCheckCallback callback) {
        AppLog.d(LOGTAG, "update userId=" + userId + ",bookIds=" + bookIdList + ", oids=" + oidList);
        boolean isSuccess = false;
        // Only bookIdList and oidList are tested for emptiness. The loop below is driven by the
        // book id count, and indexes the time array with the same index.
        if (!bookIdList.isEmpty() && !oidList.isEmpty()) {
            int size = bookIdList.size();
            String[] bookIds = bookIdList.toArray(new String[bookIdList.size()]);
            String[] oids = oidList.toArray(new String[oidList.size()]);
            String[] lastUpTimes = lastUpTimeList.toArray(new String[lastUpTimeList.size()]);
            List<CheckBooks> checkBooksList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                CheckBooks checkBooks = new CheckBooks();
                checkBooks.setBookId(bookIds[i]);
                checkBooks.setAnyUpTime(lastUpTimes[i]);
                checkBooks.setChapterNum(oids[i]);
                checkBooksList.add(checkBooks);
            }
            String  data = JsonUtils.toJson(checkBooksList);
            ProductListAdapter productListAdapter = new ProductListAdapter();
            productListAdapter.setCheckBooksData(data);
            Result<CheckBooksUpdateSQInfo> result = productListAdapter.execute();
            // Any code other than 200, or a null body, leaves isSuccess false and falls through to
            // the FAILED report below.
            if (result.getCode() == 200) { // 成功
                CheckBooksUpdateSQInfo checkBooksUpdateSQInfo = result.getResult();
                if (checkBooksUpdateSQInfo != null) {
                    // Collection rows are read again after the response. Each row whose book id is
                    // a key of getData is handled here and not in applyUpdateInfos.
                    List<CollectionInfo> collectionInfoList = CollectionInfoDao.getInstance().getCollectionInfoList(
                            userId, 4);
                    int collectionSize = collectionInfoList == null ? 0 : collectionInfoList.size();
                    if (collectionSize != 0) {//有添加书籍更新
                        if (checkBooksUpdateSQInfo.getData() != null && !checkBooksUpdateSQInfo.getData().isEmpty()) {
                            HashMap<String, CheckBookUpdateInfo> data2 = checkBooksUpdateSQInfo.getData();
                            List<String> removeBookIds = new ArrayList<>();
                            for (int m = 0; m < collectionSize; m++) {
                                CollectionInfo collectionInfo = collectionInfoList.get(m);
                                String collectionBookId = collectionInfo.getBookId();
                                // An update type of "1" or "2" sets the book's need-update flag in
                                // BookUpdateStore. The key is then removed from the getData map
                                // whatever its type, once this loop has finished.
                                if (data2.containsKey(collectionBookId)) {
                                    CheckBookUpdateInfo checkBookUpdateInfo = data2.get(collectionBookId);
                                    String collectionUpdateType = checkBookUpdateInfo.getUpdateType();
                                    if ("2".equals(collectionUpdateType) || "1"
                                            .equals(collectionUpdateType)) {
                                        boolean isNeedUpdate = true;
                                        BookUpdateStore.setNeedUpdate(userId, collectionBookId, isNeedUpdate);
                                    }

                                    removeBookIds.add(collectionBookId);
                                }
                            }
                            for (String item : removeBookIds) {
                                data2.remove(item);
                            }
                        }
                    }
                    // Only getList is written to bookmarks. applyUpdateInfos runs before the
                    // callback, so the caller sees stores that are already updated.
                    List<CheckBookUpdateInfo> updateList = checkBooksUpdateSQInfo.getList();
                    if (updateList != null && !updateList.isEmpty()) {
                        applyUpdateInfos(updateList, userId);
                        if (callback != null) {
                            callback.onBatchResult(RESULT_HAS_UPDATE, updateList);
                        }
                    } else {
                        if (callback != null) {
                            callback.onBatchResult(RESULT_NO_UPDATE, null);
                        }
                    }
                    isSuccess = true;
                }
            }
            // Reached with isSuccess false only when no result was reported above, so the callback
            // never receives two results.
            if (!isSuccess) {
                if (callback != null) {
                    callback.onBatchResult(RESULT_FAILED, null);
                }
            }
        } else {
            if (callback != null) {
                callback.onBatchResult(RESULT_EMPTY, null);
            }
            AppLog.d(LOGTAG, " bookIds oids is error");
        }
    }

    /**
     * One element of the JSON array the update check sends. All three values are strings, the
     * chapter count included.
     */
    private static class CheckBooks implements Serializable {
        private static final long serialVersionUID = 1L;

        private String bookId;

        private String chapterNum;

        private String anyUpTime;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getChapterNum() {
            return chapterNum;
        }

        public void setChapterNum(String chapterNum) {
            this.chapterNum = chapterNum;
        }

        public String getAnyUpTime() {
            return anyUpTime;
        }

        public void setAnyUpTime(String anyUpTime) {
            this.anyUpTime = anyUpTime;
        }

    }

    /**
     * Remote-only privilege check: no local last-buy lookup, no buy-status update and no cover
     * request.
     */
    public void checkPrivilegeAsync(final Context context, final WeakReference<ReadPayListener.PayCheckListener> checkListenerWeakReference,
            final String bookIds) {
        checkPrivilegeInBackground(context, checkListenerWeakReference, bookIds, false, false);
    }

    /**
     * Runs doCheckPrivilege on a MyTask background task and discards its boolean, so the listener
     * is the only outcome. The listener is held weakly. If it has been collected, results are
     * still written to the stores but nothing is notified.
     */
    public void checkPrivilegeInBackground(final Context context, final WeakReference<ReadPayListener.PayCheckListener> checkListenerWeakReference
            , final String bookIds, final boolean isLocalCheck, final boolean requestCover) {
        MyTask.dispatch(new Runnable() {
            @Override
            public void run() {
                doCheckPrivilege(context, checkListenerWeakReference, bookIds, isLocalCheck, requestCover);
            }
        }, true);
    }

    /**
     * Synchronous discount and privilege request through PayRequestHandler. With isLocalCheck,
     * bookIds is treated as one bracketed id: the stored last buy time for that book is sent, and
     * the id is passed on for buy-status updates. Returns true for code 200 even when the body is
     * null, in which case the listener gets no call at all.
     */
    public boolean doCheckPrivilege(Context context, WeakReference<ReadPayListener.PayCheckListener> checkListenerWeakReference
            , String bookIds, boolean isLocalCheck, boolean requestCover) {
        PayRequestHandler payRequestHandler = new PayRequestHandler();
        payRequestHandler.setBookIds(bookIds);
        payRequestHandler.setRequestCover(requestCover);
        boolean isSuccess = false;
        String id = "";
        if (isLocalCheck) {
            String userId = AccountManagerProvider.getInstance().getCurrentUserInfo().getUserId();
            // Only the square brackets are stripped. For example "[8812]" becomes "8812", and a
            // list such as "[1,2]" would become "1,2".
            id = bookIds.replace("[", "").replace("]", "");
            BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo("", id, userId);
            if (bookInfo != null) {
                payRequestHandler.setLastBuyTime(String.valueOf(bookInfo.getLastBuyTime()));
            }
        }
        // Runs the network call on the current thread; checkPrivilegeInBackground is the path that
        // moves it off the caller.
        Result<BookDiscountAndPrivilegeInfo> result = payRequestHandler.execute();
        if (result.getCode() == 200) { // 成功
            BookDiscountAndPrivilegeInfo bookDiscountAndPrivilegeInfo = result.getResult();
            if (bookDiscountAndPrivilegeInfo != null) {
                // When not a local check, id stays "" and isOperateBuyStatus is false, so
                // applyDiscountList makes no buy-status updates.
                PrivilegeResult privilegeResult = applyDiscountList(bookDiscountAndPrivilegeInfo.getData(), id, isLocalCheck);
                ReadPayListener.PayCheckListener payCheckListener = checkListenerWeakReference.get();
                if (payCheckListener != null) {
                    payCheckListener.checkPrivilegeOnFinish(privilegeResult);
                }
            }
            // Set for any 200 response. A 200 with a null result still counts as success here,
            // although no listener method is called.
            isSuccess = true;
        } else {
            ReadPayListener.PayCheckListener payCheckListener = checkListenerWeakReference.get();
            if (payCheckListener != null) {
                payCheckListener.checkPrivilegeFailed();
            }
        }
        return isSuccess;
    }

    /**
     * Normalizes relation ids, refreshes catalog flags and builds the PrivilegeResult from the
     * first entry. It then writes discount and monthly flags into matching bookmarks and rebuilds
     * the countdowns. Returns null for a null or empty list, and also when the first entry is
     * null; the other steps still run in that last case.
     */
    public PrivilegeResult applyDiscountList(List<BookDiscountAndPrivilegeData> discountList, String bookMarkOrBookId, boolean isOperateBuyStatus) {
        if (discountList == null || discountList.isEmpty()) {
            return null;
        }

        for (BookDiscountAndPrivilegeData item : discountList) {
            if (item == null) {
                continue;
            }
            String relationAudiobookId = item.getRelationAudiobookId();
            String relationBookId = item.getRelationBookId();
            String relationTopclass = item.getRelationTopclass();
            // A relation value of "0" is replaced by "" in the item itself. The PrivilegeResult
            // built below, and any later reader of these items, see "" instead.
            if (TextUtils.equals(relationAudiobookId, "0")) {
                item.setRelationAudiobookId("");
            }
            if (TextUtils.equals(relationBookId, "0")) {
                item.setRelationBookId("");
            }
            if (TextUtils.equals(relationTopclass, "0")) {
                item.setRelationTopclass("");
            }
        }

        PrivilegeResult privilegeResult = null;

        // Reads the current user for the book-info query, the monthly sync and the bookmark save.
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        String userId = userInfo.getUserId();
        List<BookInfoBean> cacheBookInfoList = BookInfoProvider.getInstance().getNorvezaBookInfoList(userId);
        // The cached book-info list is handed in so catalog flags can be set from the discount
        // data. The list is cleared once this call and the result building are done.
        BookInfoProvider.getInstance().callCatalogNeedUpdateForDiscount(userId, discountList, cacheBookInfoList);// 更新目录更新标志
        // Only the first entry builds the returned result and feeds the monthly sync. Later
        // entries affect only the bookmark writes and the countdowns.
        BookDiscountAndPrivilegeData privilege = discountList.get(0);
        if (privilege != null) {
            syncMonthlyState(privilege, userInfo);
            privilegeResult = toReadPayInfo(privilege);
        }
        if (cacheBookInfoList != null) {
            cacheBookInfoList.clear();
        }
        // 更新数据库
        List<BookMarkInfo> bookMarkInfoList = new ArrayList<>();
        for (BookDiscountAndPrivilegeData item : discountList) {
            if (item == null) {
                continue;
            }
            String bookId = item.getBookId();
            // Items whose book has no bookmark are skipped entirely, including the buy-status
            // update.
            BookMarkInfo bookMarkInfo = BookMarkSyncManager.findBookMark(bookId);
            if (bookMarkInfo == null) {
                continue;
            }
            // A null stored discount is normalized to "". The bookmark is saved with "" even when
            // the item gives no new discount.
            if (bookMarkInfo.getDiscount() == null) {
                bookMarkInfo.setDiscount("");
            }
            // For disType "7", or without disInfo, the stored discount is kept.
            if (!TextUtils.equals("7", item.getDisType()) && item.getDisInfo() != null) {
                if (!TextUtils.equals(bookMarkInfo.getDiscount(), item.getDisInfo().getDisCount())) {
                    bookMarkInfo.setDiscount(item.getDisInfo().getDisCount());
                }
            }

            // The monthly flag is rewritten for every matched bookmark: "1" when the item is a
            // monthly book, otherwise "0".
            bookMarkInfo.setMonthlyFlag(item.isMonthlyBook() ? "1" : "0");//更新月票状态
            bookMarkInfoList.add(bookMarkInfo);
            // Each matched item calls updateBuyStatus with the single bookMarkOrBookId passed in,
            // not with the item's own bookId, using that item's last buy time and bought chapter
            // ids.
            if (isOperateBuyStatus) {
                BuyStatusManager.updateBuyStatus(bookMarkOrBookId, userId, item.getlastBuyTime(), item.getBuyDiffCids());
            }
        }
        // All matched bookmarks are saved in one call; an empty list is passed as is when no item
        // matched.
        BookMarkInfoManager.getInstance().saveBookMarkList(userId, bookMarkInfoList, false, 0);

        // 刷新折扣信息
        refreshActivityCountdown(discountList);

        return privilegeResult;
    }

    /**
     * 更新、检查月票状态
     */
    private void syncMonthlyState(BookDiscountAndPrivilegeData privilege, DbUserInfo userInfo) {
        // Updates the account only when the server's monthly type differs from the stored state
        // string. A null item or null monthly info leaves the account untouched.
        if (privilege == null) {
            return;
        }
        AccountMonthlyInfo accountMonthlyInfo = privilege.getUserMonthlyInfo();
        if (accountMonthlyInfo == null) {
            return;
        }
        // TextUtils.equals treats two nulls as equal, so a null on both sides does not trigger an
        // update.
        String localMonthlyState = userInfo.getMonthlyPaymentState();
        if (!TextUtils.equals(localMonthlyState, accountMonthlyInfo.getMonthlyType())) {
            AccountManagerProvider.getInstance().updateMonthlyInfo(userInfo, accountMonthlyInfo, null);
        }
    }

    /**
     * 图书折扣信息变化时，判断是否需要更新包
     */
    private void downloadIfDiscountChanged(final BookMarkInfo bookMarkInfo
            , BookDiscountAndPrivilegeData privilege, String userId) {
        // Compares the bookmark's stored discount and monthly flag with the server item. A
        // download starts only for format "2" when either value differs. It runs only while the
        // bookmark still holds the old values, because once they are copied in the two sides
        // match.
        if (bookMarkInfo == null || privilege == null) {
            return;
        }
        boolean isDiscountChanged = !TextUtils.equals(
                bookMarkInfo.getDiscount(), privilege.getDisInfo().getDisCount());
        boolean isMonthlyChanged = !TextUtils.equals(bookMarkInfo.getMonthlyFlag(),
                privilege.isMonthlyBook() ? "1" : "0");
        // Identical discount and monthly flags produce no download even for format "2".
        if (TextUtils.equals(bookMarkInfo.getFormat(), "2")
                && (isDiscountChanged || isMonthlyChanged)) {
            String bookId = bookMarkInfo.getBookId();
            String bookName = bookMarkInfo.getBookName();
            GeneralDownloadObject downloadObject = new GeneralDownloadObject();
            downloadObject.setUserId(userId);
            downloadObject.setFormat("2");
            downloadObject.setBookId(bookId);
            downloadObject.setBookName(bookName);
            downloadObject.setDownLoadType(1);
            downloadObject.setDownloadKey(bookId);
            // The download is keyed by bookId, and the result callback ignores the outcome, so
            // failures are not reported from here.
            DownloadManager.getInstance().startDownload(downloadObject, "1", new DownloadManager.DownloadCallback() {
                @Override
                public void onResult(boolean success, String errMsg, int statusCode, String reqId, String requestKey) {
                }
            });
        }
    }

    /**
     * Copies one server item into a new PrivilegeResult, and sourceType is always 1 here. disType
     * picks the extra block. "3" turns batch buy on with the minimum discount. "2" reads prices
     * from the "501" activity entry plus countdown and transaction status. "4" fills the original
     * price and countdown only when the activity covers all books.
     */
    private PrivilegeResult toReadPayInfo(BookDiscountAndPrivilegeData privilege) {
        if (privilege == null) {
            return null;
        }
        PrivilegeResult privilegeResult = new PrivilegeResult();
        privilegeResult.setDisType(privilege.getDisType());
        privilegeResult.setMonthlyBook(privilege.isMonthlyBook());
        privilegeResult.setMonthlyEnd(privilege.getMonthlyEnd());
        privilegeResult.setBookId(privilege.getBookId());
        privilegeResult.setBookName(privilege.bookName());
        privilegeResult.setSourceType(1);
        privilegeResult.setCommentCount(privilege.getCommentCount());
        privilegeResult.setFormat(privilege.getFormat());
        // A reward state of -1 leaves PrivilegeResult's own default in place.
        if(-1 != privilege.getRewardState()){
            privilegeResult.setRewardState(privilege.getRewardState());
        }
        int recommendTicketState = 0;
        // The boolean support flags are stored as 1 or 0.
        if (privilege.isSupportRecommendTicket()) {
            recommendTicketState = 1;
        }
        privilegeResult.setRecommendTicketState(recommendTicketState);
        int monthTicketState = 0;
        if (privilege.isSupportMonthTicket()) {
            monthTicketState = 1;
        }
        privilegeResult.setMonthTicketState(monthTicketState);
        String readFeatureOpt = privilege.getReadFeatureOpt();
        int readFeatureOptInt = 0;
        // An empty or non-numeric readFeatureOpt ends up as 0; a parse failure is only printed.
        if (!TextUtils.isEmpty(readFeatureOpt)) {
            try {
                readFeatureOptInt = Integer.valueOf(readFeatureOpt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        privilegeResult.setReadFeatureOpt(readFeatureOptInt);
        // The branches are exclusive, so exactly one disType block runs, or the final else.
        if ("3".equals(privilege.getDisType())) {
            privilegeResult.setBatchBuy("1");
            privilegeResult.setBatchDiscount(privilege.getDisInfo().getMinDiscount());
        } else if ("2".equals(privilege.getDisType())) {
            PrivilegeInfo privilegeInfo = privilege.getDisInfo();
            if (privilegeInfo != null) {
                privilegeResult.setIsActivity(privilegeInfo.getIsActivity());
                HashMap<String, PrivilegeBookInfo> privilegeBookInfoHashMap = privilegeInfo.getActivityInfo();
                if (privilegeBookInfoHashMap != null) {
                    // Prices come from the activity-info entry under key "501" only. Without that
                    // entry the price fields keep their defaults.
                    PrivilegeBookInfo privilegeBookInfo = privilegeBookInfoHashMap.get("501");
                    if (privilegeBookInfo != null) {
                        privilegeResult.setOrgPrice(privilegeBookInfo.getOrgPrice());
                        privilegeResult.setOrgSdou(privilegeBookInfo.getOrgSdou());
                        privilegeResult.setActivityPrice(privilegeBookInfo.getPrice());
                        privilegeResult.setSdou(privilegeBookInfo.getSdou());
                        privilegeResult.setPayType(privilegeBookInfo.getPayType());
                    }
                }

                // The countdown comes from the gap refreshActivityCountdown stored earlier.
                // applyDiscountList builds this result before refreshing countdowns, so the first
                // response for a book can find no cache entry and leave the countdown unset.
                PrivilegeDataManager.PrivilegeCacheItem cacheItem = PrivilegeDataManager.getInstance().getCacheItem(privilegeResult.getBookId());
                if (cacheItem != null) {
                    long timeGapSecond = cacheItem.getTimeGap();
                    privilegeResult.setCountdownDays(ActivityTimeUtils.getDays(timeGapSecond));
                    privilegeResult.setCountdownHours(ActivityTimeUtils.getHours(timeGapSecond));
                    privilegeResult.setCountdownMinutes(ActivityTimeUtils.getMinutes(timeGapSecond));
                    privilegeResult.setCountdownSeconds(ActivityTimeUtils.getSeconds(timeGapSecond));
                }
                PrivilegeInfoTransactionInfo transactionInfo = privilegeInfo.getTransactionInfo();
                if (transactionInfo != null) {
                    privilegeResult.setTransactionStatus(transactionInfo.getTransactionStatus());
                }
            }
        } else if (TextUtils.equals("4", privilege.getDisType())) {
            // 全站活动
            PrivilegeInfo privilegeInfo = privilege.getDisInfo();
            if (privilegeInfo != null) {
                // Without an all-book activity, disType "4" sets no price or countdown fields.
                PrivilegeBookInfo activityInfo = privilegeInfo.getDisActivityInfo();
                if (activityInfo != null && activityInfo.isAllBookDiscount()) {

                    //全站活动书折扣
                    privilegeResult.setBookId(privilege.getBookId());
                    privilegeResult.setOrgSdou(activityInfo.getOrgSdou());
                    privilegeResult.setPayType(activityInfo.getPayType());
                    PrivilegeDataManager.PrivilegeCacheItem cacheItem = PrivilegeDataManager.getInstance().getCacheItem(privilegeResult.getBookId());
                    if (cacheItem != null) {
                        long timeGapSecond = cacheItem.getTimeGap();
                        privilegeResult.setCountdownDays(ActivityTimeUtils.getDays(timeGapSecond));
                        privilegeResult.setCountdownHours(ActivityTimeUtils.getHours(timeGapSecond));
                        privilegeResult.setCountdownMinutes(ActivityTimeUtils.getMinutes(timeGapSecond));
                        privilegeResult.setCountdownSeconds(ActivityTimeUtils.getSeconds(timeGapSecond));
                    }
                }
            }
        } else {
            // Batch buy is reset to "0" for disType "1000" when it reads "1"; nothing earlier in
            // this method sets it for that type.
            if (TextUtils.equals("1000", privilege.getDisType())
                    && TextUtils.equals("1", privilegeResult.getBatchBuy())) {
                privilegeResult.setBatchBuy("0");
            }
        }
        // The result starts with its default discount. When the server discount differs, it is
        // copied and updateCatalog is set to 2.
        if (privilege.getDisInfo() != null) {
            if (!TextUtils.equals(privilegeResult.getDiscount(), privilege.getDisInfo().getDisCount())) {
                privilegeResult.setDiscount(privilege.getDisInfo().getDisCount());
                privilegeResult.setUpdateCatalog(2);
            }
        }

        // The price info is stored through its copy() rather than as the server object itself.
        if (privilege.getPrice() != null) {
            privilegeResult.setPriceInfo(privilege.getPrice().copy());
        }

        privilegeResult.setBuyDiffCids(privilege.getBuyDiffCids());
        privilegeResult.setUserWalletInfo(privilege.getUserWalletInfo());
        privilegeResult.setReadIsOpen(privilege.isReadIsOpen());
        privilegeResult.setCoverIsOpen(privilege.isCoverIsOpen());
        privilegeResult.setHide(privilege.isHide());

        // The coupon flag is an int compared with 1; any other value gives false.
        privilegeResult.setSupportVipCoupon(privilege.getIsSupportVipCoupon() == 1);
        privilegeResult.setFreeRead(privilege.getFreeRead());
        privilegeResult.setFreeReadActBook(privilege.isFreeReadActBook() ? 1 : 0);
        privilegeResult.setRelationAudiobookId(privilege.getRelationAudiobookId());
        privilegeResult.setRelationBookId(privilege.getRelationBookId());
        privilegeResult.setRelationTopclass(privilege.getRelationTopclass());
        privilegeResult.setAudiobookInfo(privilege.getAudiobookInfo());
        privilegeResult.setAuthorId(privilege.getAuthorId());
        privilegeResult.setTtsSpeaker(privilege.getTtsSpeaker());
        return privilegeResult;
    }

    /**
     * Rebuilds PrivilegeDataManager's countdown data from the server items. With more than one
     * item the old cache is cleared first; a single-item response adds to it. Each item with
     * disInfo is stored by bookId with a time gap. The shared timer is then started, or the ids
     * are added to the running one. Observers are notified every time, even for a null or empty
     * list.
     */
    public void refreshActivityCountdown(List<BookDiscountAndPrivilegeData> discountList) {
        List<String> discountBookIdList = new ArrayList<>();
        if (discountList != null) {
            int size = discountList.size();
            if (size > 0) {
                // Only multi-book responses clear the cache, so checking one book keeps the
                // countdowns of the others.
                if (size > 1) {//多本书，移除旧数据
                    PrivilegeDataManager.getInstance().clearCache();
                }
                for (BookDiscountAndPrivilegeData item : discountList) {
                    if (item == null) {
                        continue;
                    }
                    PrivilegeInfo privilegeInfo = item.getDisInfo();
                    if (privilegeInfo != null) {

                        PrivilegeBookInfo activityInfo = privilegeInfo.getDisActivityInfo();
                        // An empty activity map gets a blank entry under "501". The else branch
                        // below and the "2" branch of toReadPayInfo then find an entry instead of
                        // null.
                        if (privilegeInfo.getActivityInfo() != null && privilegeInfo.getActivityInfo().size() == 0) {
                            PrivilegeBookInfo privilegeBookInfo = new PrivilegeBookInfo();
                            privilegeInfo.getActivityInfo().put("501", privilegeBookInfo);
                        }
                        long endTime = 0;
                        long nowTime = 0;
                        // Both branches store the same privilegeInfo and differ only in where the
                        // times are read. A value that fails to parse stays 0.
                        if (activityInfo != null && activityInfo.isAllBookDiscount()) {
                            PrivilegeDataManager.getInstance().getPrivilegeInfoMap().put(item.getBookId(), privilegeInfo);
                            try {
                                endTime = Long.parseLong(activityInfo.getEndTime());
                                nowTime = Long.parseLong(activityInfo.getNowTime());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            PrivilegeDataManager.getInstance().getPrivilegeInfoMap().put(item.getBookId(), privilegeInfo);
                            try {
                                endTime = Long.parseLong(privilegeInfo.getActivityInfo().get("501").getEndTime());
                                nowTime = Long.parseLong(privilegeInfo.getActivityInfo().get("501").getNowTime());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The gap is endTime minus nowTime. For example, endTime 9000 and nowTime
                        // 8400 store 600, and when both fail to parse the gap is 0.
                        PrivilegeDataManager.getInstance().putTimeGap(item.getBookId(), endTime - nowTime);
                        discountBookIdList.add(item.getBookId());
                    }
                }
            }
        }
        // A timer that is not yet running is started. Otherwise only books from this response are
        // added to the running one.
        if (PrivilegeDataManager.getInstance().getCountdownTimer() == null) {
            PrivilegeDataManager.getInstance().startCountdown();
        } else {
            if (!discountBookIdList.isEmpty()) {
                for (String bookId : discountBookIdList) {
                    PrivilegeDataManager.getInstance().addCountdownBook(bookId);
                }
            }
        }
        // Runs on every call, including a null or empty list.
        PrivilegeDataManager.getInstance().notifyObservers();
    }

    /**
     * Writes server update entries into the matching bookmarks and saves them in one batch. It
     * then updates book-info catalog flags for the whole list, and starts a bookmark sync when any
     * book's chapter count changed. Entries without a bookmark skip the bookmark save but are
     * still passed to callBookCatalogNeedUpdate.
     */
    public void applyUpdateInfos(List<CheckBookUpdateInfo> updateInfoList, String userId) {
        List<BookMarkInfo> bookMarkInfoList = new ArrayList<>();
        boolean needRefreshShelf = false;
        for (CheckBookUpdateInfo updateInfo : updateInfoList) {
            if (updateInfo == null) {
                continue;
            }
            String bookId = updateInfo.getBookId();
            BookMarkInfo bookMarkInfo = BookMarkSyncManager.findBookMark(bookId);
            if (bookMarkInfo == null) {
                continue;
            }
            String updateType = updateInfo.getUpdateType();
            // The update flag is 0 for types "2" and "3" and 1 for any other value, null included.
            if ("2".equals(updateType)
                    || "3".equals(updateType)) {
                bookMarkInfo.setUpdateFlag(0);
            } else {
                bookMarkInfo.setUpdateFlag(1);
            }

            String oldSerialState = String.valueOf(bookMarkInfo.getSerializeFlag());
            String nowSerialState = String.valueOf(updateInfo.getState());

            // The end flag is recomputed only while it is 0, so once set to 1 it stays. It becomes
            // 1 when the stored serialize flag was "1" and the server now reports a non-empty
            // state other than "1". For example, old "1" and new "2" give 1, while old "1" and new
            // "1" keep 0.
            if (bookMarkInfo.getIsEndFlag() == 0) {
                if (TextUtils.equals(oldSerialState, "1")
                        && !TextUtils.isEmpty(nowSerialState) && !TextUtils.equals(nowSerialState, "1")) {
                    bookMarkInfo.setIsEndFlag(1);
                } else {
                    bookMarkInfo.setIsEndFlag(0);
                }
            }

            // The stored serialize flag is normalized to "0" for an empty state, "1" for "1", and
            // "2" for anything else.
            if (TextUtils.isEmpty(nowSerialState)) {
                bookMarkInfo.setSerializeFlag("0");
            } else {
                if (TextUtils.equals(nowSerialState, "1")) {
                    bookMarkInfo.setSerializeFlag(nowSerialState);
                } else {
                    bookMarkInfo.setSerializeFlag("2");
                }
            }

            // For update type "2" the server count is the new total and nothing is added to the
            // update counter. For other types the count is the number of new chapters and is added
            // to the local max oid: max oid 120 and 5 new give total 125 and +5 on the counter.
            // Without local book info the total becomes -1.
            int updateChapter = 0;
            int totalChapter = 0;
            if ("2".equals(updateType)) {
                totalChapter = updateInfo.getUpdateChapterNum();
            } else {
                updateChapter = updateInfo.getUpdateChapterNum();
                BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", bookMarkInfo.getBookId(),
                        userId);
                if (bookInfoBean != null) {
                    totalChapter = bookInfoBean.getBookMaxOid() + updateChapter;
                } else {
                    totalChapter = -1;
                }
            }
            // The catalog update count accumulates across checks rather than being replaced.
            bookMarkInfo.setCatalogUpdateNum(bookMarkInfo.getCatalogUpdateNum() + updateChapter);//更新本书目录更新数量
            int oldTotalChapter = bookMarkInfo.getTotalChapter();
            bookMarkInfo.setTotalChapter(totalChapter);
            // The change type is set and a sync requested when new chapters arrived or the total
            // moved. For example, type "2" with an unchanged total and 0 new chapters leaves the
            // shelf untouched.
            if (updateChapter > 0 || oldTotalChapter != totalChapter) {
                bookMarkInfo.setChangeType(BookMarkInfo.getBookShelfChangeType(2));
                needRefreshShelf = true;
            }

            bookMarkInfoList.add(bookMarkInfo);
        }

        // 更新书架bookmark表
        BookMarkInfoManager.getInstance().saveBookMarkList(userId, bookMarkInfoList, false, 0);
        // 更新本地bookInfo(总章节数、是否需要更新目录)
        BookInfoProvider.getInstance().callBookCatalogNeedUpdate(userId, updateInfoList);

        if (needRefreshShelf) {
            // 同步书旗书籍信息
            DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
            // The sync runs once per call, for the current user with argument "0", however many
            // books changed.
            BookmarkSyncManager.getInstance().syncBookmarks(userInfo, "0");
        }
    }

    /**
     * Blocking version of queryUpdateType: same request and same "3" fallbacks, with the type
     * returned directly. The network call runs on the calling thread while the class lock is held.
     */
    public String getBookUpdateType(String bookId) {
        synchronized (CheckBookMarkUpdate.class) {
            String userId = AccountUtil.getCurrentUserId();
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", bookId, userId);
            if (bookInfoBean == null) {
                return "3";
            }

            List<String> bookIds = new ArrayList<String>();
            List<String> oids = new ArrayList<String>();
            List<String> lastUpTimes = new ArrayList<String>();

            int bookChapters = bookInfoBean.getBookMaxOid();
            String lastUpTime = bookInfoBean.getCatalogUpdateTime();
            bookIds.add(bookId);
            oids.add(String.valueOf(bookChapters));
            lastUpTimes.add(TextUtils.isEmpty(lastUpTime) ? "0" : lastUpTime);
            // A FAILED or EMPTY result has a null list and returns "3" below. A HAS_UPDATE result
            // has already been applied to the bookmarks by this point.
            CheckResult checkResult = requestUpdateCheck(userId, bookIds, oids, lastUpTimes);

            if (checkResult.list == null || checkResult.list.isEmpty()) {
                return "3";
            }

            CheckBookUpdateInfo updateInfo = checkResult.list.get(0);

            if (updateInfo == null) {
                return "3";
            } else {
                return updateInfo.getUpdateType();
            }
        }
    }

    /**
     * Same request, collection handling and applyUpdateInfos as requestUpdateCheckWithCallback,
     * but the outcome is returned as a CheckResult instead of passed to a callback.
     */
    private CheckResult requestUpdateCheck(String userId, List<String> bookIdList, List<String> oidList
            , List<String> lastUpTimeList) {
        // 开始从服务器获取更新信息
        AppLog.d(LOGTAG, "update userId=" + userId + ",bookIds=" + bookIdList + ", oids=" + oidList);
        if (!bookIdList.isEmpty() && !oidList.isEmpty()) {
            List<CheckBookUpdateInfo> updateList = null;
            int size = bookIdList.size();
            String[] bookIds = bookIdList.toArray(new String[bookIdList.size()]);
            String[] oids = oidList.toArray(new String[oidList.size()]);
            String[] lastUpTimes = lastUpTimeList.toArray(new String[lastUpTimeList.size()]);
            List<CheckBooks> checkBooksList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                CheckBooks checkBooks = new CheckBooks();
                checkBooks.setBookId(bookIds[i]);
                checkBooks.setAnyUpTime(lastUpTimes[i]);
                checkBooks.setChapterNum(oids[i]);
                checkBooksList.add(checkBooks);
            }
            String data = JsonUtils.toJson(checkBooksList);
            ProductListAdapter productListAdapter = new ProductListAdapter();
            productListAdapter.setCheckBooksData(data);
            Result<CheckBooksUpdateSQInfo> result = productListAdapter.execute();

            // A non-200 code or a null body falls through to FAILED.
            if (result.getCode() == 200) { // 成功
                CheckBooksUpdateSQInfo checkBooksUpdateSQInfo = result.getResult();
                if (checkBooksUpdateSQInfo != null) {
                    List<CollectionInfo> collectionInfoList = CollectionInfoDao.getInstance().getCollectionInfoList(
                            userId, 4);
                    int collectionSize = collectionInfoList == null ? 0 : collectionInfoList.size();
                    // Collection rows found in getData have their need-update flag set for type
                    // "1" or "2", and are then removed from that map.
                    if (collectionSize != 0) {//有添加书籍更新
                        if (checkBooksUpdateSQInfo.getData() != null && !checkBooksUpdateSQInfo.getData().isEmpty()) {
                            HashMap<String, CheckBookUpdateInfo> data2 = checkBooksUpdateSQInfo.getData();
                            int dataSize = data2.size();
                            List<String> removeBookIds = new ArrayList<>();
                            for (int m = 0; m < collectionSize; m++) {
                                CollectionInfo collectionInfo = collectionInfoList.get(m);
                                String collectionBookId = collectionInfo.getBookId();
                                if (data2.containsKey(collectionBookId)) {
                                    CheckBookUpdateInfo checkBookUpdateInfo = data2.get(collectionBookId);
                                    String collectionUpdateType = checkBookUpdateInfo.getUpdateType();
                                    if ("2".equals(collectionUpdateType) || "1"
                                            .equals(collectionUpdateType)) {
                                        boolean isNeedUpdate = true;
                                        BookUpdateStore.setNeedUpdate(userId, collectionBookId, isNeedUpdate);
                                    }

                                    removeBookIds.add(collectionBookId);
                                }

                            }
                            for (String item : removeBookIds) {
                                data2.remove(item);
                            }
                        }
                    }
                    // getList drives the result: HAS_UPDATE with the list after applying it, or
                    // NO_UPDATE with null.
                    updateList = checkBooksUpdateSQInfo.getList();
                    if (updateList != null && !updateList.isEmpty()) {
                        applyUpdateInfos(updateList, userId);
                        return new CheckResult(RESULT_HAS_UPDATE, updateList);
                    } else {
                        return new CheckResult(RESULT_NO_UPDATE, null);
                    }
                }
            }
            // Reached only when the code is not 200 or the body is null.
            return new CheckResult(RESULT_FAILED, null);
        } else {
            AppLog.d(LOGTAG, " bookIds oids is error");
            return new CheckResult(RESULT_EMPTY, null);
        }
    }

    /**
     * Pairs a RESULT_* code with its list, which is non-null only for RESULT_HAS_UPDATE.
     */
    private class CheckResult {
        public int type;
        public List<CheckBookUpdateInfo> list;

        public CheckResult(int type, List<CheckBookUpdateInfo> list) {
            this.type = type;
            this.list = list;
        }
    }
}
