/*
 * Builds the pay-page buttons for paid chapters: single-chapter purchase, batch discount purchase,
 * ad unlock and an all-book option, plus a purchase checkbox. Each decision looks up the chapter
 * in mBookInfo by the mark's chapter index. It then compares the user's beans, balance and chapter
 * coupons against that chapter's discount price. When the book's pay info enables chapter
 * discount, the overridden base hooks make subscribe-mode chapters skip the monthly-member and
 * all-book-paid checks, so they are sold chapter by chapter. Buttons are appended to the caller's
 * list in the order the helpers run.
 */
package com.norveza.reader.extensions.pay2;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.NumberUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.OnlineChapterInfo;
import com.norveza.android.reader.bean.PayInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.reader.unlock.ReadUnlockChapterManager;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.CheckboxItem;
import com.norveza.reader.extensions.PageBtnTypeEnum;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.reader.extensions.PageExtensionInfo;

import java.util.List;

public class PayButtonExtension extends BaseReaderPageInfoBuilder {

    public PayButtonExtension(Context context, ReadBookInfo bookInfo) {
        super(context, bookInfo);
    }

    /**
     * Falls back to "0.0" when the chapter is missing or has no discount price; the string is not
     * checked as a number here.
     */
    @Override
    protected String getPriceText(MarkInfo markInfo) {
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        String discountPrice = "";
        if (chapterInfo != null) {
            discountPrice = chapterInfo.getDiscountPrice();
        }
        return TextUtils.isEmpty(discountPrice) ? "0.0" : discountPrice;
    }

    /**
     * Appends purchase, then batch buy, then ad unlock; each helper adds nothing when its
     * conditions fail.
     */
    @Override
    protected void addSubclassButtons(MarkInfo markInfo, PageExtensionInfo builder, List<PageButtonInfo> list) {
        addPurchaseButtons(markInfo, list);
        addBatchBuyButton(markInfo, list);
        PageButtonInfo buttonInfo = buildUnlockButton(markInfo);
        if (buttonInfo != null) {
            list.add(buttonInfo);
        }
    }

    /**
     * The ad-unlock button appears only for a window of chapters taken from the ad's ext info. The
     * index is made one-based, and the button shows when begin <= n < begin + end: begin 10 and
     * end 5 cover chapters 10 to 14, that is, indexes 9 to 13. Returns null when there is no ad
     * info or ext info, when the chapter is outside the window, or when it is missing or not in
     * subscribe mode.
     */
    private PageButtonInfo buildUnlockButton(MarkInfo markInfo) {
        AdInfoResult adInfo = ReadUnlockChapterManager.getInstance().getAdInfo();
        if (adInfo == null) {
            return null;
        }

        AdInfoResult.ExtInfo extInfo = adInfo.getExtInfo();
        if (extInfo == null) {
            return null;
        }

        int begin = extInfo.getShowAtBeginningLimit();
        int end = extInfo.getShowAtEndLimit();
        int chapterIndex = markInfo.getChapterIndex();
        chapterIndex++;
        if (chapterIndex < begin || chapterIndex >= begin + end) {
            return null;
        }

        // Converts back to the zero-based index for the chapter lookup.
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex - 1);
        if (chapterInfo == null || !chapterInfo.isSubscribeMode()) {
            return null;
        }

