/*
 * Builds the page data the reader draws instead of chapter text: pay pages, book-load and
 * content-load failure pages, and chapter off-shelf pages. A per-chapter draw type is kept in a
 * small LRU cache. setPageDrawType fills it, and getPageDrawType fills it lazily for chapters that
 * the bound Reader already has cached. buildPageInfo resolves that type and picks a title, then
 * branches. Failure and off-shelf pages get one tip and one button. Pay pages run the pay tips,
 * the member button and the balance panel in that order over one shared button list. Subclasses
 * supply the price text, the cache-tip rule and their own pay buttons, while account state comes
 * from AccountManagerProvider and the two optional callbacks.
 */
package com.norveza.reader.extensions;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NumberUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.PayInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.page.PageDrawHandler;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.base.message.TypedMessage;
import com.norveza.controller.main.R;
import com.norveza.operation.beans.ReaderOperateData;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.payment.ReaderVipPresenter;
import com.norveza.reader.update2.BookInfoUpdater;
import com.norveza.y4.monthly.MonthlyEndHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建阅读器pay页、下架页、失败页的信息数据
 */
public abstract class BaseReaderPageInfoBuilder implements PageDrawHandler {

    /**
     * Keyed by chapter index with room for 10 entries, so types for older chapters are evicted and
     * later come back only through the chapter-cache lookup in getPageDrawType.
     */
    private final LruCache<Integer, PageDrawTypeEnum> pageDrawTypes = new LruCache<>(10);
    protected Context mContext;
    protected ReadBookInfo mBookInfo;
    /**
     * Adapted once in the constructor and passed to MonthlyEndHelper when looking up the monthly
     * end time.
     */
    private BookInfo2 readRecord;
    /**
     * Optional; when unset, the member button skips the aggregate id and recharge buttons get no
     * sub text.
     */
    private BookInfoUpdater payCallback;
    /**
     * Optional; when unset, addMonthlyDiscountTips adds nothing to the page.
     */
    private ReaderVipPresenter monthlyCallback;
    /**
     * Stays null until bindReader is called, and until then a cache miss in getPageDrawType
     * returns null.
     */
    private Reader mReader;

    public BaseReaderPageInfoBuilder(Context context, ReadBookInfo readBookInfo) {
        mContext = context;
        mBookInfo = readBookInfo;
        readRecord = BookInfoAdapter.adapt(readBookInfo);
    }

    public void setPayCallback(BookInfoUpdater callback) {
        this.payCallback = callback;
    }

    public void setMonthlyCallback(ReaderVipPresenter callback) {
        this.monthlyCallback = callback;
    }

    @Override
    public void setPageDrawType(int chapterIndex, PageDrawTypeEnum type) {
        pageDrawTypes.put(chapterIndex, type);
        // The type is also mirrored onto the chapter in mBookInfo so both stay in step; a chapter
        // that mBookInfo cannot find only updates the cache.
        com.norveza.android.reader.bean.ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(chapterIndex);
        if (chapterInfo != null) {
            chapterInfo.setChapterType(PageDrawTypeEnum.getChapterType(type));
        }
    }

    @Override
    public PageDrawTypeEnum getPageDrawType(int chapterIndex) {
        PageDrawTypeEnum type = pageDrawTypes.get(chapterIndex);
        // On a cache miss, a chapter that the reader's chapter cache already holds is treated as a
        // content page and cached; otherwise null comes back, which buildPageInfo reads as nothing
        // to build.
        if (type == null && mReader != null) {
            boolean isChapterDownload = mReader.getReadController().getChapterCache().hasChapterInfo(chapterIndex);
            if (isChapterDownload) {
                pageDrawTypes.put(chapterIndex, PageDrawTypeEnum.DRAW_CONTENT_PAGE_TYPE);
                type = PageDrawTypeEnum.DRAW_CONTENT_PAGE_TYPE;
            }
        }
        return type;
    }

    @Override
    public void resetPageDraw() {
        // After eviction, every lookup falls back to the reader's chapter cache until types are
        // set again.
        pageDrawTypes.evictAll();
    }

