/*
 * Holds one book's descriptive, pricing, status and statistics data in plain mutable fields that
 * are filled in through setters. Nothing here validates, converts or links the values. Each setter
 * simply overwrites its field, so calling it twice keeps the last value. Fields that are never set
 * keep the Java defaults: null for strings, false for booleans and 0 for numbers. Of all the
 * fields, only desc can be read back through a method declared in this class.
 */
package com.norveza.y4;

/**
 * There is only the implicit no-argument constructor, so a new instance starts with every field at
 * its default and is filled in one field at a time.
 */
public class BookInfo2 {
    ///图书ID
    private String bookId;
    ///图书名称
    private String bookName;
    // 作者ID
    private String authorId;
    // 作者姓名
    private String authorName;
    private String imgUrl;
    /**
     * An int code accepted as given. This class defines no allowed values and does no range check,
     * and the same holds for shelfStatus and state below.
     */
    private int bookType;
    //图书是否隐藏
    private boolean hide;
    private int shelfStatus;

    //是否打开 开启封面
    private boolean coverIsOpen;
    // 是否开启阅读页面
    private boolean readIsOpen;

    // 书籍字数
    private String wordCount;
    private int state;

    ///类别
    private String className;

    // 创建日期
    private long createTime;
    // 修改时间
    private long updateTime;
    /**
     * Mode, price and word count are kept as text. Nothing here parses them, so an empty or
     * malformed value is stored unchanged and any parsing falls to the code that reads it.
     */
    private String payMode;

    ///////价格信息
    private String price;

    private String firstChapterId;

    // 书籍是否完结
    private boolean finished;
    private String desc;
    // 图书章节数量
    private int chapterCount;

    private boolean free;

    private int collectCount;
    private String lastChapterName;
    private boolean isMonthlyBook;
    private String extraDiscount;
    private int recommendCount;

    //这个是 图书大小
    private long bookSize;

    private String topClass;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setShelfStatus(int shelfStatus) {
        this.shelfStatus = shelfStatus;
    }

    public void setCoverIsOpen(boolean coverIsOpen) {
        this.coverIsOpen = coverIsOpen;
    }

    public void setReadIsOpen(boolean readIsOpen) {
        this.readIsOpen = readIsOpen;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Timestamps are plain longs with no unit enforced here. createTime, updateTime and
     * lastUpdateTime are set independently, and no ordering between them is kept.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * finished and isEnd are separate fields, although both describe completion. Setting one
     * leaves the other unchanged, so the two can disagree unless both are set.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    /**
     * Returns null until setDesc has been called.
     */
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    /**
     * The setter name keeps the is prefix, so java.beans introspection sees a property named
     * isMonthlyBook rather than monthlyBook.
     */
    public void setIsMonthlyBook(boolean isMonthlyBook) {
        this.isMonthlyBook = isMonthlyBook;
    }

    public void setExtraDiscount(String extraDiscount) {
        this.extraDiscount = extraDiscount;
    }

    public void setRecommendCount(int recommendCount) {
        this.recommendCount = recommendCount;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    /**
     * This setter and the ones after it write fields that are declared further down. Java resolves
     * a field anywhere in the class body, so moving those declarations does not affect these
     * setters.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public void setFormats(String formats) {
        this.formats = formats;
    }

    public void setTotalClicks(long totalClicks) {
        this.totalClicks = totalClicks;
    }

    public void setTagNames(String tagNames) {
        this.tagNames = tagNames;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Takes an int rather than a boolean. Any value is stored, and this class gives no meaning to
     * particular numbers.
     */
    public void setIsSupportVipCoupon(int isSupportVipCoupon) {
        this.isSupportVipCoupon = isSupportVipCoupon;
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setRelationBookId(String relationBookId) {
        this.relationBookId = relationBookId;
    }

    public void setRelationTopclass(String relationTopclass) {
        this.relationTopclass = relationTopclass;
    }

    public void setRelationAudiobookId(String relationAudiobookId) {
        this.relationAudiobookId = relationAudiobookId;
    }

    private String category;
    private String formats;

    // 总热度
    private long totalClicks;

    private String tagNames;
    private String subTitle;

    private String intro;

    // 最后一次更新时间
    private long lastUpdateTime;

    private int isSupportVipCoupon;

    //是否完结
    private boolean isEnd;
    //出版社
    private String publisher;
    private boolean canPreview;
    public void setCanPreview(boolean canPreview) { this.canPreview = canPreview;}
    private String relationBookId;
    private String relationTopclass;
    private String relationAudiobookId;
    public void setCopyright(String copyright) { this.copyright = copyright;}
    private String copyright;
}
