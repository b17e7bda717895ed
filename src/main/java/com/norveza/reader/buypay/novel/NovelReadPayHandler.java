/*
 * Supplies the novel-specific refresh steps and purchase requests for the base pay handler.
 * Chapter, book, direct and coupon purchases each build a BookInfo2 from the current book info and
 * pick the chapter at the button's mark. Each attaches the shared PayCallback and calls a
 * different ReadPayListener entry point with its own benefits settings. After a purchase,
 * refreshChapter settles the mark, updates the batch flag, reloads pages and marks the current
 * chapter paid. refreshBookAfterBuy marks the whole catalog and all chapters paid, then reloads.
 */
package com.norveza.reader.buypay.novel;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.utils.WeakProxyFactory;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.NovelPayInfo;
import com.norveza.android.reader.bean.OnlineChapterInfo;
import com.norveza.android.reader.bean.PayInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.BookInfoAdapter;

import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.DbUserInfo;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.ReaderUiCallback;
import com.norveza.reader.buypay.BaseReadPayHandler;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.y4.pay.ReadPayListener;

/**
 * 处理小说类型书籍的购买
 */
public class NovelReadPayHandler extends BaseReadPayHandler {

    public NovelReadPayHandler(ReaderUiCallback readerView,
            ReaderPresenter readerPresenter,
            ReadPayListener payListener) {
        super(readerView, readerPresenter, payListener);
    }

    @Override
    protected void refreshChapter(MarkInfo markInfo) {
        Reader reader = readerPresenter.getReader();
        // Nothing is refreshed without a reader or a current chapter.
        if (reader == null) {
            return;
        }

        OnlineChapterInfo onlineChapterInfo = (OnlineChapterInfo)getBookInfo().getCurrentChapterInfo();
        if (onlineChapterInfo == null) {
            return;
        }

        ReadController readController = reader.getReadController();
        // A mark whose chapter content is loaded is cached and moved to the chapter start, so a
        // mid-page mark in chapter 5 becomes the start of chapter 5. A null mark is replaced by
        // the reader's bookmark. A mark whose chapter has no content stays unchanged.
        if (markInfo != null
                && !TextUtils.isEmpty(onlineChapterInfo.getChapterContent())) {
            readerPresenter.cacheChapterInfo(onlineChapterInfo);
            markInfo = MarkInfo.forChapterStart(readController, markInfo.getChapterIndex());
        } else if (markInfo == null) {
            markInfo = MarkInfo.forBookmark(
                    readController, readController.getBookmark());
        }

        PayInfo payInfo = getBookInfo().getPayInfo();
        NovelPayInfo npi;
        // Only NovelPayInfo drives a reload here; other pay info types go straight to the paid
        // flags and the jump.
        if (payInfo instanceof NovelPayInfo) {
            npi = (NovelPayInfo)payInfo;
            // Without a listener the batch flag keeps its previous value.
            if (payListener != null) {
                // 在购买前设置批量购买的标志位
                npi.setBatchBuy(payListener
                        .isManualBuy(getBookInfo().getBookId(), getBookInfo().getUserId()));
            }

            // Epub mode and batch buying both clear and reload the page; only a non-batch purchase
            // reloads at the current position.
            if (npi.isEpubMode()) {
                openBuyPage();
            } else if (!npi.isBatchBuy()) {
                // 非批量购买处理
                readerPresenter.reloadCurrentPosition();
            } else {
                openBuyPage();
            }
        }
        // These flags go on the current chapter, which can differ from the mark's chapter when the
        // mark came from the bookmark.
        onlineChapterInfo.setPayState(1);
        onlineChapterInfo.setChapterType(String.valueOf(1));

        readerPresenter.removeChapterCache(markInfo.getChapterIndex());
        readerPresenter.jumpToMark(markInfo);
    }

    @Override
    protected void refreshBookAfterBuy() {
        getBookInfo().markAllCatalogPaid();
        getBookInfo().markAllChaptersPaid();
        openBuyPage();
    }

    private void openBuyPage() {
        readerPresenter.clearAndReloadPage();
    }

    @Override
    public void onBuyChapterClick(PageButtonInfo pageButtonInfo) {
        // Looks up the reader chapter at the mark's index, wraps it as a BookInfo2 chapter and
        // requests a single-chapter purchase with buyAll false. The super call is the base class's
        // empty handler.
        ChapterInfo chapterInfo =
                getBookInfo().findChapterInfoByIndex(pageButtonInfo.getMarkInfo().getChapterIndex());
        BookInfo2.ChapterInfo beanChapterInfo =
                new com.norveza.android.reader.book.ChapterInfo(chapterInfo.getChapterIndex(), chapterInfo);
        requestBuyBook(pageButtonInfo, beanChapterInfo, false);
        super.onBuyChapterClick(pageButtonInfo);
    }

    /**
     * The stored auto-buy state is the inverse of the argument: enabling stores false and
     * disabling stores true. The book info is fetched from the presenter on each call.
     */
    public void setAutoBuyEnabled(boolean enable) {
        // 写入自动订阅状态值
        ReadBookInfo readBookInfo = readerPresenter.getBookInfo();
        BookInfoProvider.getInstance().setCacheUIAutoBuyState(
                readBookInfo.getBookId(), readBookInfo.getUserId(), readBookInfo.getSourceId(), !enable);
    }