    @Override
    public void bindReader(Reader reader) {
        mReader = reader;
    }

    public PageExtensionInfo buildPageInfo(MarkInfo markInfo) {
        PageExtensionInfo pageInfo = new PageExtensionInfo();
        PageDrawTypeEnum drawType = getPageDrawType(markInfo.getChapterIndex());
        // With no draw type the caller gets a bare info: no type, an empty title and null buttons.
        if (drawType == null) {
            return pageInfo;
        }
        pageInfo.setDrawType(drawType);
        if ((mBookInfo == null)) {
            return pageInfo;
        }
        com.norveza.android.reader.bean.ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        // Falls back to the book name when the chapter is unknown or its name is empty.
        String title = chapterInfo != null ? chapterInfo.getName() : "";
        if (TextUtils.isEmpty(title)) {
            title = mBookInfo.getBookName();
        }

        pageInfo.setTitle(title);

        switch (drawType) {
            case DRAW_PAY_PAGE_TYPE:
                // The two flags are set first, then addPayButtons fills the buttons, tips and
                // balance panel.
                pageInfo.setAllBookDiscount(isAllBookPaid(markInfo));
                pageInfo.setMonthlyPay(isPayPanelVisible(markInfo));
                addPayButtons(markInfo, pageInfo);
                break;
            case DRAW_BOOK_FAIL_PAGE_TYPE:
                PageTipInfo failTipInfo = new PageTipInfo();
                failTipInfo.setText(mContext.getResources().getString(R.string.reader_prompt_text_book_load_failed));
                pageInfo.setTipInfo(failTipInfo);
                addFailButtons(drawType, pageInfo);
                break;
            case DRAW_CONTENT_FAIL_PAGE_TYPE:
                failTipInfo = new PageTipInfo();
                failTipInfo.setText(mContext.getResources().getString(R.string.reader_prompt_text_book_content_failed));
                pageInfo.setTipInfo(failTipInfo);
                addFailButtons(drawType, pageInfo);
                break;
            case DRAW_CONTENT_OFF_SHELF_PAGE_TYPE:
                // For a known chapter the title is its name with stars removed plus a suffix;
                // otherwise it keeps the title chosen above, which is then the book name.
                String offShelfText = chapterInfo != null ? appendOffShelfSuffix(chapterInfo.getName()) : title;
                pageInfo.setTitle(offShelfText);
                failTipInfo = new PageTipInfo();
                failTipInfo.setText(mContext.getResources().getString(R.string.reader_prompt_text_chapter_off_shelf));
                pageInfo.setTipInfo(failTipInfo);
                addOffShelfButtons(drawType, pageInfo);
                break;
            default:
                break;
        }
        return pageInfo;
    }

    private String appendOffShelfSuffix(String chapterInfoName) {
        // Null or empty names come back unchanged with no suffix; for example "Ch*1" becomes
        // "Ch1", then a space, then the fixed suffix.
        if (TextUtils.isEmpty(chapterInfoName)) {
            return chapterInfoName;
        }
        // 去掉"*"
        if (chapterInfoName.contains("*")) {
            chapterInfoName = chapterInfoName.replace("*", "");
        }
        return chapterInfoName + " " + "已下架";
    }

    protected boolean isAllBookPaid(MarkInfo markInfo) {
        PayInfo payInfo = mBookInfo.getPayInfo();
        // markInfo is not read; the result is true when the book has either the whole-book
        // discount or the chapter discount.
        return payInfo.isAllBookDiscount() || payInfo.isChapterDiscount();
    }

    /**
     * 当前章节是否能够继续购买
     */
    protected boolean isChapterBuyable(MarkInfo markInfo) {
        // Only chapter-discount books can block buying, and only for a found chapter in subscribe
        // mode; a null markInfo or an unknown chapter counts as buyable.
        if (mBookInfo.getPayInfo().isChapterDiscount()) {
            if (markInfo == null) {
                return true;
            } else {
                ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
                if (chapterInfo == null) {
                    return true;
                }
                return !chapterInfo.isSubscribeMode();
            }
        } else {
            return true;
        }
    }

