/*
 * Refreshes a book's brief info from the server and keeps the reader's pay state in step.
 * fetchBookBriefInfo posts the book id and checkup params, merges the reply into the stored
 * BookInfoBean and saves it. It then asks the update helper whether anything changed and reports
 * to the caller. onChapterShown drives the recommend pull: for subscribe-mode pay pages without
 * auto-buy it asks the pay listener once per chapter. recommendInfoCallback then decides from the
 * reply whether to mark the chapter paid and refresh, or to update its minimum discount. Build
 * with the context constructor, then call bindBook and setDrawHelper before onChapterShown.
 */
package com.norveza.reader.update2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.WeakProxyFactory;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.OnlineChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.builder.PostRequest;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.reader.ReaderFactory;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.book.BookBriefInfo;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.pay.PayPageExtension;

import com.norveza.reader.update.BookUpdateResult;
import com.norveza.reader.update.UpdateCallback;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.y4.aggregate.AggregateBinder;
import com.norveza.y4.aggregate.AggregateEntry;
import com.norveza.y4.aggregate.DefaultAggregateBinder;
import com.norveza.y4.aggregate.ReadAggregateInfo;
import com.norveza.y4.pay.ReadPayListener;

import java.util.List;

/**
 * 刷新图书数据 help
 */
public class BookInfoUpdater {

    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Cid of the last chapter a recommend pull was sent for; showing that chapter again sends no
     * new pull.
     */
    private String lastCid;
    private boolean pendingRefresh;
    private ReadPayListener payListener;
    private AggregateBinder aggregateManager;
    private Context mContext;
    private ReadBookInfo mBookInfo;
    private BaseReaderPageInfoBuilder drawHelper;
    private AggregateEntry aggregateInfo;
    private UpdateCallback readerCallback;
    private NorvezaReaderPresenter mReaderPresenter;
    /**
     * Update helper rebuilt by bindBook for the bound book; its checkUpdate result drives
     * updateBookState.
     */
    private com.norveza.reader.update.BookInfoUpdater bookBriefHelper;
    private PayPageExtension extensionCallback;

    /**
     * Reads mBookInfo when the reply arrives, so it acts on whichever book is bound at that time.
     */
    private ReadPayListener.RecommendInfoCallback recommendInfoCallback = new ReadPayListener.RecommendInfoCallback() {
        @Override
        public void onRecommendResult(String bookId, int minDiscount, List<String> differentCidList, boolean needRefresh) {
            // Starts true and is switched off when the reply lists the current cid or contains
            // "-1".
            boolean exposureBatchBtn = true;
            ChapterInfo chapterInfo = mBookInfo.getCurrentChapterInfo();
            if (differentCidList != null && !differentCidList.isEmpty() && chapterInfo != null) {
                if (DEBUG) {
                    AppLog.d("NorvezaBookInfoUpdater", "pullRecommendInfoFromDouTicket success and different cid is not empty");
                }
                String currentCid = chapterInfo.getCid();
                boolean contains = !TextUtils.isEmpty(currentCid) && differentCidList.contains(currentCid);
                // Example: list [c5] with current cid c5 gives contains true and the flag false; a
                // list holding "-1" turns it false whatever the current cid.
                exposureBatchBtn = !contains && !differentCidList.contains("-1");
                if (!exposureBatchBtn) {
                    if (DEBUG) {
                        AppLog.d("NorvezaBookInfoUpdater", "pullRecommendInfoFromDouTicket success and refresh current page");
                    }
                    String s = chapterInfo.getChapterType();
                    // Chapter type "-4" or "0": the chapter is marked paid and a refresh forced
                    // only while the context is an Activity that is not finishing, but the buy
                    // dialog is dismissed either way.
                    if ("-4".equalsIgnoreCase(s) || String.valueOf(0).equalsIgnoreCase(s)) {
                        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                            chapterInfo.setPayState(1);
                            needRefresh = true;
                        }
                        if (payListener != null) {
                            payListener.disMissBuyDialog();
                        }
                    }
                }
            }
            // While still true, the flag follows the catalog entry at the current index and stays
            // true only if that entry's pay state is 0; an index out of range leaves it unchanged.
            if (exposureBatchBtn && chapterInfo != null) {
                List<CatalogInfo> catalogInfoList = mBookInfo.getCatalogInfoList();
                if (catalogInfoList != null && !catalogInfoList.isEmpty()) {
                    int currentChapterIndex = mBookInfo.getCurrentChapterIndex();
                    if (currentChapterIndex >= 0 && currentChapterIndex < catalogInfoList.size()) {
                        CatalogInfo catalogInfo = catalogInfoList.get(currentChapterIndex);
                        if (catalogInfo != null) {
                            exposureBatchBtn = catalogInfo.getPayState() == 0;
                            if (DEBUG) {
                                AppLog.d("NorvezaBookInfoUpdater", "update to updateBatchButton:" + (catalogInfo.getPayState() == 0));
                            }
                        }
                    }
                }
            }
            // A forced refresh wins; otherwise onUpdateStart fires only while the flag is true,
            // and when it is false nothing is signalled.
            if (needRefresh) {
                if (readerCallback != null) {
                    readerCallback.onUpdateStart();
                }
            } else {
                if (exposureBatchBtn) {
                    // 更新对应章节的最低折扣
                    ChapterInfo curChapterInfo = mBookInfo.findChapterInfoByKey(bookId);
                    if (curChapterInfo instanceof OnlineChapterInfo) {
                        ((OnlineChapterInfo) curChapterInfo).setMinDiscount(minDiscount);
                    }
                    if (readerCallback != null) {
                        readerCallback.onUpdateStart();
                    }
                }
            }
        }