    @Override
    public void onDirectBuyChapterClick(PageButtonInfo pageButtonInfo) {
        // Both this and onBuyBookClick go through buyBookOrDirect; only the whole-book flag
        // differs.
        buyBookOrDirect(pageButtonInfo, false);
    }

    @Override
    public void onBuyBookClick(PageButtonInfo pageButtonInfo) {
        buyBookOrDirect(pageButtonInfo, true);
    }

    @Override
    public void onDirectBuyAllClick(PageButtonInfo pageButtonInfo) {
        // Requests a direct purchase with benefits type 0 and no recharge. It also passes whether
        // a chapter coupon may be used for the button's chapter.
        MemberBenefitsInfo memberBenefitsInfo = new MemberBenefitsInfo();
        memberBenefitsInfo.setBenefitsType(0);
        memberBenefitsInfo.setFromBenefitClick(false);
        memberBenefitsInfo.setRecharge(false);
        if (payListener != null) {
            BookInfo2 bookInfo2 = BookInfoAdapter.adapt(getBookInfo());
            if (payCallback == null) {
                payCallback = new PayCallback();
            }

            BookInfo2.ChapterInfo chapterInfo = bookInfo2.getChapter(pageButtonInfo.getMarkInfo().getChapterIndex());
            payCallback.setPayExtension(pageButtonInfo);
            payListener.onDirectBuyAllBookOrChapterButtonClick(readerPresenter.getSettingsManager().getSettings().isFullScreenSetting(),
                    bookInfo2, chapterInfo, WeakProxyFactory.createWeakProxy(payCallback), memberBenefitsInfo,
                    canUseChapterCoupon(chapterInfo));
        }
    }


    /**
     * True only when the chapter's pay mode parses to 2 and the user holds at least one chapter
     * coupon. For example, pay mode "2" with 3 coupons gives true, while pay mode "1", a null
     * chapter or an empty pay mode gives false.
     */
    private boolean canUseChapterCoupon(BookInfo2.ChapterInfo chapterInfo) {
        boolean ret = false;
        if (chapterInfo == null || TextUtils.isEmpty(chapterInfo.getPayMode())) {
            return false;
        }

        final DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        int chapterPayMode = Integer.valueOf(chapterInfo.getPayMode());
        if (userInfo.getChapterCouponNum() > 0 && chapterPayMode == 2) {
            ret = true;
        }

        return ret;
    }

    @Override
    public void onBuyCouponClick(PageButtonInfo pageButtonInfo) {
        // The coupon dialog receives the user's coupon totals with benefit support on and type 0.
        // It gets the full settings object rather than only the full-screen flag.
        final DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        final MemberBenefitsInfo memberBenefitsInfo = new MemberBenefitsInfo();
        memberBenefitsInfo.setBookBenefitTotal(userInfo.getFullCouponNum());
        memberBenefitsInfo.setChapterBenefitTotal(userInfo.getChapterCouponNum());
        memberBenefitsInfo.setSupportBenefit(true);
        memberBenefitsInfo.setBenefitsType(0);
        BookInfo2 bookInfo2 = BookInfoAdapter.adapt(getBookInfo());
        if (payListener != null) {
            if (payCallback == null) {
                payCallback = new PayCallback();
            }
            payCallback.setPayExtension(pageButtonInfo);
            BookInfo2.ChapterInfo chapterInfo = bookInfo2.getChapter(pageButtonInfo.getMarkInfo().getChapterIndex());
            // The id joins the book cover value and the chapter cid with an underscore.
            String autoId = bookInfo2.getBookCover() + "_" + chapterInfo.getCid();
            payListener.onBuyCouponButtonClick(readerPresenter.getSettingsManager().getSettings(), autoId,
                    bookInfo2, chapterInfo, WeakProxyFactory.createWeakProxy(payCallback));
        }
    }

    /**
     * Both paths set recharge and attach the shared callback to this button. Buying all opens the
     * buy-book dialog with benefits type 1. Otherwise the direct-buy entry point is used with type
     * 0 and chapter coupons turned off.
     */
    private void buyBookOrDirect(PageButtonInfo pageButtonInfo, boolean isBuyAll) {
        MemberBenefitsInfo memberBenefitsInfo = new MemberBenefitsInfo();
        memberBenefitsInfo.setBenefitsType(isBuyAll ? 1 : 0);
        memberBenefitsInfo.setFromBenefitClick(false);
        memberBenefitsInfo.setRecharge(true);
        BookInfo2 bookInfo2 = BookInfoAdapter.adapt(getBookInfo());
        if (payListener != null) {
            if (payCallback == null) {
                payCallback = new PayCallback();
            }
            payCallback.setPayExtension(pageButtonInfo);
            BookInfo2.ChapterInfo chapterInfo = bookInfo2.getChapter(pageButtonInfo.getMarkInfo().getChapterIndex());
            if (isBuyAll) {
                payListener.onBuyBookButtonClick(readerPresenter.getSettingsManager().getSettings().isFullScreenSetting(), bookInfo2,
                        chapterInfo, WeakProxyFactory.createWeakProxy(payCallback), memberBenefitsInfo);
            } else {
                payListener.onDirectBuyAllBookOrChapterButtonClick(readerPresenter.getSettingsManager().getSettings().isFullScreenSetting(),
                        bookInfo2, chapterInfo, WeakProxyFactory.createWeakProxy(payCallback), memberBenefitsInfo,
                        false);
            }
        }
    }

}