    /**
     * 添加 加载失败页和内容错页的相关交互信息，如重试按钮
     */
    private void addFailButtons(PageDrawTypeEnum drawType, PageExtensionInfo pageInfo) {
        List<PageButtonInfo> buttons = new ArrayList<>();
        PageButtonInfo btn = new PageButtonInfo();
        // A single retry button, whose type tells a book-load failure apart from a content-load
        // failure.
        btn.setBtnType(drawType == PageDrawTypeEnum.DRAW_BOOK_FAIL_PAGE_TYPE ? PageBtnTypeEnum.BOOK_ERROR : PageBtnTypeEnum.GET_CONTENT_ERROR);
        btn.setBtnText(mContext.getResources().getString(R.string.reader_button_text_retry));
        buttons.add(btn);
        pageInfo.setButtons(buttons);
    }

    /**
     * 添加 章节下架 相关信息
     */
    private void addOffShelfButtons(PageDrawTypeEnum drawType, PageExtensionInfo pageInfo) {
        List<PageButtonInfo> buttons = new ArrayList<>();
        PageButtonInfo btn = new PageButtonInfo();
        btn.setBtnType(PageBtnTypeEnum.CHAPTER_OFF_SHELF);
        btn.setBtnText(mContext.getResources().getString(R.string.reader_button_text_chapter_off_shelf));
        buttons.add(btn);
        pageInfo.setButtons(buttons);
    }

    private void addPayButtons(MarkInfo markInfo, PageExtensionInfo pageInfo) {
        ArrayList<PageButtonInfo> list = new ArrayList<>();
        // The list is attached before it is filled because addMonthlyTips appends through
        // pageInfo.getButtons() rather than taking the list.
        pageInfo.setButtons(list);

        // A later setTipInfo replaces an earlier one, so inside addPayTips the monthly tips
        // override tips set by subclass buttons or addExtraInfo.
        addPayTips(markInfo, pageInfo, list);
        addMonthlyTips(markInfo, pageInfo);
        addBalanceInfo(markInfo, pageInfo);
    }

    protected boolean canBuyByBalance(MarkInfo markInfo) {
        // The balance panel never shows for chapter-discount books; for other books it shows if
        // the chapter can be bought or a recharge is allowed.
        return !mBookInfo.getPayInfo().isChapterDiscount() &&
                (canBuyChapter(markInfo) || canRecharge(markInfo));
    }

    private void addBalanceInfo(MarkInfo markInfo, PageExtensionInfo pageInfo) {
        boolean buyByBalance = canBuyByBalance(markInfo);
        if (buyByBalance) {
            // Balance and bean total are the account's raw strings; the price string comes from
            // the subclass.
            pageInfo.setBalance(getBalance());
            pageInfo.setBeanTotal(getBeanTotal2());
            pageInfo.setPrice(getPriceText(markInfo));
            pageInfo.setShowBuyPanel(true);
        } else {
            pageInfo.setShowBuyPanel(false);
        }
    }

    private void addPayTips(MarkInfo markInfo, PageExtensionInfo pageInfo, List<PageButtonInfo> buttons) {
        PayInfo payInfo = mBookInfo.getPayInfo();
        // Three exclusive layouts are chosen here: chapter discount, whole-book discount, or
        // subclass buttons plus extra info.
        if (payInfo.isChapterDiscount()) {
            addRdoBuyButton(markInfo, pageInfo, buttons);
        } else {
            boolean allBookDiscount = payInfo.isAllBookDiscount();
            if (allBookDiscount) {
                addAllBookDiscountButton(markInfo, buttons);
                addMonthlyDiscountTips(markInfo, pageInfo);
            } else {
                addSubclassButtons(markInfo, pageInfo, buttons);
                addExtraInfo(markInfo, pageInfo);
                addMonthlyDiscountTips(markInfo, pageInfo);
            }
        }
    }

    protected void addExtraInfo(MarkInfo markInfo, PageExtensionInfo pageInfo) {
        // no op
    }