        @Override
        public void onRecommendFailed() {

        }
    };

    /**
     * Sets the aggregate binder and presenter that bindBook uses.
     */
    public BookInfoUpdater(Context context, final NorvezaReaderPresenter readerPresenter) {
        mContext = context;
        mReaderPresenter = readerPresenter;
        aggregateManager = new DefaultAggregateBinder();
    }

    /**
     * Leaves aggregateManager and mReaderPresenter unset, so bindBook cannot be used on an
     * instance built this way.
     */
    public BookInfoUpdater(ReadBookInfo readBookInfo) {
        mBookInfo = readBookInfo;
        bookBriefHelper = ReaderFactory.createLayoutHelper(mContext, mBookInfo);
    }

    /**
     * Replaces the bound book and pay listener and rebuilds the update helper for that book; call
     * it before fetchBookBriefInfo or onChapterShown.
     */
    public void bindBook(ReadBookInfo bookInfo, ReadPayListener payListener) {
        this.mBookInfo = bookInfo;
        this.payListener = payListener;
        bookBriefHelper = ReaderFactory.createLayoutHelper(mContext, mBookInfo);
        aggregateManager.bindBook(mReaderPresenter.getBookRecord());
    }

    /**
     * 绑定DrawHelper
     */
    public void setDrawHelper(BaseReaderPageInfoBuilder drawHelper) {
        this.drawHelper = drawHelper;
    }

    /**
     * 绑定Reader的回调
     */
    public void setReaderCallback(UpdateCallback callback) {
        readerCallback = callback;
    }

    public void refreshBookInfo(BookInfoUpdateCallback callback) {
        fetchBookBriefInfo(callback);
    }

    public void onResume() {
        if (payListener != null) {
            payListener.onResume(BookInfoAdapter.adapt(mBookInfo));
        }
    }

    public void onDestroy() {
        if (payListener != null) {
            payListener.unregisterPreferentialListener(BookInfoAdapter.adapt(mBookInfo));
        }
        if (aggregateManager != null) {
            aggregateManager.onDestroy();
        }
    }

    public interface BookInfoUpdateCallback {
        void onBookInfoUpdated(boolean isChanged, int updateType, ReadBookInfo mBookInfo);
    }

    public void setExtensionCallback(PayPageExtension callback) {
        extensionCallback = callback;
    }

    /***
     * 刷新图书的相关信息
     */
    public void fetchBookBriefInfo(BookInfoUpdateCallback callback) {
        // Without a bound book no request is sent and the callback is never called.
        if (mBookInfo == null) {
            return;
        }
        // Posts to the server URLs configured under "aggregate" for the reader book-info path,
        // with the book id and checkup params as headers.
        PostRequest request = NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", UrlConstants.getReaderBookInfoPath()))
                .addHeader("bookId", mBookInfo.getBookId())
                .addHeader("checkupParams", mBookInfo.getCheckupParams());
        request.dispatch(new TypedCallback<BookBriefInfo>() {
            @Override
            public void onSuccess(HttpResult<BookBriefInfo> httpResult) {
                BookBriefInfo data = httpResult.getData();
                // An empty reply and a failure both report (false, 0, null), so callers must
                // accept a null book.
                if (data == null) {
                    if (callback != null) {
                        callback.onBookInfoUpdated(false, 0, null);
                    }
                } else {
                    // Starts from the stored record for this source, book and user, so fields not
                    // set below keep their saved values; a new bean is used when none exists.
                    BookInfoBean bookInfoBean = BookInfoDao.getInstance().getBookInfoBean(
                            mBookInfo.getSourceId(), mBookInfo.getBookId(),
                            mBookInfo.getUserId());

                    if (bookInfoBean == null) {
                        bookInfoBean = new BookInfoBean();
                    }
                    bookInfoBean.setUserId(mBookInfo.getUserId());
                    bookInfoBean.setAuthorId(data.getAuthorId());
                    bookInfoBean.setBookAuthorName(data.getAuthorName());
                    bookInfoBean.setBookId(data.getBookId());
                    bookInfoBean.setBookStatus(data.getSerialState());
                    bookInfoBean.setBookHideState(data.getHideState());
                    bookInfoBean.setBookCoverImgUrl(data.getCoverUrl());
                    bookInfoBean.setBookName(data.getBookName());
                    bookInfoBean.setFormat(data.getFormats());

                    int updateCatalogType = data.getUpdateType();
                    // Update types 1 and 2 are stored as they are. Type 2 also sets the
                    // delete-catalog flag in the provider and on the bean, and any other value
                    // stores 0.
                    if (updateCatalogType == 1) {
                        bookInfoBean.setUpdateCatalog(1);
                    } else if (updateCatalogType == 2) {
                        bookInfoBean.setUpdateCatalog(2);
                        BookInfoProvider.getInstance().updateNorvezaDelCatalogFlag(mBookInfo.getBookId(), mBookInfo.getUserId(), 1);
                        bookInfoBean.setDeleteFlag(1);
                    } else {
                        bookInfoBean.setUpdateCatalog(0);
                    }
                    // Saved before updateBookState runs, so the database holds the new info even
                    // when the helper reports no change.
                    BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);

                    boolean isBookInfoChanged = updateBookState(data);
                    if (callback != null) {
                        // Reports the raw update type from the reply; a type of 5, for example, is
                        // reported as 5 though 0 was stored.
                        callback.onBookInfoUpdated(isBookInfoChanged, data.getUpdateType(), mBookInfo);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e) {
                if (callback != null) {
                    callback.onBookInfoUpdated(false, 0, null);
                }
            }
        });
    }

    public String getAggregateId() {
        // Returns null until aggregateInfo is set; the tag and operation-info getters below behave
        // the same way.
        if (aggregateInfo != null) {
            return aggregateInfo.getRouteUrl();
        }
        return null;
    }

    public String getAggregateTag() {
        if (aggregateInfo != null) {
            return aggregateInfo.getTitle();
        }
        return null;
    }

    public ReadAggregateInfo.ReadOperationInfo getReadOperationInfo() {
        if (aggregateInfo != null) {
            return aggregateInfo.getReadOperationInfo();
        }
        return null;
    }

    /**
     * Runs the recommend check first, then clears pendingRefresh before flushing, so one pending
     * request is flushed once.
     */
    public void onChapterShown(MarkInfo info) {
        checkPullRecommend(info);
        if (pendingRefresh) {
            pendingRefresh = false;
            flushPendingRefresh();
        }
    }

    /**
     * 如果本次打开的是收费章，且当前是供章节标记订阅状态。需要获取下划线信息。
     */
    private void checkPullRecommend(MarkInfo info) {
        // Needs a bound book and a draw helper. The pull is skipped unless monthly subscription is
        // active, the page is a pay page, auto-buy is off and the chapter is in subscribe mode.
        if (!mBookInfo.getPayInfo().isMonthlyActive()) {
            // 没开放订阅，不需要进行做任何操作，
            return;
        }
        if (!PageDrawTypeEnum.isPayPage(drawHelper.getPageDrawType(info.getChapterIndex()))) {
            // 非付费页，所以也不用处理。
            return;
        }
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(info.getChapterIndex());
        if (chapterInfo != null && !mBookInfo.getPayInfo().isAutoBuy() && chapterInfo.isSubscribeMode()) {
            // 没开启自动订阅 并且 是订阅模式。
            String cid = chapterInfo.getCid();
            if (TextUtils.equals(cid, lastCid)) {
                return;
            }
            // Recorded before the listener check, so this chapter is not pulled again even when no
            // pay listener was set.
            lastCid = cid;
            if (payListener != null) {
                // 每进入新的一章都向数票询问用户当前的划线状态
                payListener.pullRecommendInfoFromDouTicket(mBookInfo.getUserId(), mBookInfo.getBookId(), chapterInfo.getCid(), WeakProxyFactory.createWeakProxy(recommendInfoCallback));
            }
        }
    }

    private void notifyBatchButton(final BookUpdateResult result) {
        // Delivers on the UI thread and reads readerCallback when the runnable runs.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readerCallback != null) {
                    readerCallback.onUpdateResult(result);
                }
            }
        });
    }

    private boolean updateBookState(BookBriefInfo info) {
        if (bookBriefHelper == null) {
            return false;
        }
        BookUpdateResult bookUpdateResult = bookBriefHelper.checkUpdate(info);
        // A hidden book passes the result to the reader and reports no change; getFeatureInfo must
        // return an object here.
        if (mBookInfo != null && mBookInfo.getFeatureInfo().isHide()) {
            notifyBatchButton(bookUpdateResult);
            return false;
        }
        // A change in book info, a need to repage, or a need to refresh the current page each
        // count as a change.
        if (bookUpdateResult.isBookInfoChanged() || bookUpdateResult.isNeedRePaging() || bookUpdateResult.isNeedRefreshCurrentPage()) {
            return true;
        } else {
            return false;
        }
    }

    public void flushPendingRefresh() {
    }
}
