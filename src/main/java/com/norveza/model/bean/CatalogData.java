/*
 * Carries one book's parsed catalog. JsonCatalogParser creates it with the no-arg constructor,
 * fills it through the setters and returns it. Only bookName, bookId, imgUrl, hide, coverIsOpen,
 * format and chapterList have getters. The other fields can be seen only through toString, which
 * prints a subset of them. chapterList is a flat list in reading order, where each volume header
 * is followed by its chapters.
 */
package com.norveza.model.bean;

import com.norveza.core.bean.ChapterCatalogBean;

import java.util.List;

public class CatalogData {

    /**
     * 页数
     */
    private int pageCount;

    /**
     * 渠道id
     */
    private String sourceId;
    /**
     * 书籍id
     */
    private String bookId;
    /**
     * 书名
     */
    private String bookName;

    /**
     * A display string rather than a number. The parser turns a raw count of 123456 into 12.3456
     * and formats it as "12.35万".
     */
    private String wordCount;

    /**
     * 章节更新时间
     */
    private long chapterUpdateTime;
    /**
     * 目录更新时间
     */
    private String catalogUpdateTime;
    /**
     * 最大章节序号
     */
    private int oidMax;

    /*
     * 隐藏标记
     */
    private String hide;

    /**
     * 书籍文件格式
     */
    private String format;

    /**
     * 阅读页面是否开启 1开启 2关闭
     */
    private int readIsOpen = -1;
    /**
     * 付费模式
     */
    private int payMode;

    /**
     * 封面页面是否开启 1开启 2关闭
     */
    private int coverIsOpen = -1;
    /**
     * 最后一次购买时间
     */
    private long lastBuyTime;
    /**
     * 更新状态
     */
    private String state;

    /**
     * Printed by toString as isopen; no setter assigns it in this class.
     */
    private String isOpen;

    /**
     * The list reference is stored as given, so later changes to the caller's list show through
     * here. Volume headers carry chapterState 0 and chapters carry 1.
     */
    private List<ChapterCatalogBean> chapterList;

    /**
     * 作者
     */
    private String authorName;

    /**
     * 图片Url
     */
    private String imgUrl;

    /**
     * 书籍简介
     */
    private String mTitlePageIntro;
    /**
     * 更新类型
     */
    private String updateType;
    /**
     * Stays null unless the response carries a readHistory object.
     */
    private ChapterLoadParams readHistory;
    private long lastInsTime;
    /**
     * Set through setFullBuy. The parser copies the book-level isBuy flag here, and a missing key
     * counts as false.
     */
    private boolean isFullBuy;
    /**
     * The parser leaves this at 0 when readFeatureOpt is missing, empty or not an integer.
     */
    private int readFeatureOpt;
    /**
     * The parser writes 1 when the matching isSupport flag is true and 0 otherwise.
     */
    private int recommendTicketState;
    private int monthTicketState;

    /**
     * Leaves readIsOpen and coverIsOpen at -1, which sits outside the 1 (open) and 2 (closed)
     * values, so a never-set flag can be told apart from a closed one.
     */
    public CatalogData() {
    }

    public void setReadHistory(ChapterLoadParams readHistory) {
        this.readHistory = readHistory;
    }

    public void setFullBuy(boolean fullBuy) {
        isFullBuy = fullBuy;
    }

    public void setReadFeatureOpt(int readFeatureOpt) {
        this.readFeatureOpt = readFeatureOpt;
    }

    public void setRecommendTicketState(int recommendTicketState) {
        this.recommendTicketState = recommendTicketState;
    }

    public void setMonthTicketState(int monthTicketState) {
        this.monthTicketState = monthTicketState;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public List<ChapterCatalogBean> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterCatalogBean> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * Receives the largest chapterOrdid seen across all volumes. It stays 0 when the catalog has
     * no chapters.
     */
    public void setOidMax(int oidMax) {
        this.oidMax = oidMax;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterUpdateTime(long chapterUpdateTime) {
        this.chapterUpdateTime = chapterUpdateTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getHide() {
        return hide;
    }

    /**
     * The parser passes only "Y" (hidden) or "N".
     */
    public void setHide(String hide) {
        this.hide = hide;
    }

    public void setReadIsOpen(int readIsOpen) {
        this.readIsOpen = readIsOpen;
    }

    public int getCoverIsOpen() {
        return coverIsOpen;
    }

    public void setCoverIsOpen(int coverIsOpen) {
        this.coverIsOpen = coverIsOpen;
    }

    /**
     * The parser stores 0 for a free book, 1 for a charged book and 2 for a mixed book or any
     * unrecognised mode.
     */
    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setLastInsTime(long lastInsTime) {
        this.lastInsTime = lastInsTime;
    }

    @Override
    public String toString() {
        // Prints the chapter count instead of the list contents to keep output short for large
        // catalogs, and prints "null" when no list was set.
        return "CatalogData [pageCount=" + pageCount + ", sourceId=" + sourceId + ", bookId=" + bookId + ", bookName=" + bookName + ", wordCount=" + wordCount
                + ", chapterUpdateTime=" + chapterUpdateTime + ", oidMax=" + oidMax + ", hide=" + hide + ", readIsopen=" + readIsOpen + ", coverIsopen="
                + coverIsOpen + ", isopen=" + isOpen + ", author=" + authorName + ", infos="
                + (chapterList == null ? "null" : chapterList.size()) + "]";
    }

    /**
     * The parser passes the decimal string of the same anyUpTime value it gives to
     * setChapterUpdateTime.
     */
    public void setCatalogUpdateTime(String catalogUpdateTime) {
        this.catalogUpdateTime = catalogUpdateTime;
    }

    /**
     * Holds the response's int updateType as a string. A missing key becomes "0".
     */
    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getFormat() {
        return format;
    }

    public void setLastBuyTime(long lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    /**
     * Fills mTitlePageIntro. The parser takes the value from the response's intro key.
     */
    public void setTitlePageIntro(String mTitlePageIntro) {
        this.mTitlePageIntro = mTitlePageIntro;
    }

}