    protected void addRdoBuyButton(MarkInfo markInfo, PageExtensionInfo pageExtensionInfo, List<PageButtonInfo> buttons) {
        PayInfo payInfo = mBookInfo.getPayInfo();
        String vipPrice = payInfo.getVipPrice();

        // The tip joins a prefix, an optional VIP-price part and a suffix; when the VIP price is
        // empty the middle part is left out.
        String passPriceTips = mContext.getString(R.string.rdo_price_only_need_prefix);
        String rdoDiscountTips1 = "";
        if (!TextUtils.isEmpty(vipPrice)) {
            rdoDiscountTips1 = mContext.getString(R.string.rdo_price_suffix, vipPrice);
        }
        String rdoDiscountTips2 = mContext.getString(R.string.reader_rdo_suffix);
        String cacheTipText = passPriceTips + rdoDiscountTips1 + rdoDiscountTips2;

        PageTipInfo tipInfo = new PageTipInfo();
        tipInfo.setText(cacheTipText);
        pageExtensionInfo.setTipInfo(tipInfo);

        PageButtonInfo btn = new PageButtonInfo();
        btn.setBtnType(PageBtnTypeEnum.PAY_RDO_BUY);
        btn.setMarkInfo(markInfo);
        // With a VIP price the button shows it and uses the batch price as the crossed-out origin
        // price; without one it falls back to the generic whole-book label.
        if (!TextUtils.isEmpty(vipPrice)) {
            btn.setBtnText(mContext.getResources().getString(R.string.y4_rdo_buy_suffix, vipPrice));
            btn.setOriginPriceText(mContext.getResources().getString(R.string.y4_rdo_buy_orgprice, payInfo.getBatchPrice()));
        } else {
            btn.setBtnText(mContext.getResources().getString(R.string.reader_button_text_pay_allbook));
        }
        buttons.add(btn);
    }


    /**
     * Subclasses add their pay buttons to the given list, which is already the page's button list.
     */
    protected abstract void addSubclassButtons(MarkInfo markInfo, PageExtensionInfo pageInfo, List<PageButtonInfo> buttons);

    private void addAllBookDiscountButton(MarkInfo markInfo, List<PageButtonInfo> buttons) {
        PageButtonInfo btn = new PageButtonInfo();
        btn.setBtnType(PageBtnTypeEnum.PAY_ALLBOOK_DISCOUNT_BUY);
        btn.setMarkInfo(markInfo);

        String orgPricePrefix = mContext.getResources().getString(com.norveza.y4.R.string.y4_allbook_discount_buy_orgprice_prefix);
        String orgPriceSuffix = mContext.getResources().getString(com.norveza.y4.R.string.y4_allbook_discount_buy_orgprice_suffix);
        String batchBuy = mContext.getResources().getString(com.norveza.y4.R.string.reader_render_book);

        PayInfo payInfo = mBookInfo.getPayInfo();
        String discountText = buildDiscountText(markInfo);

        // The label joins a prefix, the subclass price text and the suffix; the origin text adds a
        // leading space, the prefix, the batch price and the same suffix.
        String batchBuyText = batchBuy + getPriceText(markInfo) + orgPriceSuffix;
        String batchOriginPriceText = " " + orgPricePrefix + payInfo.getBatchPrice() + orgPriceSuffix;

        btn.setBtnText(batchBuyText);
        btn.setOriginPriceText(batchOriginPriceText);

        // This may be null when buildDiscountText finds no usable discount.
        btn.setSubText(discountText);

        buttons.add(btn);
    }


    private void addMonthlyDiscountTips(MarkInfo markInfo, PageExtensionInfo pageExtensionInfo) {
        // Without the monthly callback no monthly tip is added.
        if (monthlyCallback == null) {
            return;
        }
        // Active monthly payers on books that are not auto-buy get an expired tip or an
        // extra-discount tip; auto-buy books get nothing from this branch.
        if (monthlyCallback.isMonthlyPaying()) {
            boolean autoBuy = mBookInfo.getPayInfo().isAutoBuy();
            if (!autoBuy) {
                // 普通用户
                boolean expired = isMonthlyExpired();
                if (expired) {
                    addMonthlyOverTips(pageExtensionInfo);
                } else {
                    boolean hasExtraDiscount = monthlyCallback.hasExtraDiscount();
                    if (hasExtraDiscount) {
                        fillMonthlyDiscountTips(markInfo, pageExtensionInfo);
                    }
                }
            }
        } else {
            // Users who are not monthly paying get the privilege-expiry prompt instead.
            addPrivilegeExpireTips(pageExtensionInfo);
        }

    }

