/*
 * Carries the caller's choices for one monthly purchase. MonthlyPayModel.fetchMonthlyPayInfo reads
 * each getter here and turns the values into request parameters.
 */
package com.norveza.payment.monthly;

import java.util.Map;

/**
 * 包月支付所需参数
 */
public class MonthlyPayParams {
    /**
     * Sent as bookId only when non-empty, so null or "" leaves the parameter out; monthId follows
     * the same rule.
     */
    private String bookId;//是否有bookId正常传过去即可
    private String month;
    /**
     * Floats are sent through String.valueOf, so a price of 30 goes out as "30.0"; givenAmount is
     * sent the same way.
     */
    private float price;
    private int givenType;
    private float givenAmount;
    /**
     * Sent as beanId on every request, with no empty check.
     */
    private String beanIds;//代金券使用的Id
    /**
     * Ints are sent as decimal strings, including the default 0 when never set.
     */
    private int monthType;
    private String monthId;
    private Map<String, String> extraParams;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getGivenType() {
        return givenType;
    }

    public void setGivenType(int givenType) {
        this.givenType = givenType;
    }

    public float getGivenAmount() {
        return givenAmount;
    }

    public void setGivenAmount(float givenAmount) {
        this.givenAmount = givenAmount;
    }

    public String getBeanIds() {
        return beanIds;
    }

    public void setBeanIds(String beanIds) {
        this.beanIds = beanIds;
    }

    public int getMonthType() {
        return monthType;
    }

    public void setMonthType(int monthType) {
        this.monthType = monthType;
    }

    public String getMonthId() {
        return monthId;
    }

    public void setMonthId(String monthId) {
        this.monthId = monthId;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}