        PageButtonInfo buttonInfo = new PageButtonInfo();
        buttonInfo.setBtnType(PageBtnTypeEnum.PAY_AD_UNLOCK_CHAPTER);
        buttonInfo.setBtnText(extInfo.getButtonText());
        buttonInfo.setSubText(extInfo.getShowAtEndText());
        buttonInfo.setMarkInfo(markInfo);
        return buttonInfo;
    }

    /**
     * Skipped when the book auto-buys or the chapter is missing or not in subscribe mode.
     * Otherwise the button needs the batch-discount flag and an affordable price.
     */
    private void addBatchBuyButton(MarkInfo markInfo, List<PageButtonInfo> list) {
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (mBookInfo.getPayInfo().isAutoBuy()) {
            return;
        }
        if (chapterInfo == null || !chapterInfo.isSubscribeMode()) {
            return;
        }

        // 需要判断是否开启了批量折扣
        if (mBookInfo.getPayInfo().isBatchDiscount()) {
            // 需要判断用户是否可以进行批量折扣购买
            if (isBatchDiscountAffordable(chapterInfo)) {
                PageButtonInfo buttonInfo = new PageButtonInfo();
                buttonInfo.setBtnType(PageBtnTypeEnum.PAY_BATCH_BUY_CHAPTER);
                buttonInfo.setBtnText(mContext.getString(R.string.reader_batch_buy_discount_text));
                buttonInfo.setMarkInfo(markInfo);
                // Only online chapters carry a minimum discount, which becomes the button's sub
                // text when it formats to a non-empty string.
                if (chapterInfo instanceof OnlineChapterInfo) {
                    String disCountText = formatDiscount(((OnlineChapterInfo) chapterInfo).getMinDiscount());
                    if (!TextUtils.isEmpty(disCountText)) {
                        buttonInfo.setSubText(disCountText);
                    }
                }
                list.add(buttonInfo);
            }
        }
    }

    /**
     * Any chapter coupon makes the batch affordable. Otherwise beans alone, or beans plus balance,
     * must cover this chapter's discount price; for example, 30 beans and 20 balance cover a price
     * of 45. A price that fails to parse counts as 0.
     */
    private boolean isBatchDiscountAffordable(ChapterInfo chapterInfo) {
        int chapterCouponNum = AccountManagerProvider.getInstance().getUserInfo().getChapterCouponNum();
        if (chapterCouponNum > 0) {
            return true;
        }
        float beanCount = getBeanTotalValue();
        float disCountPrice = parseDiscountPrice(chapterInfo);
        float balance = getBalanceValue();
        if (beanCount >= disCountPrice || beanCount + balance >= disCountPrice) {
            return true;
        }
        return false;
    }

    /**
     * Divides by 10 and rounds to one decimal, then appends the discount suffix, so 85 gives 8.5
     * plus the suffix. Values of 0 or less, or 100 or more, return an empty string, and the caller
     * then leaves the sub text unset.
     */
    private String formatDiscount(int minDiscount) {
        if (minDiscount <= 0 || minDiscount >= 100) {
            return "";
        }
        return String.valueOf(NumberUtils.roundFloat(minDiscount / 10.0f, 1))
                + mContext.getString(com.norveza.y4.R.string.buy_batch_button_discount);
    }

    /**
     * Returns 0 for an empty or unparseable price, so such a chapter passes every funds comparison
     * whose total is non-negative.
     */
    private float parseDiscountPrice(ChapterInfo chapterInfo) {
        if (!TextUtils.isEmpty(chapterInfo.getDiscountPrice())) {
            try {
                float disCountPrice = Float.valueOf(chapterInfo.getDiscountPrice());
                return disCountPrice;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Adds at most one button. For buy-mode chapters, assignPayButton's return value decides
     * whether the button is added. Subscribe-mode chapters try, in order, a chapter coupon, beans
     * alone, beans plus balance, then recharge-and-buy; price 50 with 20 beans and 40 balance
     * selects the balance button. Chapters in neither mode, or where no option applies, add
     * nothing.
     */
    private void addPurchaseButtons(MarkInfo markInfo, List<PageButtonInfo> list) {
        PageButtonInfo buttonInfo = new PageButtonInfo();
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo == null) {
            return;
        }
        float balance = getBalanceValue();
        float beanCount = getBeanTotalValue();
        float disCountPrice = parseDiscountPrice(chapterInfo);
        boolean addButton = false;
        if (chapterInfo.isBuyMode()) {
            addButton = assignPayButton(markInfo, buttonInfo, disCountPrice, balance, beanCount);
        } else if (chapterInfo.isSubscribeMode()) {
            if (canUseChapterCoupon(markInfo)) {
                buttonInfo.setBtnText(mContext.getString(com.norveza.y4.R.string.buy_via_chapter_coupon, getChapterCouponText()));
                buttonInfo.setBtnType(PageBtnTypeEnum.PAY_CHAPTER_WITH_CHAPTER_COUPON);
                addButton = true;
            } else if (beanCount >= disCountPrice) {
                buttonInfo.setBtnText(mContext.getString(com.norveza.y4.R.string.buy_via_dou_ticket));
                buttonInfo.setBtnType(PageBtnTypeEnum.PAY_CHAPTER_WITH_DOUTICKET);
                addButton = true;
            } else if (beanCount + balance >= disCountPrice) {
                buttonInfo.setBtnText(mContext.getString(com.norveza.y4.R.string.buy_via_balance));
                buttonInfo.setBtnType(PageBtnTypeEnum.PAY_CHAPTER_WITH_BALANCE);
                addButton = true;
            } else if (canRecharge(markInfo)) {
                String btnText = mContext.getResources().getString(R.string.reader_recharge_and_buy_button_text);
                buttonInfo.setBtnText(btnText);
                buttonInfo.setBtnType(PageBtnTypeEnum.PAY_RECHARGE_AND_BUY_CHAPTER);
                fillRechargeText(buttonInfo);
                addButton = true;
            }
        }
        if (addButton) {
            list.add(buttonInfo);
        }
    }

    /**
     * Uses the same funds checks as addPurchaseButtons but without recharge. Subscribe-mode
     * chapters also accept a chapter coupon; other chapters need beans alone or beans plus
     * balance. A null mark or a missing chapter gives false.
     */
    @Override
    protected boolean canBuyChapter(MarkInfo markInfo) {
        if (markInfo == null) {
            return false;
        }
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo == null) {
            return false;
        }
        float balance = getBalanceValue();
        float beanCount = getBeanTotalValue();
        float disCountPrice = parseDiscountPrice(chapterInfo);
        if (chapterInfo.isSubscribeMode()) {
            if (canUseChapterCoupon(markInfo)) {
                return true;
            } else if (beanCount >= disCountPrice) {
                return true;
            } else if (beanCount + balance >= disCountPrice) {
                return true;
            } else {
                return false;
            }
        } else {
            if (beanCount >= disCountPrice) {
                return true;
            } else if (beanCount + balance >= disCountPrice) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 章节折扣模式下，订阅模式的章节不走父类判断
     */
    @Override
    protected boolean isMonthlyMember(MarkInfo markInfo) {
        // Only when chapter discount is on does a null mark, a missing chapter or a subscribe-mode
        // chapter return false here; every other case goes to the base class.
        if (mBookInfo.getPayInfo().isChapterDiscount()) {
            if (markInfo == null) {
                return false;
            }
            int chapterIndex = markInfo.getChapterIndex();
            ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            if (chapterInfo == null) {
                return false;
            }
            if (chapterInfo.isSubscribeMode()) {
                return false;
            }
        }
        return super.isMonthlyMember(markInfo);
    }

    /**
     * Buy-mode chapters use the base version. Any other chapter gets purchase buttons, the
     * all-book VIP button, the checkbox and the ad-unlock button, in that order, and the checkbox
     * is set on pageExtensionInfo rather than added to the list.
     */
    @Override
    protected void addRdoBuyButton(MarkInfo markInfo, PageExtensionInfo pageExtensionInfo, List<PageButtonInfo> list) {
        if (markInfo == null) {
            return;
        }
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo == null) {
            return;
        }

        if (chapterInfo.isBuyMode()) {
            super.addRdoBuyButton(markInfo, pageExtensionInfo, list);
        } else {
            addPurchaseButtons(markInfo, list);
            addRdoPurchaseButton(markInfo, list);
            addCheckboxEntry(markInfo, pageExtensionInfo);
            PageButtonInfo buttonInfo = buildUnlockButton(markInfo);
            if (buttonInfo != null) {
                list.add(buttonInfo);
            }
        }
    }

    /**
     * With a VIP price, the button text shows it and the batch price appears as the original
     * price; without one, a generic pay-all-book text is used. The button is always added and
     * flagged as a VIP discount.
     */
    private void addRdoPurchaseButton(MarkInfo markInfo, List<PageButtonInfo> list) {
        PayInfo payInfo = mBookInfo.getPayInfo();
        PageButtonInfo buttonInfo = new PageButtonInfo();
        buttonInfo.setBtnType(PageBtnTypeEnum.PAY_RDO_BUY);
        buttonInfo.setVipDiscount(true);
        buttonInfo.setMarkInfo(markInfo);
        String price = payInfo.getVipPrice();
        if (!TextUtils.isEmpty(price)) {
            String btnText = mContext.getString(R.string.y4_rdo_buy_suffix, price);
            buttonInfo.setBtnText(btnText);
            String oriPrice = mContext.getResources().getString(R.string.y4_rdo_buy_orgprice, payInfo.getBatchPrice());
            buttonInfo.setOriginPriceText(oriPrice);
        } else {
            String btnText = mContext.getResources().getString(R.string.reader_button_text_pay_allbook);
            buttonInfo.setBtnText(btnText);
        }
        list.add(buttonInfo);
    }

    /**
     * In chapter-discount mode, a null mark or missing chapter also returns false; outside that
     * mode, the base class decides every case.
     */
    @Override
    protected boolean isAllBookPaid(MarkInfo markInfo) {
        // 章节折扣模式下，订阅模式的章节不受批量影响
        if (mBookInfo.getPayInfo().isChapterDiscount()) {
            if (markInfo == null) {
                return false;
            }
            int chapterIndex = markInfo.getChapterIndex();
            ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
            if (chapterInfo == null) {
                return false;
            }
            if (chapterInfo.isSubscribeMode()) {
                return false;
            }
        }
        return super.isAllBookPaid(markInfo);
    }

    /**
     * Without chapter discount, a chapter qualifies if it can be bought now or after a recharge;
     * with chapter discount, only subscribe-mode chapters can qualify.
     */
    @Override
    protected boolean canBuyByBalance(MarkInfo markInfo) {
        if (!mBookInfo.getPayInfo().isChapterDiscount()) {
            return canBuyChapter(markInfo) || canRecharge(markInfo);
        }
        if (markInfo == null) {
            return false;
        }
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        if (chapterInfo == null) {
            return false;
        }
        return chapterInfo.isSubscribeMode() && (canBuyChapter(markInfo) || canRecharge(markInfo));
    }

    /**
     * The only extra page info is the purchase checkbox, which addCheckboxEntry may leave unset.
     */
    @Override
    protected void addExtraInfo(MarkInfo markInfo, PageExtensionInfo pageInfo) {
        addCheckboxEntry(markInfo, pageInfo);
    }

    /**
     * True when the catalog entry at the chapter index has download state 1. An index outside the
     * catalog, a null or empty catalog, or a null entry gives false.
     */
    @Override
    protected boolean isCacheTipNeeded(MarkInfo markInfo) {
        List<CatalogInfo> catalogInfoList = mBookInfo.getCatalogInfoList();

        int position = markInfo.getChapterIndex();
        if (catalogInfoList != null && !catalogInfoList.isEmpty() && position >= 0 && position < catalogInfoList.size()) {
            CatalogInfo catalogInfo = catalogInfoList.get(position);
            if (catalogInfo != null && catalogInfo.getDownloadState() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checkbox is set only for subscribe-mode chapters that can be bought now or after a
     * recharge; its selected state comes from the stored book record.
     */
    private void addCheckboxEntry(MarkInfo markInfo, PageExtensionInfo pageInfo) {
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo != null && chapterInfo.isSubscribeMode() && shouldShowCheckbox(markInfo)) {
            CheckboxItem checkboxItem = new CheckboxItem();
            checkboxItem.setSelected(isBuyCheckboxSelected());
            pageInfo.setPrivilege(checkboxItem);
        }
    }

    private boolean shouldShowCheckbox(MarkInfo markInfo) {
        return canBuyChapter(markInfo) || canRecharge(markInfo);
    }

    /**
     * Looks up the stored book record by source, book and user id; a missing record or any state
     * other than 1 means the checkbox starts unselected.
     */
    private boolean isBuyCheckboxSelected() {
        BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo(mBookInfo.getSourceId(), mBookInfo.getBookId(), mBookInfo.getUserId());
        return bookInfo != null && bookInfo.getBuyCheckboxSelectState() == 1;
    }

    /**
     * True only for a subscribe-mode chapter while the user holds at least one chapter coupon.
     */
    private boolean canUseChapterCoupon(MarkInfo markInfo) {
        int chapterIndex = markInfo.getChapterIndex();
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo != null && chapterInfo.isSubscribeMode() && AccountManagerProvider.getInstance().getUserInfo().getChapterCouponNum() > 0) {
            return true;
        }
        return false;
    }

    private String getChapterCouponText() {
        return String.valueOf(AccountManagerProvider.getInstance().getUserInfo().getChapterCouponNum());
    }

    /**
     * The panel shows only for a non-null mark whose page is composed.
     */
    @Override
    protected boolean isPayPanelVisible(MarkInfo markInfo) {
        return markInfo != null && markInfo.isComposed();
    }
}