    private void addPrivilegeExpireTips(PageExtensionInfo pageExtensionInfo) {
        boolean autoBuy = mBookInfo.getPayInfo().isAutoBuy();
        String privilegeExpireTips = "";
        int remindPopupType = -1;
        TypedMessage vipInfo = monthlyCallback != null ? monthlyCallback.getVipInfo() : null;
        if (monthlyCallback != null) {
            remindPopupType = monthlyCallback.getExpireState();
        }

        if (vipInfo != null) {
            int type = vipInfo.getType();
            // Expire state 3 forces the type-3 prompt whatever the message type; types 1, 2 and 3
            // each pick a prompt and mark the message high priority, and any other type adds no
            // tip.
            if (remindPopupType == 3) {
                type = 3;
            }
            if (type == 3) {
                privilegeExpireTips = mContext.getString(com.norveza.y4.R.string.privilege_super_user_expire_prompt);
                vipInfo.setHighPriority(true);
            } else if (type == 1) {
                privilegeExpireTips = mContext.getString(com.norveza.y4.R.string.privilege_new_user_expire_prompt);
                vipInfo.setHighPriority(true);
            } else if (type == 2) {
                privilegeExpireTips = mContext.getString(com.norveza.y4.R.string.privilege_back_user_expire_prompt);
                vipInfo.setHighPriority(true);
            }

        } else {
            // Without VIP info a tip is added only for expire state 4 on an auto-buy book.
            if (remindPopupType == 4 && autoBuy) {
                privilegeExpireTips = mContext.getString(com.norveza.y4.R.string.month_pay_expire);
            }
        }

        // An empty result leaves any tip already set in place.
        if (!TextUtils.isEmpty(privilegeExpireTips)) {
            PageTipInfo tipInfo = new PageTipInfo();
            tipInfo.setText(privilegeExpireTips);
            pageExtensionInfo.setTipInfo(tipInfo);
        }
    }

    private void addMonthlyOverTips(PageExtensionInfo pageExtensionInfo) {
        long endTime = MonthlyEndHelper.getValidMonthlyEndTime(AccountManagerProvider.getInstance().getCurrentUserInfo(), readRecord);
        // Elapsed milliseconds since the monthly end time; a tip appears only when this is
        // positive.
        long time = System.currentTimeMillis() - endTime;
        if (time > 0) {
            if (time < 1000L) {
                // The value is clamped so that a term that just ended still formats as at least
                // one second; for example, 300 ms becomes 1000 ms.
                time = 1000L;
            }
            String friendlyEndTime = MonthlyEndHelper.formatMonthlyEndTime(mContext, time, false);
            // When the helper returns an empty time, the message without a time is used.
            String monthlyOverTips = TextUtils.isEmpty(friendlyEndTime) ? mContext.getString(R.string.read_monthly_over_tips_msg)
                    : mContext.getString(R.string.read_monthly_over_tips_msg_with_time, friendlyEndTime);

            PageTipInfo tipInfo = new PageTipInfo();
            tipInfo.setHighlight(true);
            tipInfo.setText(monthlyOverTips);
            tipInfo.setShowAction(true);
            pageExtensionInfo.setTipInfo(tipInfo);
        }
    }

    private boolean isMonthlyExpired() {
        long endTime = MonthlyEndHelper.getValidMonthlyEndTime(AccountManagerProvider.getInstance().getCurrentUserInfo(), readRecord);
        // Counts as expired whenever the helper returns a positive end time; zero or negative
        // means not expired.
        return endTime > 0L;
    }

