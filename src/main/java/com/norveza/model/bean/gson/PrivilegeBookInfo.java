package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * A book's discount activity: its prices before and after, and when it ends.
 */
public class PrivilegeBookInfo implements Serializable {

    private String orgPrice;

    private String price;

    private String orgSdou;

    private String sdou;

    private String payType;

    private String endTime;

    private String nowTime;

    private boolean allBookDiscount;

    public String getOrgPrice() {
        return orgPrice;
    }

    public void setOrgPrice(String orgPrice) {
        this.orgPrice = orgPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrgSdou() {
        return orgSdou;
    }

    public void setOrgSdou(String orgSdou) {
        this.orgSdou = orgSdou;
    }

    public String getSdou() {
        return sdou;
    }

    public void setSdou(String sdou) {
        this.sdou = sdou;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public boolean isAllBookDiscount() {
        return allBookDiscount;
    }

    public void setAllBookDiscount(boolean allBookDiscount) {
        this.allBookDiscount = allBookDiscount;
    }
}
