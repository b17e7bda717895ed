/*
 * Routes the reader's pay actions to a ReadPayListener and, when a purchase flow ends, refreshes
 * the book and returns the reader to a chapter mark. Purchase requests build a MemberBenefitsInfo
 * and a BookInfo2 snapshot. They hand the listener a shared PayCallback whose payExtension holds
 * the last button's mark. Outcomes arrive through PayCallback, BuyFlowListener, handlePayResult or
 * continueAfterPay. Each ends in the abstract refreshChapter or in onBuyBookSuccess, which chains
 * cache removal, refreshBookAfterBuy and a jump to the mark.
 */
package com.norveza.reader.buypay;

import android.text.TextUtils;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.WeakProxyFactory;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.bean.buy.BuyResult;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.database.model.DbUserInfo;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.ReaderUiCallback;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.support.global.AppLog;
import com.norveza.y4.pay.ReadPayListener;

/**
 * 处理各类型书籍购买的抽象基类
 */
public abstract class BaseReadPayHandler implements PayActionHandler {

    /**
     * 阅读视图
     */
    protected ReaderUiCallback readerView;

    /**
     * 阅读控制器
     */
    protected final ReaderPresenter readerPresenter;

    /**
     * 业务层购买结果监听器
     */
    protected ReadPayListener payListener;

    /**
     * 用于购买系列回调后,需要恢复到的章节信息
     */
    private MarkInfo pendingMarkInfo;
    /**
     * Created on the first direct-pay request and reused for later ones as the listener's refresh
     * callback.
     */
    private BuyFlowListener buyFlowListener;

    /**
     * 书籍信息
     */
    private ReadBookInfo mBookInfo;
    /**
     * 支付回调
     */
    protected PayCallback payCallback;

    /**
     * Buy book flow listener
     */
    private class BuyFlowListener implements ReadPayListener.RefreshCallback {

        @Override
        public void onRefresh() {
            // Clears the card-available flag before reloading. This callback carries no mark, so
            // it uses the mark the reader's chapter cache holds at this moment.
            mBookInfo.getPayInfo().setCardAvailable(false);
            MarkInfo markInfo = readerPresenter.getReader().getReadController().getChapterCache().getMarkInfo();
            onBuyBookSuccess(markInfo);
        }
    }

    public BaseReadPayHandler(ReaderUiCallback readerView,
            ReaderPresenter readerPresenter, ReadPayListener payListener) {
        this.readerView = readerView;
        this.readerPresenter = readerPresenter;
        // The book info is read from the presenter once, here, and every later read in this class
        // uses this reference.
        this.mBookInfo = readerPresenter.getBookInfo();
        this.payListener = payListener;
    }

    /**
     * One instance is shared by every request from this handler. Each request overwrites
     * payExtension, so outcomes are resolved against the mark of the most recent button only.
     */
    public class PayCallback implements ReadPayListener.BuyResultCallback {

        PageButtonInfo payExtension;

        public void setPayExtension(PageButtonInfo payExtension) {
            this.payExtension = payExtension;
        }

        @Override
        public void onBuySuccess(BuyResult buyResult) {

        }

        @Override
        public void onBuyFailed(String errorMsg) {
            AppLog.debug("BaseReadPayHandler", "onReadPayChapterSuccess chapterId:" + errorMsg);

            // In epub mode a failure is handled like a cancel, refreshing the whole book.
            // Otherwise the current chapter index moves to the button's chapter, and that mark is
            // kept only if the chapter's cid equals the passed string. For example, a button at
            // chapter 7 with a matching cid refreshes at that mark, while any other value
            // refreshes with null.
            if (mBookInfo.getPayInfo().isEpubMode()) {
                onPayCancel();
            } else {
                MarkInfo markInfo = payExtension != null ? payExtension.getMarkInfo() : null;
                ChapterInfo chapterInfo = null;
                if (markInfo != null) {
                    mBookInfo.setCurrentChapterIndex(markInfo.getChapterIndex());
                    chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
                }

                if (chapterInfo != null && TextUtils.equals(chapterInfo.getCid(), errorMsg)) {
                    refreshChapter(markInfo);
                } else {
                    refreshChapter(null);
                }
            }
        }

        @Override
        public void onPayCancel() {
            mBookInfo.getPayInfo().setCardAvailable(false);

            // Prefers the mark of the button that started the flow. When no button was set, as
            // when handlePayResult creates the callback, it falls back to the chapter cache's
            // current mark.
            MarkInfo markInfo;
            if (payExtension != null) {
                markInfo = payExtension.getMarkInfo();
            } else {
                markInfo = readerPresenter.getReader().getReadController().getChapterCache().getMarkInfo();
            }
            onBuyBookSuccess(markInfo);
        }
    }

    /**
     * Resumes at the mark stored by setMarkInfo or buyVip and is called by ContinuePayTask after
     * it reloads privilege info. Epub mode runs the full book refresh, while other modes refresh
     * only the chapter.
     */
    final void continueAfterPay() {
        if (mBookInfo.getPayInfo().isEpubMode()) {
            onBuyBookSuccess(pendingMarkInfo);
        } else {
            refreshChapter(pendingMarkInfo);
        }
    }