    private void fillMonthlyDiscountTips(MarkInfo markInfo, PageExtensionInfo pageExtensionInfo) {
        String tips1 = mContext.getString(com.norveza.y4.R.string.month_discount_tips1);

        TypedMessage vipInfo = monthlyCallback.getVipInfo();

        // VIP info takes precedence over the subclass cache-tip rule and marks the message high
        // priority.
        if (vipInfo != null) {
            tips1 = mContext.getString(com.norveza.y4.R.string.month_discount_tips1_privilege_expire);
            vipInfo.setHighPriority(true);
        } else {
            boolean shouldShowCacheTip = isCacheTipNeeded(markInfo);
            if (shouldShowCacheTip) {
                tips1 = mContext.getString(com.norveza.y4.R.string.month_cache_tips1_privilege_expire);
            }
        }
        String tips2 = mContext.getString(com.norveza.y4.R.string.month_discount_middle_tip);
        String tips3 = mContext.getString(com.norveza.y4.R.string.month_discount_end_tip);
        String cacheTipText = tips1 + tips2 + tips3;

        PageTipInfo tipInfo = new PageTipInfo();
        tipInfo.setText(cacheTipText);
        tipInfo.setHighlight(true);
        pageExtensionInfo.setTipInfo(tipInfo);
    }

    protected abstract boolean isCacheTipNeeded(MarkInfo markInfo);

