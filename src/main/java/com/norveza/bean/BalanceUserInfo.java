package com.norveza.bean;

import java.io.Serializable;

/**
 * The user's wallet as the pay dialog shows it: balance, coupons and tickets.
 */
public class BalanceUserInfo implements Serializable {

    private String balance;

    private int chapterCouponNum;

    private int fullCouponNum;

    private String ticketNum;

    private String totalTicketPrice;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getChapterCouponNum() {
        return chapterCouponNum;
    }

    public void setChapterCouponNum(int chapterCouponNum) {
        this.chapterCouponNum = chapterCouponNum;
    }

    public int getFullCouponNum() {
        return fullCouponNum;
    }

    public void setFullCouponNum(int fullCouponNum) {
        this.fullCouponNum = fullCouponNum;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public String getTotalTicketPrice() {
        return totalTicketPrice;
    }

    public void setTotalTicketPrice(String totalTicketPrice) {
        this.totalTicketPrice = totalTicketPrice;
    }
}
