package com.norveza.android.bean.buy;

import com.norveza.bean.BalanceUserInfo;
import java.util.List;

/**
 * A purchase reply as the payment code reads it: what was paid, the code, and the wallet after it.
 */
public class BuyBookInfo extends BalanceUserInfo {

    private String bookId;

    private String userId;

    private String type;

    private String lastBuyTime;

    private List<String> buyDiffCids;

    private boolean isUpdateCatalog;

    private String price;

    private String discount;

    private String message;

    private BuyBookExtInfo extInfo;

    private BuyChapterInfo chapterInfo;

    private Object monthTicketInfo;

    private int paymentBookType;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastBuyTime() {
        return lastBuyTime;
    }

    public void setLastBuyTime(String lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public List<String> getBuyDiffCids() {
        return buyDiffCids;
    }

    public void setBuyDiffCids(List<String> buyDiffCids) {
        this.buyDiffCids = buyDiffCids;
    }

    public boolean isUpdateCatalog() {
        return isUpdateCatalog;
    }

    public void setIsUpdateCatalog(boolean isUpdateCatalog) {
        this.isUpdateCatalog = isUpdateCatalog;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public BuyBookExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(BuyBookExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    public BuyChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(BuyChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    public Object getMonthTicketInfo() {
        return monthTicketInfo;
    }

    public void setMonthTicketInfo(Object monthTicketInfo) {
        this.monthTicketInfo = monthTicketInfo;
    }

    public int getPaymentBookType() {
        return paymentBookType;
    }

    public void setPaymentBookType(int paymentBookType) {
        this.paymentBookType = paymentBookType;
    }
}
