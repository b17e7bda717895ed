/*
 * Plain data holder for one entry of a book's chapter catalog: identifiers, name, download state,
 * pricing and payment fields, URLs, the key for encrypted chapter text, read mode and shelf flag.
 * Beyond field access it only offers two derived checks and a text dump, and needs no call order.
 * Every field starts at its Java default except pendingState, which starts at -1, and readMode,
 * which starts at 1. Prices, original price and picture count are held as strings, so any
 * arithmetic on them needs parsing by the caller.
 */
package com.norveza.android.reader.bean;

/**
 * 章节目录信息
 */
public class CatalogInfo {

    /**
     * 章序号
     */
    private int chapterIndex;
 
    /**
     * 书籍ID
     */
    private String bookId;

    /**
     * 章节ID
     */
    private String chapterId;

    /**
     * 章节名
     */
    private String chapterName;
    
    /**
     * 章节状态
     */
    private int chapterState;
    
    /**
     * 下载状态
     */
    private int downloadState;
    
    /**
     * 章节当前的付费方式
     */
    private int payMode;
    
    /**
     * 章节价格
     */
    private String chapterPrice;
    
    /**
     * 章节付费状态
     */
    private int payState;
    
    /**
     * 章节URL
     */
    private String chapterUrl;
    
    /**
     * 原始章节URL
     */
    private String chapterSourceUrl;

    /**
     * 章节Key
     */
    private String chapterKey;
    
    /**
     * 试读标记
     */
    private int trialChapter;

    /**
     * 起始位置
     */
    private int startIndex;

    /**
     * 结束位置
     */
    private int endIndex;
    
    /**
     * 章节付费类型
     */
    private int payType;

    /**
     * Initialised to -1, unlike the other int fields here, which start at 0; no accessor for it is
     * declared in this class.
     */
    private int pendingState = -1;

    /**
     * 章节类型
     */
    private int chapterType;

    /**
     * 阅读首图下载状态
     */
    private int readHeadDownloadState;

    /**
     * 加密章节的密钥
     */
    private String aesKey;

    /**
     * 阅读模式，默认为1
     */
    private int readMode = 1;

    /**
     * 原价
     */
    private String originalPrice;

    /**
     * 图片数量
     */
    private String picCount;

    /**
     * 章节字数大小
     */
    private long wordCount;

    /** 书架状态，1：在书架 **/
    private int shelf;

    /**
     * payType is kept apart from payMode: isPayable looks only at payMode and payState, so setting
     * this value never changes that check.
     */
    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    public void setTrialChapter(int trialChapter) {
        this.trialChapter = trialChapter;
    }

    public int getTrialChapter() {
        return trialChapter;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public void setChapterState(int chapterState) {
        this.chapterState = chapterState;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public String getChapterPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(String chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public void setChapterSourceUrl(String chapterSourceUrl) {
        this.chapterSourceUrl = chapterSourceUrl;
    }

    public int getChapterType() {
        return chapterType;
    }

    /**
     * True only when payMode is 1 or 2 and payState is 0; payMode 2 with payState 0 gives true,
     * while payMode 2 with payState 1, or payMode 0 with any payState, gives false.
     * ChapterInfo.isPayable applies the same test through isBuyMode and isSubscribeMode.
     */
    public boolean isPayable() {
        return (payMode == 1 || payMode == 2) && payState == 0;
    }

    public void setReadHeadDownloadState(int readHeadDownloadState) {
        this.readHeadDownloadState = readHeadDownloadState;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPicCount(String picCount) {
        this.picCount = picCount;
    }

    public long getWordCount() {
        return wordCount;
    }

    public void setWordCount(long wordCount) {
        this.wordCount = wordCount;
    }

    /**
     * True only for shelf == 1; because shelf starts at 0 here, a fresh catalog entry reports not
     * on shelf, whereas a fresh ChapterInfo starts at 1 and reports on shelf.
     */
    public boolean isOnShelf() {
        return shelf == 1;
    }

    public int getShelf() {
        return shelf;
    }

    public void setShelf(int shelf) {
        this.shelf = shelf;
    }

    @Override
    public String toString() {
        // One-line debug form of most fields; trialChapter, payType, pendingState, readMode,
        // picCount and wordCount are left out, and null strings print as null.
        return "CatalogInfo{" +
                "chapterIndex=" + chapterIndex +
                ", bookID='" + this.bookId + '\'' +
                ", chapterID='" + this.chapterId + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", chapterState=" + chapterState +
                ", downloadState=" + downloadState +
                ", payMode=" + payMode +
                ", chapterPrice='" + chapterPrice + '\'' +
                ", payState=" + payState +
                ", chapterUrl='" + chapterUrl + '\'' +
                ", chapterSourceUrl='" + this.chapterSourceUrl + '\'' +
                ", chapterKey='" + chapterKey + '\'' +
                ", startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                ", chapterType=" + chapterType +
                ", readHeadDownloadState=" + readHeadDownloadState +
                ", aesKey='" + aesKey + '\'' +
                ", originalPrice=" + originalPrice +
                ", shelf=" + shelf +
                '}';
    }
}
