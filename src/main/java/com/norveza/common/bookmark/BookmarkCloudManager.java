/*
 * Keeps the local bookshelf in step with the server and applies per-book discount and privilege
 * data. refreshShelf is the main entry: it refuses to run while another refresh is running or
 * before a configurable time gap has passed, then hands queryLocalBookmarks to MyTask. That method
 * gathers bookmarked and collected books, sends their ids and check values through
 * requestBookmarkCheck, and writes the returned flags back into bookmark records, triggering a
 * bookmark sync when something changed. checkPrivilegeSync fetches discount data, lets
 * applyDiscountData update bookmarks and the user's monthly state, and reports a BookPayInfo to a
 * weakly held callback. The database reads and requests in checkBookUpdate and queryLocalBookmarks
 * run while holding the lock on the class object.
 */
package com.norveza.common.bookmark;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.bookshelf.bookmark.sync.BookmarkSyncManager;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.common.CheckBookDiscountTask;
import com.norveza.common.BuyStatusUtils;
import com.norveza.common.bookmark.bean.BookmarkListUpdateBean;
import com.norveza.common.bookmark.bean.BookmarkUpdateItem;
import com.norveza.common.bookmark.api.BookmarkCheckupRequest;
import com.norveza.common.bookmark.api.BookmarkUpdateRequest;
import com.norveza.controller.network.data.Result;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.CollectionInfoDao;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.CollectionInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeInfo;
import com.norveza.model.bean.gson.PrivilegeBookInfo;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.model.bean.gson.PrivilegeInfoTransactionInfo;
import com.norveza.model.collection.CollectionUpdate;
import com.norveza.model.collection.ConfigSp;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.AppLog;
import com.norveza.y4.pay.BookPayInfo;
import com.norveza.y4.pay.ReadPayListener.PrivilegeCheckCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书旗书籍云端更新
 * <p>
 * 只支持普通账号起作用
 */
public class BookmarkCloudManager {

    /**
     * Log tag used by every AppLog call in this class.
     */
    private static final String TAG = CommonUtils.addSqPrefix("BookmarkUpdateHelper");

    /**
     * Lazily created single instance; requestBookmarkUpdate and requestBookmarkCheck are invoked
     * through it rather than through this.
     */
    private static BookmarkCloudManager instance = null;

    /**
     * Double-checked creation locks on the class object, the same monitor that checkBookUpdate and
     * queryLocalBookmarks hold while they read the database and make requests.
     */
    public static BookmarkCloudManager getInstance() {
        if (instance == null) {
            synchronized (BookmarkCloudManager.class) {
                if (instance == null) {
                    instance = new BookmarkCloudManager();
                }
            }
        }
        return instance;
    }

    /**
     * status is 2 for no updates or an anonymous user, 3 when data carries updated items, 4 when a
     * refresh is already running or the context is null, and 5 when the time gap has not yet
     * passed.
     */
    public interface RefreshCallback {
        void onRefresh(boolean success, int status, List<BookmarkUpdateItem> data);
    }

    /**
     * Receives the server's update type for a single book, or "3" when the book is not stored
     * locally or the server returned nothing usable.
     */
    public interface StatusCallback {

        void onStatus(String status);
    }

    /**
     * State of the one shelf refresh allowed at a time; refreshShelf sets it under its own
     * monitor, and every path after start() must reach end() or later refreshes are refused with
     * status 4.
     */
    private SyncState syncState = new SyncState();

    private BookmarkCloudManager() {
    }

    /**
     * Runs on the caller's thread and holds the class lock through the whole request, so the
     * callback fires before this method returns. A failed request (status 1), empty input (0) or
     * no items (2) all arrive with a null list and are reported as "3", the same as a missing
     * book.
     */
    public void checkBookUpdate(final String bookId, final StatusCallback statusCallback) {
        synchronized (BookmarkCloudManager.class) {

            String userId = AccountUtil.getCurrentUserId();
            BookInfoProvider provider = BookInfoProvider.getInstance();
            BookInfoBean bookInfoBean = provider.getBookInfoBean("", bookId, userId);
            if (null == bookInfoBean) {
                if (statusCallback != null) {
                    statusCallback.onStatus("3");
                }
                return;
            }
            List<String> bookIds = new ArrayList<>();
            List<String> maxOIds = new ArrayList<>();
            List<String> checkParams = new ArrayList<>();
            // The stored max oid and catalog update time are sent as single-element lists whose
            // indexes match bookIds.
            int oidsInt = bookInfoBean.getBookMaxOid();
            String catalog_update_time = bookInfoBean.getCatalogUpdateTime();

            bookIds.add(bookId);
            maxOIds.add(String.valueOf(oidsInt));
            // An empty catalog time becomes "0", so each book always has a check value.
            checkParams.add(TextUtils.isEmpty(catalog_update_time) ? "0" : catalog_update_time);
            // requestBookmarkUpdate runs applyUpdateBeans before it calls back, so the bookmark
            // records are already saved when statusCallback runs.
            instance.requestBookmarkUpdate(userId, bookIds, maxOIds, checkParams, new FetchCallback() {
                @Override
                public void onFetched(int status, List<BookmarkUpdateItem> dataList) {
                    if (dataList != null && !dataList.isEmpty()) {
                        BookmarkUpdateItem data = dataList.get(0);
                        if (null == data) {
                            if (statusCallback != null) {
                                statusCallback.onStatus("3");
                            }
                            return;
                        }
                        if (statusCallback != null) {
                            statusCallback.onStatus(data.getUpdateType());
                        }
                    } else {
                        if (statusCallback != null) {
                            statusCallback.onStatus("3");
                        }
                    }

                }
            }, this);

        }
    }

