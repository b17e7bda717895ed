package com.norveza.y4;

/**
 * 书籍详情（BookInfoRequest 的解析结果）；付费页用它取书籍简介
 */
public class BookDescInfo {

    private String bookId;
    private String bookName;
    private String imgUrl;
    private String authorId;
    private String authorName;
    private boolean hide;
    private int shelfStatus;
    private boolean coverIsOpen;
    private boolean readIsOpen;
    private String wordCount;
    private int state;
    private int classId;
    private String className;
    private long chapterNum;
    private long lastInsTime;
    private String payMode;
    private String price;
    private boolean isBuy;
    private String firstChapterId;
    private String desc;
    private int disType;
    private boolean isReward;
    private int collectStatus;
    private String authorIcon;
    private boolean isMonthlyBook;
    private String extraDiscount;
    private int userMonthlyType;
    private long serverTime;
    private String topClass;
    private String shareCoverUrl;
    private String formats;
    private long weekClick;
    private String recIntro;
    private String similar;
    private String intro;
    private long superVipEndTime;
    private int isSupportVipCoupon;
    private boolean oriIsReward;
    private String finalPrice;
    private String relationBookId;
    private String relationTopclass;
    private String relationAudiobookId;
    private String miguBookId;
    private boolean hasMiguBook;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAuthorId() {
        return authorId;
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

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setChapterNum(long chapterNum) {
        this.chapterNum = chapterNum;
    }

    public void setLastInsTime(long lastInsTime) {
        this.lastInsTime = lastInsTime;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setIsBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDisType(int disType) {
        this.disType = disType;
    }

    public void setIsReward(boolean isReward) {
        this.isReward = isReward;
    }

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public void setIsMonthlyBook(boolean isMonthlyBook) {
        this.isMonthlyBook = isMonthlyBook;
    }

    public void setExtraDiscount(String extraDiscount) {
        this.extraDiscount = extraDiscount;
    }

    public void setUserMonthlyType(int userMonthlyType) {
        this.userMonthlyType = userMonthlyType;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public void setShareCoverUrl(String shareCoverUrl) {
        this.shareCoverUrl = shareCoverUrl;
    }

    public void setFormats(String formats) {
        this.formats = formats;
    }

    public void setWeekClick(long weekClick) {
        this.weekClick = weekClick;
    }

    public void setRecIntro(String recIntro) {
        this.recIntro = recIntro;
    }

    public void setSimilar(String similar) {
        this.similar = similar;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setSuperVipEndTime(long superVipEndTime) {
        this.superVipEndTime = superVipEndTime;
    }

    public void setIsSupportVipCoupon(int isSupportVipCoupon) {
        this.isSupportVipCoupon = isSupportVipCoupon;
    }

    public void setOriIsReward(boolean oriIsReward) {
        this.oriIsReward = oriIsReward;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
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

    public void setMiguBookId(String miguBookId) {
        this.miguBookId = miguBookId;
    }

    public void setHasMiguBook(boolean hasMiguBook) {
        this.hasMiguBook = hasMiguBook;
    }

    public String getDesc() {
        return desc;
    }
}