    public ReadBookInfo getBookInfo() {
        return mBookInfo;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * 购买章节完成刷新章节
     *
     * @param markInfo markInfo
     */
    protected abstract void refreshChapter(MarkInfo markInfo);

    /**
     * 购买整本完成刷新书籍
     */
    protected abstract void refreshBookAfterBuy();

    /**
     * Collects the user's whole-book and chapter coupon counts into a type-1 benefits request,
     * with the recharge flag taken from buyAll. It then opens the listener's buy dialog for the
     * given chapter. Without a listener nothing is sent, and the shared callback keeps its
     * previous button.
     */
    protected void requestBuyBook(PageButtonInfo pageButtonInfo, BookInfo2.ChapterInfo beanChapterInfo,
            boolean buyAll) {
        // 调用支付回调接口
        final DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        final MemberBenefitsInfo memberBenefitsInfo = new MemberBenefitsInfo();
        memberBenefitsInfo.setBookBenefitTotal(userInfo.getFullCouponNum());
        memberBenefitsInfo.setChapterBenefitTotal(userInfo.getChapterCouponNum());
        // Benefit support follows the pay info's monthly-active flag.
        boolean isEpub = mBookInfo.getPayInfo().isMonthlyActive();
        memberBenefitsInfo.setSupportBenefit(isEpub);
        memberBenefitsInfo.setFromBenefitClick(false);
        memberBenefitsInfo.setRecharge(buyAll);
        memberBenefitsInfo.setBenefitsType(1);
        if (payListener != null) {
            BookInfo2 bookInfo = BookInfoAdapter.adapt(mBookInfo);
            if (payCallback == null) {
                payCallback = new PayCallback();
            }
            payCallback.setPayExtension(pageButtonInfo);
            // The listener receives a weak proxy, while the payCallback field keeps the callback
            // itself reachable from this handler.
            payListener.onBuyBookButtonClick(readerPresenter.getSettingsManager().getSettings().isFullScreenSetting(),
                    bookInfo, beanChapterInfo, WeakProxyFactory.createWeakProxy(payCallback),
                    memberBenefitsInfo);
        }
    }

    /**
     * Reports a finished payment without a button context. A success goes through onPayCancel,
     * which refreshes the whole book at the cached mark. A failure passes the chapter id to
     * onBuyFailed, which matches it against the button's chapter.
     */
    public void handlePayResult(boolean isSuccess, String chapterId) {
        if (payCallback == null) {
            payCallback = new PayCallback();
        }
        if (isSuccess) {
            payCallback.onPayCancel();
        } else {
            payCallback.onBuyFailed(chapterId);
        }
    }

    /**
     * The chained tasks first drop the current chapter's cache on the UI thread. Next, the
     * subclass's whole-book refresh runs on a worker thread. Finally, the chapter is refreshed and
     * the reader jumps to the mark on the UI thread; the mark may be null.
     */
    private void onBuyBookSuccess(final MarkInfo markInfo) {
        new TaskManager(CommonUtils.addThreadPrefix("onBuyBookSuccess")).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                readerPresenter.removeChapterCache(mBookInfo.getCurrentChapterIndex());
                return null;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                refreshBookAfterBuy();
                return null;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                refreshChapter(markInfo);
                readerPresenter.jumpToMark(markInfo);
                return null;
            }
        }).execute();

        // Hiding the catalog is posted on its own, outside the task chain, and only on Wi-Fi.
        if (NetworkUtils.isWifi()) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readerView.getMenuView().setCatalogVisible(false);
                }
            });
        }
    }

    @Override
    public void setMarkInfo(MarkInfo markInfo) {
        pendingMarkInfo = markInfo;
    }

    @Override
    public void onBuyBookClick(PageButtonInfo pageButtonInfo) {
        //do nothing
    }

    @Override
    public void onRequestDirectPay(PageButtonInfo pageButtonInfo) {
        MemberBenefitsInfo memberBenefitsInfo = new MemberBenefitsInfo();
        if (payListener != null) {
            // Unlike the buy requests, this passes the callback itself rather than a weak proxy,
            // along with the refresh listener and an empty benefits object.
            if (buyFlowListener == null) {
                buyFlowListener = new BuyFlowListener();
            }
            if (payCallback == null) {
                payCallback = new PayCallback();
            }
            payCallback.setPayExtension(pageButtonInfo);
            BookInfo2 bookInfo2 = BookInfoAdapter.adapt(mBookInfo);
            payListener.requestDirectPayOrder(readerPresenter.getSettingsManager().getSettings().isFullScreenSetting(), bookInfo2,
                    buyFlowListener, payCallback, memberBenefitsInfo);
        }
    }

    @Override
    public void onBuyChapterClick(PageButtonInfo pageButtonInfo) {
        //do nothing
    }

    @Override
    public void onChapterPayClick(PageButtonInfo pageButtonInfo) {
        // Routes to onBuyChapterClick, so a subclass override of that method serves both buttons.
        onBuyChapterClick(pageButtonInfo);
    }

    @Override
    public void onDirectBuyChapterClick(PageButtonInfo pageButtonInfo) {
        //do nothing
    }

    @Override
    public void onDirectBuyAllClick(PageButtonInfo pageButtonInfo) {
        //do nothing
    }

    @Override
    public void onBuyCouponClick(PageButtonInfo pageButtonInfo) {
        //do nothing
    }

    @Override
    public void buyVip(MarkInfo markInfo) {
        // The reader's monthly (包月) click, back at this mark after the pay flow.
        setMarkInfo(markInfo);
        // The mark is stored even without a listener, so a later continueAfterPay still resumes
        // there.
        if (payListener != null) {
            payListener.onMonthClick(mBookInfo.getBookId(), true);
        }
    }
}