    /**
     * 刷新书架
     *
     * @param context
     * @param callback
     * @param ignoreTime 是否忽略时间限制
     */
    public void refreshShelf(final Context context, final RefreshCallback callback, final boolean ignoreTime) {
        // Quick rejection without a lock; the running flag is checked again under the syncState
        // monitor below because two callers can both get past this line.
        if (syncState.running || context == null) {
            if (callback != null) {
                callback.onRefresh(false, 4, null);
            }
            return;
        }
        // Example with the default gap of 300 seconds: if the last saved refresh was 120 seconds
        // ago, 120000 is below 300000 and the caller gets status 5. Math.abs makes a saved time
        // that lies in the future count as a distance too.
        if (!ignoreTime) {
            //判断刷新时间
            long currentTime = System.currentTimeMillis();
            long lastRefreshTime = ConfigSp.getInstance().getLastUpdateBookMarkTime();
            int defaultValue = 5 * 60;
            int timeGap = AppConfig.getInt("shelfRefreshTimeGap", defaultValue);
            long timeInterval = Math.abs(currentTime - lastRefreshTime);
            if (timeInterval < timeGap * 1000) {
                if (callback != null) {
                    callback.onRefresh(false, 5, null);
                }
                return;
            }
        }
        // The check and start() form one step under the monitor, so only one caller wins and the
        // others receive status 4.
        synchronized (syncState) {
            if (syncState.running) {
                if (callback != null) {
                    callback.onRefresh(false, 4, null);
                }
                return;
            }
            syncState.start();
        }

        // Anonymous users get status 2 with success false; end() is needed here because start()
        // has already set running.
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
        if (AccountUtil.isAnonymous(userInfo)) {
            AppLog.i(TAG, "游客身份，不检查更新");
            if (callback != null) {
                callback.onRefresh(false, 2, null);
            }
            syncState.end();
            return;
        }
        // Collects the returned items for the callback. Each path through queryLocalBookmarks
        // invokes fetchCallback once, and that call ends the refresh.
        final List<BookmarkUpdateItem> bookmarks = new ArrayList<>();
        final String userId = userInfo.getUserId();
        final FetchCallback fetchCallback = new FetchCallback() {
            @Override
            public void onFetched(int status, List<BookmarkUpdateItem> dataList) {
                // isResultSuccess counts 0, 2 and 3 as success. Example: status 2 gives
                // onRefresh(true, 2, null) and saves the refresh time; status 1 gives
                // onRefresh(false, 2, null).
                syncState.lastResult = status;
                if (dataList != null && !dataList.isEmpty()) {
                    // Only status 3 carries items; any other status leaves hasData false.
                    if (status == 3) {
                        syncState.hasData = true;
                        bookmarks.addAll(dataList);
                        AppLog.i(TAG, "书旗书籍：有数据：" + dataList.size());
                    }
                }
                boolean isResultSuccess = syncState.isResultSuccess();
                if (callback != null) {
                    if (syncState.hasData) {
                        callback.onRefresh(isResultSuccess, 3, bookmarks);
                    } else {
                        callback.onRefresh(isResultSuccess, 2, null);
                    }
                }
                //保存刷新书签时间
                if (isResultSuccess) {
                    ConfigSp.getInstance().saveUpdateBookMarkTime();
                }
                // end() clears hasData and lastResult, so the callback above must read them first.
                syncState.end();
            }
        };

        // The database query and network request are handed to MyTask instead of running inside
        // refreshShelf.
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                queryLocalBookmarks(userId, fetchCallback);
            }
        }, true);
    }

    //本地查询数据
    private void queryLocalBookmarks(String userId, final FetchCallback fetchCallback) {
        // The class lock serializes this with checkBookUpdate, so the two flows never write
        // bookmark updates at the same time.
        synchronized (BookmarkCloudManager.class) {
            List<BookMarkInfo> bookMarkInfos =
                BookMarkInfoManager.getInstance().getUpdateBookMarkList(userId, 300, false, 50);

            int userOneBookSize = bookMarkInfos == null ? 0 : bookMarkInfos.size();

            List<CollectionInfo> collectionInfos =
                CollectionInfoDao.getInstance().getCollectionInfoList(userId, 4);

            int collectionLength = collectionInfos == null ? 0 : collectionInfos.size();

            // Maps bookId to its stored book info; a bookmark with no stored info is sent with oid
            // 0 and catalog time "0".
            Map<String, BookInfoBean> dbBookInfoMap = new HashMap<>(16);
            if (bookMarkInfos != null) {
                if (userOneBookSize > 0) {
                    List<String> bookIdList = new ArrayList<>();
                    for (BookMarkInfo bookMarkInfo : bookMarkInfos) {
                        bookIdList.add(bookMarkInfo.getBookId());
                    }

                    List<BookInfoBean> bookInfoBeans =
                        BookInfoProvider.getInstance().getBookInfoOfNorvezaBookMark(userId, bookIdList);

                    if (bookInfoBeans != null) {
                        for (BookInfoBean bean : bookInfoBeans) {
                            dbBookInfoMap.put(bean.getBookId(), bean);
                        }
                    }
                }
            }
            // When there are neither bookmarks nor collections, status 0 is reported, which
            // isResultSuccess treats as success, so the refresh time is still saved.
            if (userOneBookSize < 1 && (collectionInfos == null || collectionLength < 1)) {
                if (fetchCallback != null) {
                    fetchCallback.onFetched(0, null);
                }

                AppLog.d(TAG, "norveza bookMark none");
                return;
            }
            AppLog.d(TAG, "norveza bookMark " + userOneBookSize);


            // The lists line up by index, with bookmark books first and collection books after.
            // Collection books add entries only to bookIds, oids and checkDate1, so bookIds can be
            // longer than checkDate2 and checkParams. Example: 2 bookmarks and 1 collection give 3
            // bookIds but 2 chapter ids and 2 check params.
            final List<String> bookIds = new ArrayList<>();
            final List<String> oids = new ArrayList<>();//书籍最大章节Id
            final List<String> checkDate1 = new ArrayList<>();//目录更新时间
            final List<String> checkDate2 = new ArrayList<>();//章节Id
            final List<String> checkParams = new ArrayList<>();//校验参数

            //书签书籍
            for (int i = 0; i < userOneBookSize; i++) {
                BookMarkInfo bookMarkItem = bookMarkInfos.get(i);
                String bookId = bookMarkItem.getBookId();
                int oidsInt = 0;
                String catalog_update_time = "0";
                BookInfoBean bookInfoBean = dbBookInfoMap.get(bookId);

                if (null != bookInfoBean) {
                    oidsInt = bookInfoBean.getBookMaxOid();
                    catalog_update_time = bookInfoBean.getCatalogUpdateTime();
                }
                bookIds.add(bookId);
                oids.add(String.valueOf(oidsInt));
                // Empty catalog times are sent as "0", as in checkBookUpdate.
                checkDate1.add(TextUtils.isEmpty(catalog_update_time) ? "0" : catalog_update_time);//catalog_update_time类型是String类型
                checkDate2.add(bookMarkItem.getChapterId());

                checkParams.add(bookMarkItem.getCheckupParams());
            }

            //收藏书籍
            for (int i = 0; i < collectionLength; i++) {
                CollectionInfo collectionInfo = collectionInfos.get(i);
                String bookId = collectionInfo.getBookId();
                int maxChapters = collectionInfo.getMaxChapters();
                long lastCheckTime = collectionInfo.getAnyUpdateTime();

                bookIds.add(bookId);
                oids.add(String.valueOf(maxChapters));

                // The collection's last update time is added as a decimal string.
                checkDate1.add(String.valueOf(lastCheckTime));
            }

            // Only bookIds, checkDate2 and checkParams reach the request. With no bookmarks but
            // some collections, checkParams is empty, so requestBookmarkCheck reports status 0
            // without sending anything.
            instance.requestBookmarkCheck(userId, bookIds, checkDate2, checkParams, fetchCallback, this);

        }
    }


    /**
     * Same as checkPrivilegeAsync with saveDb and CallDialog both false, so no buy status is
     * written.
     */
    public void checkPrivilege(Context context, WeakReference<PrivilegeCheckCallback> weakReference, String bookId) {
        checkPrivilegeAsync(context, weakReference, bookId, false, false);
    }

    /**
     * Passes the work to MyTask; the result arrives only through the weakly held callback.
     */
    public void checkPrivilegeAsync(final Context context, final WeakReference<PrivilegeCheckCallback> weakReference,
                                    final String bookId, final boolean saveDb, final boolean CallDialog) {
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                checkPrivilegeSync(context, weakReference, bookId, saveDb, CallDialog);
            }
        }, true);
    }

    /**
     * 检查权益
     *
     * @param weakReference
     * @param bookId
     */
    public boolean checkPrivilegeSync(Context context, WeakReference<PrivilegeCheckCallback> weakReference,
                                      String bookId, final boolean saveDb, final boolean CallDialog) {
        // id stays "" unless saveDb is set. It is only used for the buy-status update, which also
        // runs only when saveDb is set.
        String id = "";
        CheckBookDiscountTask checkBookDiscountTask = new CheckBookDiscountTask();
        checkBookDiscountTask.setBookIds(bookId);
        checkBookDiscountTask.setIncludeFilterTwo(CallDialog);
        if (saveDb) {
            DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getUserInfo();
            String userId = dbUserInfo.getUserId();
            // Square brackets are stripped, so "[123]" becomes "123" before the database lookup.
            id = bookId.replace("[", "").replace("]", "");
            BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo("", id, userId);
            if (bookInfo != null) {
                // The stored last buy time goes with the request when the book exists locally.
                checkBookDiscountTask.setLastBuyTime(String.valueOf(bookInfo.getLastBuyTime()));
            }
        }
        // getNetData is called synchronously on the current thread.
        Result<BookDiscountAndPrivilegeInfo> request = checkBookDiscountTask.getNetData();
        // A 200 response returns true even when the result body is null. In that case neither
        // callback is invoked.
        if (request.getCode() == 200) {
            BookDiscountAndPrivilegeInfo result = request.getResult();
            if (result != null) {
                List<BookDiscountAndPrivilegeData> datas = result.getData();
                BookPayInfo payInfo = applyDiscountData(datas, id, saveDb);
                // The reference is read only after the data has been applied. If the callback
                // object has been collected, the bookmarks are still updated but no one is
                // notified.
                PrivilegeCheckCallback tempCallback = weakReference.get();
                if (tempCallback != null) {
                    tempCallback.checkPrivilegeOnFinish(payInfo);
                }
            }

            return true;
        }
        // Any non-200 code reports failure and returns false.
        PrivilegeCheckCallback privilegeCheckCallback = weakReference.get();
        if (privilegeCheckCallback != null) {
            privilegeCheckCallback.checkPrivilegeFailed();
        }

        return false;
    }

    //更新打折数据
    public BookPayInfo applyDiscountData(List<BookDiscountAndPrivilegeData> data, String bookId, final boolean saveDb) {
        // A null or empty list returns null before any database work, so the callback then
        // receives a null BookPayInfo.
        if (data == null || data.isEmpty()) {
            return null;
        }
        for (BookDiscountAndPrivilegeData datum : data) {
            if (datum == null) {
                continue;
            }
            //规避接口返回 关联的id为0情况
            if (TextUtils.equals(datum.getRelationAudiobookId(), "0")) {
                datum.setRelationAudiobookId("");
            }
            if (TextUtils.equals(datum.getRelationBookId(), "0")) {
                datum.setRelationBookId("");
            }
            if (TextUtils.equals(datum.getRelationTopclass(), "0")) {
                datum.setRelationTopclass("");
            }

        }

        // The current user's id scopes every database read and write below.
        DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getUserInfo();
        String user_id = dbUserInfo.getUserId();

        List<BookInfoBean> norvezaBookInfoList =
            BookInfoProvider.getInstance().getNorvezaBookInfoList(user_id);

        // The user's book list is passed in here and only cleared after this call.
        BookInfoProvider.getInstance().callCatalogNeedUpdateForDiscount(user_id, data, norvezaBookInfoList);

        // Only the first record drives the monthly-state sync and the returned BookPayInfo; the
        // loop below handles every record.
        BookDiscountAndPrivilegeData discountData = data.get(0);
        //同步包月状态
        syncMonthlyState(discountData, dbUserInfo);
        BookPayInfo payInfo = toReadPayInfo(discountData);

        if (null != norvezaBookInfoList) {
            norvezaBookInfoList.clear();
        }

        List<BookMarkInfo> updBookMarkList = new ArrayList<>();
        //保存数据
        BookMarkInfo bookMarkInfo;
        for (BookDiscountAndPrivilegeData item : data) {
            // The bookmark is looked up by the item's own read type; items without a bookmark are
            // skipped.
            bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(item.getBookId(), item.getReadType());

            if (bookMarkInfo == null) {
                continue;
            }
            // A null discount is stored as "" when no new value replaces it.
            if (bookMarkInfo.getDiscount() == null) {
                bookMarkInfo.setDiscount("");
            }
            // Records of dis type "7" never change the stored discount. Other types replace it
            // only when discount info is present and its value differs.
            if (!TextUtils.equals("7", item.getDisType()) && item.getDisInfo() != null &&
                !TextUtils.equals(bookMarkInfo.getDiscount(), item.getDisInfo().getDisCount())) {
                bookMarkInfo.setDiscount(item.getDisInfo().getDisCount());
            }
            //0 表示非包月图书
            bookMarkInfo.setMonthlyFlag(item.isMonthlyBook() ? "1" : "0");

            updBookMarkList.add(bookMarkInfo);
            // The buy status is written with the bookId argument for each item, together with that
            // item's last buy time and cids.
            if (saveDb) {
                //更新购买状态
                BuyStatusUtils.updateBuyStatus(bookId, user_id, item.getlastBuyTime(), item.getBuyDiffCids());
            }

        }
        // All matched bookmarks are saved in one batch after the loop.
        BookMarkInfoManager.getInstance().saveBookMarkList(user_id, updBookMarkList, false, 0);  // 批量保存图书数据
        // Runs after the save; its only lasting effect is to add an empty "501" entry to activity
        // maps that are empty. This happens after toReadPayInfo has already read them.
        validateDiscountTimes(data);
        return payInfo;
    }

    /**
     * Calls updateUserMonthlyInfo only when the server's monthly type differs from the stored
     * payment state; a null record or null monthly info leaves the user unchanged.
     */
    private void syncMonthlyState(BookDiscountAndPrivilegeData data, DbUserInfo dbUserInfo) {
        if (data == null) {
            return;
        }

        AccountMonthlyInfo userMonthlyInfo = data.getUserMonthlyInfo();
        if (userMonthlyInfo == null) {
            return;
        }

        String monthlyPaymentState = dbUserInfo.getMonthlyPaymentState();
        if (!TextUtils.equals(monthlyPaymentState, userMonthlyInfo.getMonthlyType())) {
            AccountManagerProvider.getInstance().updateUserMonthlyInfo(dbUserInfo, userMonthlyInfo, null);
        }
    }

    /**
     * Builds a fresh BookPayInfo from a single record; the dis type picks which discount fields
     * are filled.
     */
    private BookPayInfo toReadPayInfo(BookDiscountAndPrivilegeData data) {
        if (data == null) {
            return null;
        }

        BookPayInfo payInfo = new BookPayInfo();
        payInfo.setDisType(data.getDisType());
        payInfo.setPrivilegeFree(data.isMonthlyBook());
        payInfo.setMonthlyEnd(data.getMonthlyEnd());
        payInfo.setBookId(data.getBookId());
        payInfo.setBookName(data.bookName());
        payInfo.setSourceType(1);
        payInfo.setCommentCount(data.getCommentCount());
        payInfo.setFormat(data.getFormat());
        //设置打赏状况
        if (-1 != data.getRewardState()) {
            int rewardState = data.getRewardState();
            payInfo.setRewardState(rewardState);
        }

        //设置推荐票和月票状况
        payInfo.setRecommendTicketState(data.isSupportRecommendTicket() ? 1 : 0);
        payInfo.setMonthTicketState(data.isSupportMonthTicket() ? 1 : 0);

        // An empty or non-numeric option string gives 0. For example, "abc" throws
        // NumberFormatException, which is printed, and the value stays 0.
        String readFeatureOpt = data.getReadFeatureOpt();
        int readFeatureOptValue = 0;
        if (!TextUtils.isEmpty(readFeatureOpt)) {
            try {
                readFeatureOptValue = Integer.valueOf(readFeatureOpt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        payInfo.setReadFeatureOpt(readFeatureOptValue);

        // Dis type "3" marks batch buying and uses the minimum discount.
        if ("3".equals(data.getDisType())) {
            payInfo.setBatchBuy("1");
            payInfo.setBatchDiscount(data.getDisInfo().getMinDiscount());
        } else if ("2".equals(data.getDisType())) {
            PrivilegeInfo disInfo = data.getDisInfo();
            if (disInfo != null) {
                payInfo.setMonthlyBuyable(disInfo.getIsActivity());
                HashMap<String, PrivilegeBookInfo> activityInfo = disInfo.getActivityInfo();
                if (activityInfo != null) {
                    PrivilegeBookInfo bookInfo = activityInfo.get("501");
                    if (bookInfo != null) {
                        payInfo.setOrgPrice(bookInfo.getOrgPrice());
                        payInfo.setBatchBuyTip(bookInfo.getOrgSdou());
                        payInfo.setDiscountDesc(bookInfo.getPrice());
                        payInfo.setOriginalDiscount(bookInfo.getSdou());
                        payInfo.setPriceDesc(bookInfo.getPayType());
                    }
                }
                PrivilegeInfoTransactionInfo transactionInfo = disInfo.getTransactionInfo();
                if (transactionInfo != null) {
                    payInfo.setDiscountType(transactionInfo.getTransactionStatus());
                }
            }
        } else if (TextUtils.equals("4", data.getDisType())) {
            //全本限时减免
            PrivilegeInfo disInfo = data.getDisInfo();
            if (disInfo != null) {
                PrivilegeBookInfo disInfoActivityInfo = disInfo.getDisActivityInfo();
                if (disInfoActivityInfo != null && disInfoActivityInfo.isAllBookDiscount()) {
                    payInfo.setBookId(data.getBookId());
                    payInfo.setBatchBuyTip(disInfoActivityInfo.getOrgSdou());
                    payInfo.setPriceDesc(disInfoActivityInfo.getPayType());
                }
            }
        } else if (TextUtils.equals("1", payInfo.getBatchBuy()) && TextUtils.equals("1000", data.getDisType())) {
            payInfo.setBatchBuy("0");
        }
        // Whenever the discount info exists and its value differs from the pay info's, the value
        // is copied and updateCatalog is set to 2.
        if (data.getDisInfo() != null && !TextUtils.equals(payInfo.getDiscount(), data.getDisInfo().getDisCount())) {
            payInfo.setDiscount(data.getDisInfo().getDisCount());
            payInfo.setUpdateCatalog(2);
        }
        if (data.getPrice() != null) {
            payInfo.setEpubPrice(data.getPrice().copy());
        }
        payInfo.setBuyDiffCids(data.getBuyDiffCids());
        payInfo.setWalletInfo(data.getUserWalletInfo());
        payInfo.setReadIsOpen(data.isReadIsOpen());
        payInfo.setCoverIsOpen(data.isCoverIsOpen());
        payInfo.setHide(data.isHide());
        // Vip coupon support counts only when the value is exactly 1.
        payInfo.setReadPayOpen(data.getIsSupportVipCoupon() == 1);
        payInfo.setFreeReadAct(data.getFreeRead());
        payInfo.setPayState(data.isFreeReadActBook() ? 1 : 0);
        payInfo.setRelationAudiobookId(data.getRelationAudiobookId());
        payInfo.setRelationBookId(data.getRelationBookId());
        payInfo.setRelationTopclass(data.getRelationTopclass());
        payInfo.setAudiobookInfo(data.getAudiobookInfo());
        payInfo.setAuthorId(data.getAuthorId());
        payInfo.setTtsSpeaker(data.getTtsSpeaker());
        return payInfo;
    }

    //校验打折书籍截止时间
    public void validateDiscountTimes(List<BookDiscountAndPrivilegeData> data) {
        // Walks every record that has discount info; missing or malformed times only print a stack
        // trace. The broad catch in the else branch also covers a missing map or missing "501"
        // entry.
        List<String> bookIds = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (BookDiscountAndPrivilegeData bookPrivilegeData : data) {
                if (bookPrivilegeData == null) {
                    continue;
                }
                PrivilegeInfo disInfo = bookPrivilegeData.getDisInfo();
                if (disInfo != null) {
                    PrivilegeBookInfo disActivityInfo = disInfo.getDisActivityInfo();
                    HashMap<String, PrivilegeBookInfo> activityInfo = disInfo.getActivityInfo();
                    // An empty, non-null activity map gets an empty entry under "501", so the
                    // lookup in the else branch finds an object.
                    if (activityInfo != null && activityInfo.size() == 0) {
                        disInfo.getActivityInfo().put("501", new PrivilegeBookInfo());
                    }
                    if (disActivityInfo != null && disActivityInfo.isAllBookDiscount()) {
                        try {
                            long endTime = Long.parseLong(disActivityInfo.getEndTime());
                            long nowTime = Long.parseLong(disActivityInfo.getNowTime());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            long endTime = Long.parseLong(disInfo.getActivityInfo().get("501").getEndTime());
                            long nowTime = Long.parseLong(disInfo.getActivityInfo().get("501").getNowTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    bookIds.add(bookPrivilegeData.getBookId());
                }
            }
        }
    }

    /**
     * Checks each item twice, once for read type 0 and once for read type 1, so one book can
     * update two bookmark records. Update types "2" and "3" clear the update flag, and any other
     * value, including null, sets it to 1.
     */
    private void applyUpdateBeans(List<BookmarkUpdateItem> dataList, String userId) {
        List<BookMarkInfo> changedItems = new ArrayList<>();
        boolean needSync = false; //是否需要同步到云端

        for (int readType = 0; readType <= 1; readType++) {
            for (BookmarkUpdateItem item : dataList) {
                if (item == null) {
                    continue;
                }
                BookMarkInfo bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(item.getBookId(), readType);
                if (bookMarkInfo == null) {   //书籍书签信息为空就跳过
                    continue;
                }

                String updateFlag = item.getUpdateType();
                if (!"2".equals(updateFlag) && !"3".equals(updateFlag)) {
                    bookMarkInfo.setUpdateFlag(1);
                } else {
                    bookMarkInfo.setUpdateFlag(0);
                }
                String oldSatte = String.valueOf(bookMarkInfo.getSerializeFlag());
                String newSatte = String.valueOf(item.getState());

                // The end flag changes only while it is 0, so a finished book stays finished.
                // Example: old serialize "1" and new state "2" set it to 1.
                if (bookMarkInfo.getIsEndFlag() == 0) {
                    if (TextUtils.equals(oldSatte, "1") && !TextUtils.isEmpty(newSatte)
                            && !TextUtils.equals(newSatte, "1")) {
                        //标记已完结
                        bookMarkInfo.setIsEndFlag(1);
                    } else {
                        //标记未完结
                        bookMarkInfo.setIsEndFlag(0);
                    }
                }

                // The serialize state is normalized: empty becomes "0", "1" is kept, and anything
                // else becomes "2".
                if (TextUtils.isEmpty(newSatte)) {
                    bookMarkInfo.setSerializeFlag("0");
                } else if (TextUtils.equals(newSatte, "1")) {
                    bookMarkInfo.setSerializeFlag(newSatte);
                } else {
                    bookMarkInfo.setSerializeFlag("2");
                }

                //增量更新数据处理
                int updateChapterNum = 0;
                int newTotalChapter = -1;   //默认
                if ("2".equals(updateFlag)) {
                    newTotalChapter = item.getUpdateChapterNum(); //新增总章节
                } else {
                    updateChapterNum = item.getUpdateChapterNum();  //新增章节

                    BookInfoProvider bookInfoProvider = BookInfoProvider.getInstance();
                    BookInfoBean bookInfoBean = bookInfoProvider.getBookInfoBean("", bookMarkInfo.getBookId(), userId);
                    if (bookInfoBean != null) {
                        newTotalChapter = bookInfoBean.getBookMaxOid() + updateChapterNum; //总章节数 最大序号 + 更新数量
                    }
                }

                // The update count accumulates across refreshes instead of being replaced.
                int oldUpdateNum = bookMarkInfo.getCatalogUpdateNum();
                bookMarkInfo.setCatalogUpdateNum(oldUpdateNum + updateChapterNum);
                int oldTotalChapter = bookMarkInfo.getTotalChapter();
                bookMarkInfo.setTotalChapter(newTotalChapter);  //更新章节总数
                // New chapters or a changed total mark the bookmark as changed and request a sync;
                // types "1" and "2" request a sync even when the counts did not change.
                if (updateChapterNum > 0 || oldTotalChapter != newTotalChapter) {
                    bookMarkInfo.setChangeType(BookMarkInfo.getBookShelfChangeType(2));
                    needSync = true;
                }
                if ("2".equals(updateFlag) || "1".equals(updateFlag)) {
                    needSync = true;
                }
                // Every bookmark that was found is saved, even when nothing on it changed.
                changedItems.add(bookMarkInfo);
            }
        }
        // Bookmarks are saved before the catalog update and the sync, so the sync sees the new
        // values.
        BookMarkInfoManager.getInstance().saveBookMarkList(userId, changedItems, false, 0); // 批量更新书签
        BookInfoProvider.getInstance().callBookCatalogNeedUpdate(userId, dataList);     //批量保存

        if (needSync) {
            DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
            BookmarkSyncManager.getInstance().syncBookmarks(userInfo, "0");
        }
    }

    /**
     * A lighter version of applyUpdateBeans for checkup results: only type "1" sets the update
     * flag, so null and unknown types clear it here. Chapter and serialize data are not touched.
     */
    private void applyCheckBeans(List<BookmarkUpdateItem> dataList, String userId) {
        List<BookMarkInfo> changedItems = new ArrayList<>();
        boolean needSync = false; //是否需要同步到云端

        for (int readType = 0; readType <= 1; readType++) {
            for (BookmarkUpdateItem item : dataList) {
                if (item == null) {
                    continue;
                }
                BookMarkInfo bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(item.getBookId(), readType);
                if (bookMarkInfo == null) {   //书籍书签信息为空就跳过
                    continue;
                }

                String updateFlag = item.getUpdateType();
                if ("1".equals(updateFlag)) {
                    bookMarkInfo.setUpdateFlag(1);
                } else {
                    bookMarkInfo.setUpdateFlag(0);
                }

                if ("2".equals(updateFlag) || "1".equals(updateFlag)) {
                    needSync = true;
                }
                changedItems.add(bookMarkInfo);
            }
        }
        BookMarkInfoManager.getInstance().saveBookMarkList(userId, changedItems, false, 0); // 批量更新书签
        BookInfoProvider.getInstance().callBookCatalogNeedUpdate(userId, dataList);     //批量保存

        if (needSync) {
            DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
            BookmarkSyncManager.getInstance().syncBookmarks(userInfo, "0");
        }
    }

    /**
     * Reports status 0 for empty input without sending a request, 1 for a non-200 code or null
     * body, 2 when there are no items, and 3 after applyUpdateBeans has saved the items. request2
     * carries the catalog check values, matched by index to bookIds.
     */
    private void requestBookmarkUpdate(String userId, final List<String> bookIds,
                                       List<String> maxOIds,
                                       List<String> request2,
                                       final FetchCallback fetchCallback,
                                       final BookmarkCloudManager manager) {
        AppLog.d(TAG, "update userId=" + userId + ",bookIds=" + bookIds + ", oids=" + maxOIds);
        boolean hasError = false;
        if (bookIds.isEmpty() || maxOIds.isEmpty()) {
            hasError = true;
        }
        if (hasError) {
            if (fetchCallback != null) {
                fetchCallback.onFetched(0, null);
            }
            AppLog.d(TAG, " bookIds / maxOIds is error");
            return;
        }

        BookmarkUpdateRequest request = new BookmarkUpdateRequest();
        String json = BookmarkUpdateRequest.buildUpdateJson(bookIds, maxOIds, request2);
        request.setCheckBooks(json);
        // Runs synchronously; collection flags are updated before the bookmark items are applied.
        Result<BookmarkListUpdateBean> result = request.getNetData();
        boolean success = false;
        if (result.getCode() == 200) {
            BookmarkListUpdateBean data = result.getResult();
            if (data != null) {
                notifyCollectionUpdates(data, userId);
                List<BookmarkUpdateItem> dataList = data.getList();
                if (dataList != null && !dataList.isEmpty()) {
                    manager.applyUpdateBeans(dataList, userId);
                    if (fetchCallback != null) {
                        fetchCallback.onFetched(3, dataList);
                    }
                } else {
                    if (fetchCallback != null) {
                        fetchCallback.onFetched(2, null);
                    }
                }
                success = true;
            }
        }
        if (!success) {
            if (fetchCallback != null) {
                fetchCallback.onFetched(1, null);
            }
        }
    }

    /**
     * Same status codes as requestBookmarkUpdate, but applies results with applyCheckBeans.
     * chapterIds is not checked for emptiness, only bookIds and checkupParams.
     */
    private void requestBookmarkCheck(String userId, final List<String> bookIds,
                                      final List<String> chapterIds, final List<String> checkupParams,
                                      final FetchCallback fetchCallback, final BookmarkCloudManager manager) {
        AppLog.d(TAG, "update userId=" + userId + ",bookIds=" + bookIds + ", checkParams=" + checkupParams);
        boolean hasError = false;
        if (bookIds.isEmpty() || checkupParams.isEmpty()) {
            hasError = true;
        }
        if (hasError) {
            if (fetchCallback != null) {
                fetchCallback.onFetched(0, null);
            }
            AppLog.d(TAG, " bookIds / checkParams is error");
            return;
        }

        BookmarkCheckupRequest request = new BookmarkCheckupRequest();
        //校验参数
        String json = BookmarkCheckupRequest.buildCheckupJson(bookIds, chapterIds, checkupParams);
        request.setCheckup(json);
        Result<BookmarkListUpdateBean> result = request.getNetData();
        boolean success = false;
        if (result.getCode() == 200) {
            BookmarkListUpdateBean data = result.getResult();
            if (data != null) {
                notifyCollectionUpdates(data, userId);
                List<BookmarkUpdateItem> dataList = data.getList();
                if (dataList != null && !dataList.isEmpty()) {
                    manager.applyCheckBeans(dataList, userId);
                    if (fetchCallback != null) {
                        fetchCallback.onFetched(3, dataList);
                    }
                } else {
                    if (fetchCallback != null) {
                        fetchCallback.onFetched(2, null);
                    }
                }
                success = true;
            }
        }
        if (!success) {
            if (fetchCallback != null) {
                fetchCallback.onFetched(1, null);
            }
        }
    }

    /**
     * 公众版更新
     */
    private void notifyCollectionUpdates(BookmarkListUpdateBean data, String userId) {
        // Sets the update flag on collection books whose entry in the server's hash list has type
        // "1" or "2". Matched entries are removed from the response's map, so a book listed twice
        // in the collections is handled only once.
        if (data == null || TextUtils.isEmpty(userId)) {
            return;
        }
        CollectionInfoDao collectionInfoDao = CollectionInfoDao.getInstance();
        List<CollectionInfo> collectionList = collectionInfoDao.getCollectionInfoList(userId, new int[]{4});
        int collectionListSize = collectionList == null ? 0 : collectionList.size();
        if (collectionListSize == 0 || data.getHashList() == null || data.getHashList().isEmpty()) {
            return;
        }
        HashMap<String, BookmarkUpdateItem> hashList = data.getHashList();
        for (int i = 0; i < collectionListSize; i++) {
            CollectionInfo item = collectionList.get(i);
            String bookId = item.getBookId();
            if (hashList.containsKey(bookId)) {
                BookmarkUpdateItem updateItem = hashList.get(bookId);
                String updateType = updateItem.getUpdateType();
                if ("2".equals(updateType) || "1".equals(updateType)) {
                    //设置公版更新标记
                    CollectionUpdate.setCollectionUpdated(userId, bookId, true);
                }
                hashList.remove(bookId);
            }
        }
    }

    //更新完成回调
    private interface FetchCallback {
        /**
         * The status values are 0 (nothing to send), 1 (request failed), 2 (no items) and 3 (items
         * present, which is the only status with a non-null list).
         */
        void onFetched(int status, List<BookmarkUpdateItem> dataList);
    }

    //刷新书架
    private static class SyncState {
        /**
         * hasData and lastResult are written by the refresh callback; running is volatile so the
         * unlocked check at the start of refreshShelf sees updates from other threads.
         */
        public boolean hasData = false;
        public volatile boolean running = false;
        public int lastResult = 2;

        public int status = 2;

        /**
         * Called under the syncState monitor; resets the results so a new refresh never sees data
         * left over from the previous one.
         */
        public void start() {
            this.running = true;
            this.hasData = false;
            this.lastResult = 2;
            this.status = 2;
        }

        /**
         * Clears running last of all, together with the results, and is called after the refresh
         * callback has used them.
         */
        public void end() {
            this.running = false;
            this.hasData = false;
            this.lastResult = 2;
            this.status = 2;
        }

        /**
         * Only status 1, a failed or empty response, counts as failure; "nothing to check" (0) and
         * "no updates" (2) count as success.
         */
        public boolean isResultSuccess() {
            return lastResult == 3 ||
                    lastResult == 2 ||
                    lastResult == 0;
        }
    }
}