    private String buildDiscountText(MarkInfo markInfo) {
        PayInfo payInfo = mBookInfo.getPayInfo();
        String batchPrice = payInfo.getBatchPrice();
        // Returns null when there is no batch price, when the batch price is zero or unparsable,
        // or when the price equals it.
        if (TextUtils.isEmpty(batchPrice)) {
            return null;
        }
        float total = 0;
        try {
            total = Float.parseFloat(batchPrice);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (CommonUtils.isFloatEqual(total, 0)) {
            return null;
        }
        String price = getPriceText(markInfo);

        float discount = 0;
        try {
            // An unparsable price leaves the discount at 0, which yields a ratio of 0.
            discount = Float.parseFloat(price);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (CommonUtils.isFloatEqual(discount, total)) {
            return null;
        }

        // The ratio is scaled to tenths and rounded to one decimal; for example, price "6" against
        // batch "20" gives 6*10/20 = 3.0 plus the discount suffix.
        return NumberUtils.roundFloat(discount * 10 / total, 1)
                + mContext.getString(com.norveza.y4.R.string.y4_countdown_discount);
    }

    /**
     * 包月按钮的信息
     */
    private void addMonthlyTips(MarkInfo markInfo, PageExtensionInfo pageExtensionInfo) {
        ReaderOperateData readerBuyVip = ReaderOperationPresenter.INSTANCE.getReaderBuyVip();
        // 按钮文案
        String btnText = "";

        // The operation-config title wins when the chapter is buyable and the title is non-empty;
        // otherwise only auto-buy books can get a member button.
        boolean memberBtnVisible = isChapterBuyable(markInfo);
        if (memberBtnVisible && readerBuyVip != null && !TextUtils.isEmpty(readerBuyVip.getTitle())) {
            btnText = readerBuyVip.getTitle();
        } else {
            boolean isMonthlyMember = isMonthlyMember(markInfo);
            if (isMonthlyMember) {
                if (payCallback != null) {
                    String title = payCallback.getAggregateId();
                    if (!TextUtils.isEmpty(title)) {
                        btnText = title;
                    }

                }
                // If there is no aggregate id, the label comes from the account's monthly payment
                // state; states other than "1", "3" or empty leave the text empty and add no
                // button.
                if (TextUtils.isEmpty(btnText)) {
                    String state = AccountManagerProvider.getInstance().getCurrentUserInfo().getMonthlyPaymentState();
                    if ("1".equals(state) || TextUtils.isEmpty(state)) {
                        btnText = mContext.getString(com.norveza.y4.R.string.open_monthly_pay_tips_comic);
                    } else if ("3".equals(state)) {
                        btnText = mContext.getString(com.norveza.y4.R.string.continue_open_monthly_pay_tips_comic);
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(btnText)) {
            PageButtonInfo btn = new PageButtonInfo();
            btn.setBtnType(PageBtnTypeEnum.PAY_BUY_MEMBER);
            btn.setMarkInfo(markInfo);
            btn.setBtnText(btnText);
            // This relies on addPayButtons having already attached the list, which holds on the
            // pay path.
            pageExtensionInfo.getButtons().add(btn);
        }
    }


    protected boolean isMonthlyMember(MarkInfo markInfo) {
        PayInfo payInfo = mBookInfo.getPayInfo();
        return payInfo.isAutoBuy();
    }

    protected boolean canBuyChapter(MarkInfo markInfo) {
        return true;
    }

    /**
     * An empty or unparsable balance yields 0.
     */
    protected float getBalanceValue() {
        float balance = 0;
        String balanceStr = getBalance();
        if (!TextUtils.isEmpty(balanceStr)) {
            try {
                balance = Float.valueOf(balanceStr);
            } catch (NumberFormatException e) {
                balance = 0;
            }
        }
        return balance;
    }

    /**
     * An empty or unparsable bean total yields 0.
     */
    protected float getBeanTotalValue() {
        float value = 0;
        String beanStr = getBeanTotal2();
        if (!TextUtils.isEmpty(beanStr)) {
            try {
                value = Float.valueOf(beanStr);
            } catch (NumberFormatException e) {
                value = 0;
            }
        }
        return value;
    }

    private String getBalance() {
        return AccountManagerProvider.getInstance().getCurrentUserInfo().getBalance();
    }

    private String getBeanTotal2() {
        return AccountManagerProvider.getInstance().getCurrentUserInfo().getBeanTotal();
    }

    protected abstract String getPriceText(MarkInfo markInfo);

    protected boolean assignPayButton(MarkInfo markInfo, PageButtonInfo buyBtn, float price, float balance, float beanTotal) {
        // Beans alone are tried first, then beans plus balance, then recharge. For example, price
        // 30, beans 10 and balance 25 gives the balance button. When none of these applies, the
        // method returns false and leaves the button as it was.
        if (beanTotal >= price) {
            buyBtn.setBtnType(PageBtnTypeEnum.PAY_ALL_BOOK_WITH_DOUTICKET);
            buyBtn.setBtnText(mContext.getString(com.norveza.y4.R.string.buy_via_dou_ticket));
        } else if (beanTotal + balance >= price) {
            buyBtn.setBtnType(PageBtnTypeEnum.PAY_ALL_BOOK_WITH_BALANCE);
            buyBtn.setBtnText(mContext.getResources().getString(R.string.reader_button_text_pay_allbook));
        } else if (canRecharge(markInfo)) {
            buyBtn.setBtnText(mContext.getResources().getString(R.string.reader_recharge_and_buy_button_text));
            buyBtn.setBtnType(PageBtnTypeEnum.PAY_RECHARGE_AND_BUY_BOOK);
            fillRechargeText(buyBtn);
        } else {
            return false;
        }
        return true;
    }

    protected void fillRechargeText(PageButtonInfo buyBtn) {
        if (payCallback != null) {
            String tag = payCallback.getAggregateTag();
            if (!TextUtils.isEmpty(tag)) {
                buyBtn.setSubText(tag);
            }
        }
    }

    protected boolean canRecharge(MarkInfo markInfo) {
        // A recharge is allowed unless the config exists, has a title and the chapter is buyable;
        // in that case the config's flag decides.
        ReaderOperateData readerBuyVip = ReaderOperationPresenter.INSTANCE.getReaderBuyVip();
        if (readerBuyVip == null) {
            return true;
        }
        if (!isChapterBuyable(markInfo)) {
            return true;
        }
        if (TextUtils.isEmpty(readerBuyVip.getTitle())) {
            return true;
        }
        return readerBuyVip.isShowRechargeAndBuy();
    }

    protected boolean isPayPanelVisible(MarkInfo markInfo) {
        return false;
    }

}
