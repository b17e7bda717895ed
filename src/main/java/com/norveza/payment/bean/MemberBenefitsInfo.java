/*
 * Serializable holder of an account's member benefits for one order. It records whether benefits
 * apply at all, how many whole-book and single-chapter benefits the account holds, how many the
 * user chose, and which of the two kinds the order uses. isSupportBookType and
 * isSupportChapterType each combine the support flag, the kind and the held count into one answer.
 * The book-benefit selection is stored in bookBenefitChoosed as VALUE_CHECK_YES or VALUE_CHECK_NO.
 * The kind defaults to single-chapter, and bean purchase defaults to supported.
 */
package com.norveza.payment.bean;

import java.io.Serializable;

/**
 * 接口返回的账户可用权益信息
 */
public class MemberBenefitsInfo implements Serializable {

    public static final int BENEFITS_TYPE_CHAPTER = 0; // 可用“单章权益”

    public static final int BENEFITS_TYPE_BOOK = 1; // 可用“整本权益”

    // 权益选中的标记
    public static final int VALUE_CHECK_YES = 1;

    /**
     * Written by setBookBenefitSelected(false); isBookBenefitSelected reads any value other than
     * VALUE_CHECK_YES as unselected.
     */
    public static final int VALUE_CHECK_NO = 0;

    /**
     * Fixed stream id for Java serialization; changing it makes instances serialized with the old
     * id fail to deserialize.
     */
    private static final long serialVersionUID = -5617976398485026856L;

    /**
     * 是否支持权益部分，false表示不支持，直接消耗U币购买
     */
    private boolean isSupportBenefit;

    /**
     * 账户具有的书籍权益数目
     */
    private int bookBenefitTotal;

    /**
     * 用户选中的书籍权益数
     */
    private int bookBenefitChoosed;

    /**
     * 账户具有的章节权益数目
     */
    private int chapterBenefitTotal;

    /**
     * 用户选中的章节权益数
     */
    private int chapterBenefitChoosed;

    /**
     * 当前订单信息只支持一种权益使用（BENEFITS_TYPE_CHAPTER、BENEFITS_TYPE_BOOK）
     */
    private int benefitsType = BENEFITS_TYPE_CHAPTER;

    private boolean isRecharge; // 正常购买时进入充值中心的标识(用于记录)

    private boolean fromBenefitClick;

    /**
     * 是否支持使用书币购买
     */
    private boolean isSupportBean = true;

    /**
     * True only when benefits are supported, the kind is BENEFITS_TYPE_BOOK and at least one book
     * benefit is held. For example, support on, kind 1 and total 0 gives false.
     */
    public boolean isSupportBookType() {
        return isSupportBenefit && benefitsType == BENEFITS_TYPE_BOOK
                && bookBenefitTotal > 0;
    }

    /**
     * The kind must equal 0 here but 1 in isSupportBookType, so at most one of the two is true at
     * a time.
     */
    public boolean isSupportChapterType() {
        return isSupportBenefit && benefitsType == BENEFITS_TYPE_CHAPTER
                && chapterBenefitTotal > 0;
    }

    /**
     * Writes the 1/0 marker into the same field that getBookBenefitChoosed returns as a chosen
     * count.
     */
    public void setBookBenefitSelected(boolean check) {
        bookBenefitChoosed = check ? VALUE_CHECK_YES : VALUE_CHECK_NO;
    }

    /**
     * The comparison is exact, so a count of 2 stored through setBookBenefitChoosed reads as not
     * selected.
     */
    public boolean isBookBenefitSelected() {
        return bookBenefitChoosed == VALUE_CHECK_YES;
    }

    public int getBenefitsType() {
        return benefitsType;
    }

    /**
     * Accepts any int; a value other than 0 or 1 makes both support checks false.
     */
    public void setBenefitsType(int benefitsType) {
        this.benefitsType = benefitsType;
    }


    public boolean isSupportBenefit() {
        return isSupportBenefit;
    }

    public void setSupportBenefit(boolean supportBenefit) {
        isSupportBenefit = supportBenefit;
    }


    public int getChapterBenefitTotal() {
        return chapterBenefitTotal;
    }

    /**
     * A total of 0 or less makes isSupportChapterType false, which makes
     * OrderInfo.getChapterBenefitsCnt return 0.
     */
    public void setChapterBenefitTotal(int chapterBenefitTotal) {
        this.chapterBenefitTotal = chapterBenefitTotal;
    }

    public int getChapterBenefitChoosed() {
        return chapterBenefitChoosed;
    }

    public void setChapterBenefitChoosed(int chapterBenefitChoosed) {
        this.chapterBenefitChoosed = chapterBenefitChoosed;
    }

    public int getBookBenefitTotal() {
        return bookBenefitTotal;
    }

    public void setBookBenefitTotal(int bookBenefitTotal) {
        this.bookBenefitTotal = bookBenefitTotal;
    }

    public int getBookBenefitChoosed() {
        return bookBenefitChoosed;
    }

    public void setBookBenefitChoosed(int bookBenefitChoosed) {
        this.bookBenefitChoosed = bookBenefitChoosed;
    }

    public boolean isRecharge() {
        return isRecharge;
    }

    public void setRecharge(boolean recharge) {
        isRecharge = recharge;
    }

    public boolean isFromBenefitClick() {
        return fromBenefitClick;
    }

    public void setFromBenefitClick(boolean fromBenefitClick) {
        this.fromBenefitClick = fromBenefitClick;
    }

    public boolean isSupportBean() {
        return isSupportBean;
    }

    public void setSupportBean(boolean supportBean) {
        isSupportBean = supportBean;
    }

}
