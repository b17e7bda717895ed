package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * 用户钱包信息（书籍优惠接口下发）：余额、豆券、全本券和章节券
 */
public class BookDiscountUserWalletInfo implements Serializable {

    private String balance;

    private String ticketNum;

    private int fullCouponNum;

    private int chapterCouponNum;

    private String totalTicketPrice;

    public String getBalance() {
        return balance;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public int getFullCouponNum() {
        return fullCouponNum;
    }

    public int getChapterCouponNum() {
        return chapterCouponNum;
    }

    public String getTotalTicketPrice() {
        return totalTicketPrice;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public void setFullCouponNum(int fullCouponNum) {
        this.fullCouponNum = fullCouponNum;
    }

    public void setChapterCouponNum(int chapterCouponNum) {
        this.chapterCouponNum = chapterCouponNum;
    }

    public void setTotalTicketPrice(String totalTicketPrice) {
        this.totalTicketPrice = totalTicketPrice;
    }
}
