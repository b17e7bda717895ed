package com.norveza.model.bean.gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data part of a purchase history reply: one page of records and the totals.
 */
public class PurchaseHistoryData implements Serializable {

    private String pageIndex;

    private String totalPage;

    private String totalDou;

    private String totalChapter;

    private String beanTotalPrice;

    private String liveDaojuTotalPrice;

    private List<PurchaseHistoryBuyRecord> buyRecord = new ArrayList<PurchaseHistoryBuyRecord>();

    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public String getTotalDou() {
        return totalDou;
    }

    public void setTotalDou(String totalDou) {
        this.totalDou = totalDou;
    }

    public String getTotalChapter() {
        return totalChapter;
    }

    public void setTotalChapter(String totalChapter) {
        this.totalChapter = totalChapter;
    }

    public String getBeanTotalPrice() {
        return beanTotalPrice;
    }

    public void setBeanTotalPrice(String beanTotalPrice) {
        this.beanTotalPrice = beanTotalPrice;
    }

    public String getLiveDaojuTotalPrice() {
        return liveDaojuTotalPrice;
    }

    public void setLiveDaojuTotalPrice(String liveDaojuTotalPrice) {
        this.liveDaojuTotalPrice = liveDaojuTotalPrice;
    }

    public List<PurchaseHistoryBuyRecord> getBuyRecord() {
        return buyRecord;
    }

    public void setBuyRecord(List<PurchaseHistoryBuyRecord> buyRecord) {
        this.buyRecord = buyRecord;
    }
}
