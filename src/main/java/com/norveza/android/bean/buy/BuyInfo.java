package com.norveza.android.bean.buy;

import java.io.Serializable;

/**
 * A purchase order: pay mode 1 buys the book, 2 a chapter or, with isBatch, a batch of chapters.
 */
public class BuyInfo implements Serializable {

    private String bookId;

    private String userId;

    private String chapterId;

    private String chapterCount;

    private String discount;

    private String price;

    private String beanInfoIds;

    private String monthExtraDiscount;

    private String batchType;

    private int payMode;

    private int isDefaultPrice;

    private long lastBuyTime;

    private int vipCouponCount;

    private boolean isBatch;

    private boolean isDirectPay;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(String chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBeanInfoIds() {
        return beanInfoIds;
    }

    public void setBeanInfoIds(String beanInfoIds) {
        this.beanInfoIds = beanInfoIds;
    }

    public String getMonthExtraDiscount() {
        return monthExtraDiscount;
    }

    public void setMonthExtraDiscount(String monthExtraDiscount) {
        this.monthExtraDiscount = monthExtraDiscount;
    }

    public String getBatchType() {
        return batchType;
    }

    public void setBatchType(String batchType) {
        this.batchType = batchType;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public int getIsDefaultPrice() {
        return isDefaultPrice;
    }

    public void setIsDefaultPrice(int isDefaultPrice) {
        this.isDefaultPrice = isDefaultPrice;
    }

    public long getLastBuyTime() {
        return lastBuyTime;
    }

    public void setLastBuyTime(long lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public int getVipCouponCount() {
        return vipCouponCount;
    }

    public void setVipCouponCount(int vipCouponCount) {
        this.vipCouponCount = vipCouponCount;
    }

    public boolean isBatch() {
        return isBatch;
    }

    public void setIsBatch(boolean isBatch) {
        this.isBatch = isBatch;
    }

    public boolean isDirectPay() {
        return isDirectPay;
    }

    public void setIsDirectPay(boolean isDirectPay) {
        this.isDirectPay = isDirectPay;
    }
}
