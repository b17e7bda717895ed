/*
 * Mutable record describing one chapter of a book catalog: identity, name, volume, payment,
 * download state, content locations and media details, each read and written through plain getters
 * and setters that perform no checks or conversion. copy() and clone() both return a shallow
 * duplicate made by Object.clone, so primitives are copied and String references are shared.
 * Because every reference field is a String, changing a field on the copy leaves the original
 * untouched. toString lists most fields on one line for logging.
 */
package com.norveza.core.bean;

/**
 * 章节目录数据模型
 */
public class ChapterCatalogBean implements Cloneable {
    /**
     * 章节ID
     */
    private String chapterId;

    /**
     * 章节名称
     */
    private String chapterName;

    /**
     * 分卷ID
     */
    private String volumeId;

    /**
     * 章节状态
     */
    private int chapterState;

    /**
     * 下载状态
     */
    private int downloadState;

    /**
     * 支付模式
     */
    private int payMode;

    /**
     * 章节价格
     */
    private String chapterPrice;

    /**
     * 支付状态
     */
    private int payState;

    /**
     * Integer flag with no named values here; it starts at 0 and changes only through setShelf.
     */
    private int shelf;

    /**
     * Kept as a String location; nothing in this class fetches or validates it, and toString
     * leaves it out.
     */
    private String authorWordsUrl;

    /**
     * Opaque string carried without parsing; toString does not include it, so it will not appear
     * in logs of this object.
     */
    private String  checkupParams;

    /**
     * Starts at 0; like shelf, it has no constants in this class, so its meaning is set by the
     * code that writes it.
     */
    private int updateType;

    /**
     * 支付类型
     */
    private int payType = 0;

    /**
     * 章节内容URL
     */
    private String chapterContentUrl;

    /**
     * 字节数
     */
    private int byteSize = -1;

    /**
     * 章节来源URL
     */
    private String chapterSourceUrl;

    /**
     * 章节字数
     */
    private long chapterWordCount;

    /**
     * 本地章节ID
     */
    private int oId;

    /**
     * 书籍ID
     */
    private String bookId;

    /**
     * 资源ID
     */
    private String sourceId;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 是否是新章节
     */
    private boolean isNew;

    /**
     * 最后更新时间
     */
    private String upTime;

    /**
     * Accessors are named getmKey and setmKey, with a lower-case m.
     */
    private String mKey;

    /**
     * A single String rather than a list; this class never splits it, so any structure inside it
     * is handled by the code that reads it.
     */
    private String comicsUrls;

    /**
     * Integer level starting at 0; setPicQuality enforces no range.
     */
    private int picQuality;

    /**
     * 卷Order
     */
    private String volOrder;

    /**
     * Stored as a String, unlike the numeric counts elsewhere in this class, so callers must parse
     * it before doing arithmetic.
     */
    private String picCount;

    /**
     * 原价格
     */
    private String originalPrice;

    /**
     * 图片尺寸
     */
    private String picSize;

    /**
     * 读头的URL
     */
    private String readHeadUrl;

    /**
     * 读头的下载状态
     */
    private int readHeadDownloadState;

    //试读章节
    private int trialChapter;

    /**
     * A long that stays 0 until setSampleLength is called; toString prints it.
     */
    private long sampleLength;

    /**
     * Starts at 0; setChapterContentType accepts any int.
     */
    private int chapterContentType;

    /**
     * Returns copy(), so the result is the same shallow duplicate. The declared
     * CloneNotSupportedException is never thrown from here because copy catches it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public void setTrialChapter(int trialChapter) {
        this.trialChapter = trialChapter;
    }

    public int getTrialChapter() {
        return trialChapter;
    }

    public String getmKey() {
        return mKey;
    }

    public void setmKey(String mKey) {
        this.mKey = mKey;
    }

    public void setVolOrder(String volOrder) {
        this.volOrder = volOrder;
    }

    public String getPicCount() {
        return picCount;
    }


    public void setPicCount(String picCount) {
        this.picCount = picCount;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }


    public void setUpTime(String upTime) {
        this.upTime = upTime;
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

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public int getChapterState() {
        return chapterState;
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

    /**
     * The price is kept as the String given, with no numeric parsing, so an empty string or null
     * is stored unchanged.
     */
    public void setChapterPrice(String chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getChapterContentUrl() {
        return chapterContentUrl;
    }

    public void setChapterContentUrl(String chapterContentUrl) {
        this.chapterContentUrl = chapterContentUrl;
    }

    /**
     * Returns -1 until setByteSize is called, which lets callers tell an unknown size apart from a
     * real size of 0.
     */
    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }

    public String getChapterSourceUrl() {
        return chapterSourceUrl;
    }

    public void setChapterSourceUrl(String chapterSourceUrl) {
        this.chapterSourceUrl = chapterSourceUrl;
    }


    public long getChapterWordCount() {
        return chapterWordCount;
    }

    public void setChapterWordCount(long chapterWordCount) {
        this.chapterWordCount = chapterWordCount;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Integer local id, separate from the String chapterId; it starts at 0, so 0 can mean either
     * unset or a real id of 0.
     */
    public int getOId() {
        return oId;
    }

    public void setOId(int oId) {
        this.oId = oId;
    }

    public String getComicsUrls() {
        return comicsUrls;
    }

    public void setComicsUrls(String comicsUrls) {
        this.comicsUrls = comicsUrls;
    }

    public int getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(int picQuality) {
        this.picQuality = picQuality;
    }


    public void setReadHeadUrl(String readHeadUrl) {
        this.readHeadUrl = readHeadUrl;
    }


    public String getReadHeadUrl() {
        return readHeadUrl;
    }


    public void setReadHeadDownloadState(int state) {
        this.readHeadDownloadState = state;
    }


    public int getReadHeadDownloadState() {
        return this.readHeadDownloadState;
    }

    public String getAuthorWordsUrl() {
        return authorWordsUrl;
    }

    public void setAuthorWordsUrl(String authorWordsUrl) {
        this.authorWordsUrl = authorWordsUrl;
    }

    /**
     * Shallow copy through Object.clone: all int, long and boolean fields are duplicated, and
     * every String field shares the same reference. Since the class implements Cloneable, the
     * catch branch that prints the stack trace and leaves catalog null is not reached, so the
     * method returns a new object.
     */
    public ChapterCatalogBean copy(){
        ChapterCatalogBean catalog = null;
        try {
            catalog = (ChapterCatalogBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return catalog;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public long getSampleLength() {
        return sampleLength;
    }

    public void setSampleLength(long sampleLength) {
        this.sampleLength = sampleLength;
    }

    public void setChapterContentType(int chapterContentType) {
        this.chapterContentType = chapterContentType;
    }

    public int getChapterContentType() {
        return chapterContentType;
    }

    public void setShelf(int shelf) {
        this.shelf = shelf;
    }

    public int getShelf() {
        return shelf;
    }

    public void setCheckupParams(String params) {
        this.checkupParams = params;
    }

    public String getCheckupParams() {
        return checkupParams;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    /**
     * Builds a single-line dump for logs that begins with BookCataLogBean{. The fields byteSize,
     * authorWordsUrl, checkupParams, updateType and trialChapter are not included.
     */
    @Override
    public String toString() {
        return "BookCataLogBean{" +
                "chapterId='" + chapterId + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", volumeId='" + volumeId + '\'' +
                ", chapterState=" + chapterState +
                ", downloadState=" + downloadState +
                ", payMode=" + payMode +
                ", chapterPrice='" + chapterPrice + '\'' +
                ", payState=" + payState +
                ", payType=" + payType +
                ", chapterContentUrl='" + chapterContentUrl + '\'' +
                ", chapterSourceUrl='" + chapterSourceUrl + '\'' +
                ", chapterWordCount=" + chapterWordCount +
                ", oId=" + oId +
                ", bookId='" + bookId + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", userId='" + userId + '\'' +
                ", readHeadUrl='" + readHeadUrl + '\'' +
                ", readHeadDownloadState=" + readHeadDownloadState +
                ", volOrder='" + volOrder + '\'' +
                ", picCount='" + picCount + '\'' +
                ", isNew=" + isNew +
                ", upTime='" + upTime + '\'' +
                ", mKey='" + mKey + '\'' +
                ", comicsUrls='" + comicsUrls + '\'' +
                ", picQuality=" + picQuality +
                ", originalPrice=" + originalPrice +
                ", picSize=" + picSize +
                ", sampleLength" +sampleLength +
                ", chapterContentType" + chapterContentType +
                ", shelf" + shelf +
                '}';
    }
}
