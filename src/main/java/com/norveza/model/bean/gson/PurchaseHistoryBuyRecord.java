package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * One bought book (or chapters of it) in a purchase history reply.
 */
public class PurchaseHistoryBuyRecord implements Serializable {

    private String dataType;

    private String time;

    private String money;

    private String info;

    private String imgUrl;

    private String anthor;

    private String type;

    private String chapterTotal;

    private String bookId;

    private String bookName;

    private String hide;

    private String cr_cover_isopen;

    private String firstCid;

    private String douNum;

    private String beanPrice;

    private String isBeanTicket;

    private String ticketNum;

    private String formats;

    private String topClass;

    private String bookType;

    private boolean hasDownloaded;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAnthor() {
        return anthor;
    }

    public void setAnthor(String anthor) {
        this.anthor = anthor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChapterTotal() {
        return chapterTotal;
    }

    public void setChapterTotal(String chapterTotal) {
        this.chapterTotal = chapterTotal;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    public String getCr_cover_isopen() {
        return cr_cover_isopen;
    }

    public void setCr_cover_isopen(String cr_cover_isopen) {
        this.cr_cover_isopen = cr_cover_isopen;
    }

    public String getFirstCid() {
        return firstCid;
    }

    public void setFirstCid(String firstCid) {
        this.firstCid = firstCid;
    }

    public String getDouNum() {
        return douNum;
    }

    public void setDouNum(String douNum) {
        this.douNum = douNum;
    }

    public String getBeanPrice() {
        return beanPrice;
    }

    public void setBeanPrice(String beanPrice) {
        this.beanPrice = beanPrice;
    }

    public String getIsBeanTicket() {
        return isBeanTicket;
    }

    public void setIsBeanTicket(String isBeanTicket) {
        this.isBeanTicket = isBeanTicket;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public String getFormats() {
        return formats;
    }

    public void setFormats(String formats) {
        this.formats = formats;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public boolean isHasDownloaded() {
        return hasDownloaded;
    }

    public void setHasDownloaded(boolean hasDownloaded) {
        this.hasDownloaded = hasDownloaded;
    }
}
