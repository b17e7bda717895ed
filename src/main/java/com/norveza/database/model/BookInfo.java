package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * 书籍信息（book_info 表），列名与 BookInfoDao 的语句和 onUpgrade 一致
 */
@DatabaseTable(tableName = "book_info")
public class BookInfo implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "book_id")
    private String bookId;

    @DatabaseField(columnName = "source_id")
    private String sourceId;

    @DatabaseField(columnName = "source_type")
    private int sourceType;

    @DatabaseField(columnName = "book_name")
    private String bookName;

    @DatabaseField(columnName = "book_author_name")
    private String bookAuthorName;

    @DatabaseField(columnName = "author_id")
    private String authorId;

    @DatabaseField(columnName = "book_type")
    private String bookType;

    @DatabaseField(columnName = "book_class")
    private String bookClass;

    @DatabaseField(columnName = "bookcover_img_url")
    private String bookCoverImgUrl;

    @DatabaseField(columnName = "book_intro")
    private String bookIntro;

    @DatabaseField(columnName = "book_status")
    private String bookStatus;

    @DatabaseField(columnName = "book_word_count")
    private String bookWordCount;

    @DatabaseField(columnName = "book_price")
    private float bookPrice;

    @DatabaseField(columnName = "org_price")
    private String orgPrice;

    @DatabaseField(columnName = "discount")
    private String discount;

    @DatabaseField(columnName = "dis_type")
    private String disType;

    @DatabaseField(columnName = "batch_buy")
    private String batchBuy;

    @DatabaseField(columnName = "batch_discount")
    private String batchDiscount;

    @DatabaseField(columnName = "book_pay_mode")
    private int bookPayMode;

    @DatabaseField(columnName = "book_pay_state")
    private int bookPayState;

    @DatabaseField(columnName = "book_auto_buy_state")
    private int bookAutoBuyState;

    @DatabaseField(columnName = "buy_ui_state")
    private int buyCheckboxSelectState;

    @DatabaseField(columnName = "book_update_time")
    private long bookUpdateTime;

    @DatabaseField(columnName = "catalog_update_time")
    private String catalogUpdateTime;

    @DatabaseField(columnName = "update_catalog")
    private int updateCatalog;

    @DatabaseField(columnName = "book_max_oid")
    private int bookMaxOid;

    @DatabaseField(columnName = "book_history_state")
    private int bookHistoryState;

    @DatabaseField(columnName = "book_down_count")
    private int bookDownCount;

    @DatabaseField(columnName = "delete_flag")
    private int deleteFlag;

    @DatabaseField(columnName = "book_hide_state")
    private String bookHideState;

    @DatabaseField(columnName = "cover_hide_state")
    private int coverHideState;

    @DatabaseField(columnName = "read_hide_state")
    private int readHideState;

    @DatabaseField(columnName = "monthly_payment_flag")
    private String monthlyPaymentFlag;

    @DatabaseField(columnName = "monthly_end_time")
    private long monthlyEndTime;

    @DatabaseField(columnName = "N_HAS_READ_IN_MONTHLY")
    private int readInMonthly;

    @DatabaseField(columnName = "N_FREE_READ_ACT")
    private int freeReadAct;

    @DatabaseField(columnName = "C_REQUEST_BOOK_IMG_KEY")
    private String bagSecritKey;

    @DatabaseField(columnName = "C_BOOK_LAST_BUY_TIME")
    private long lastBuyTime;

    @DatabaseField(columnName = "try_bag_url")
    private String tryBagUrl;

    @DatabaseField(columnName = "try_bag_sha1")
    private String tryBugSha1;

    @DatabaseField(columnName = "furl")
    private String furl;

    @DatabaseField(columnName = "fsize")
    private long fsize;

    @DatabaseField(columnName = "tsize")
    private long tsize;

    @DatabaseField(columnName = "format")
    private String format;

    @DatabaseField(columnName = "host")
    private String host;

    @DatabaseField(columnName = "external_id")
    private String externalId;

    @DatabaseField(columnName = "cp_intro")
    private String cpIntro;

    @DatabaseField(columnName = "title_page_intro")
    private String titlePageIntro;

    @DatabaseField(columnName = "share_url")
    private String shareUrl;

    @DatabaseField(columnName = "read_count")
    private long readCount;

    @DatabaseField(columnName = "comment_count")
    private long commentCount;

    @DatabaseField(columnName = "chapter_num")
    private int chapterNum;

    @DatabaseField(columnName = "is_support_vip_coupon")
    private int isSupportVipCoupon;

    @DatabaseField(columnName = "month_ticket_state")
    private int monthTicketState;

    @DatabaseField(columnName = "recommend_ticket_state")
    private int recommendTicketState;

    @DatabaseField(columnName = "reward_state")
    private int rewardState;

    @DatabaseField(columnName = "read_feature_opt")
    private int readFeatureOpt;

    @DatabaseField(columnName = "relate_bid")
    private String relateBid;

    @DatabaseField(columnName = "relate_audio_bid")
    private String relateAudioBid;

    @DatabaseField(columnName = "relate_top_class")
    private String relateTopClass;

    @DatabaseField(columnName = "request_book_state")
    private String requestBookState;

    @DatabaseField(columnName = "READ_TYPE")
    private int readType;

    @DatabaseField(columnName = "CHECKUP_PARAM")
    private String checkupParam;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAuthorName() {
        return bookAuthorName;
    }

    public void setBookAuthorName(String bookAuthorName) {
        this.bookAuthorName = bookAuthorName;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getBookClass() {
        return bookClass;
    }

    public void setBookClass(String bookClass) {
        this.bookClass = bookClass;
    }

    public String getBookCoverImgUrl() {
        return bookCoverImgUrl;
    }

    public void setBookCoverImgUrl(String bookCoverImgUrl) {
        this.bookCoverImgUrl = bookCoverImgUrl;
    }

    public String getBookIntro() {
        return bookIntro;
    }

    public void setBookIntro(String bookIntro) {
        this.bookIntro = bookIntro;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }

    public String getBookWordCount() {
        return bookWordCount;
    }

    public void setBookWordCount(String bookWordCount) {
        this.bookWordCount = bookWordCount;
    }

    public float getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(float bookPrice) {
        this.bookPrice = bookPrice;
    }

    public String getOrgPrice() {
        return orgPrice;
    }

    public void setOrgPrice(String orgPrice) {
        this.orgPrice = orgPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDisType() {
        return disType;
    }

    public void setDisType(String disType) {
        this.disType = disType;
    }

    public String getBatchBuy() {
        return batchBuy;
    }

    public void setBatchBuy(String batchBuy) {
        this.batchBuy = batchBuy;
    }

    public String getBatchDiscount() {
        return batchDiscount;
    }

    public void setBatchDiscount(String batchDiscount) {
        this.batchDiscount = batchDiscount;
    }

    public int getBookPayMode() {
        return bookPayMode;
    }

    public void setBookPayMode(int bookPayMode) {
        this.bookPayMode = bookPayMode;
    }

    public int getBookPayState() {
        return bookPayState;
    }

    public void setBookPayState(int bookPayState) {
        this.bookPayState = bookPayState;
    }

    public int getBookAutoBuyState() {
        return bookAutoBuyState;
    }

    public void setBookAutoBuyState(int bookAutoBuyState) {
        this.bookAutoBuyState = bookAutoBuyState;
    }

    public int getBuyCheckboxSelectState() {
        return buyCheckboxSelectState;
    }

    public void setBuyCheckboxSelectState(int buyCheckboxSelectState) {
        this.buyCheckboxSelectState = buyCheckboxSelectState;
    }

    public long getBookUpdateTime() {
        return bookUpdateTime;
    }

    public void setBookUpdateTime(long bookUpdateTime) {
        this.bookUpdateTime = bookUpdateTime;
    }

    public String getCatalogUpdateTime() {
        return catalogUpdateTime;
    }

    public void setCatalogUpdateTime(String catalogUpdateTime) {
        this.catalogUpdateTime = catalogUpdateTime;
    }

    public int getUpdateCatalog() {
        return updateCatalog;
    }

    public void setUpdateCatalog(int updateCatalog) {
        this.updateCatalog = updateCatalog;
    }

    public int getBookMaxOid() {
        return bookMaxOid;
    }

    public void setBookMaxOid(int bookMaxOid) {
        this.bookMaxOid = bookMaxOid;
    }

    public int getBookHistoryState() {
        return bookHistoryState;
    }

    public void setBookHistoryState(int bookHistoryState) {
        this.bookHistoryState = bookHistoryState;
    }

    public int getBookDownCount() {
        return bookDownCount;
    }

    public void setBookDownCount(int bookDownCount) {
        this.bookDownCount = bookDownCount;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getBookHideState() {
        return bookHideState;
    }

    public void setBookHideState(String bookHideState) {
        this.bookHideState = bookHideState;
    }

    public int getCoverHideState() {
        return coverHideState;
    }

    public void setCoverHideState(int coverHideState) {
        this.coverHideState = coverHideState;
    }

    public int getReadHideState() {
        return readHideState;
    }

    public void setReadHideState(int readHideState) {
        this.readHideState = readHideState;
    }

    public String getMonthlyPaymentFlag() {
        return monthlyPaymentFlag;
    }

    public void setMonthlyPaymentFlag(String monthlyPaymentFlag) {
        this.monthlyPaymentFlag = monthlyPaymentFlag;
    }

    public long getMonthlyEndTime() {
        return monthlyEndTime;
    }

    public void setMonthlyEndTime(long monthlyEndTime) {
        this.monthlyEndTime = monthlyEndTime;
    }

    public int getReadInMonthly() {
        return readInMonthly;
    }

    public void setReadInMonthly(int readInMonthly) {
        this.readInMonthly = readInMonthly;
    }

    public int getFreeReadAct() {
        return freeReadAct;
    }

    public void setFreeReadAct(int freeReadAct) {
        this.freeReadAct = freeReadAct;
    }

    public String getBagSecritKey() {
        return bagSecritKey;
    }

    public void setBagSecritKey(String bagSecritKey) {
        this.bagSecritKey = bagSecritKey;
    }

    public long getLastBuyTime() {
        return lastBuyTime;
    }

    public void setLastBuyTime(long lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public String getTryBagUrl() {
        return tryBagUrl;
    }

    public void setTryBagUrl(String tryBagUrl) {
        this.tryBagUrl = tryBagUrl;
    }

    public String getTryBugSha1() {
        return tryBugSha1;
    }

    public void setTryBugSha1(String tryBugSha1) {
        this.tryBugSha1 = tryBugSha1;
    }

    public String getFurl() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    public long getFsize() {
        return fsize;
    }

    public void setFsize(long fsize) {
        this.fsize = fsize;
    }

    public long getTsize() {
        return tsize;
    }

    public void setTsize(long tsize) {
        this.tsize = tsize;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getCpIntro() {
        return cpIntro;
    }

    public void setCpIntro(String cpIntro) {
        this.cpIntro = cpIntro;
    }

    public String getTitlePageIntro() {
        return titlePageIntro;
    }

    public void setTitlePageIntro(String titlePageIntro) {
        this.titlePageIntro = titlePageIntro;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public long getReadCount() {
        return readCount;
    }

    public void setReadCount(long readCount) {
        this.readCount = readCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public int getIsSupportVipCoupon() {
        return isSupportVipCoupon;
    }

    public void setIsSupportVipCoupon(int isSupportVipCoupon) {
        this.isSupportVipCoupon = isSupportVipCoupon;
    }

    public int getMonthTicketState() {
        return monthTicketState;
    }

    public void setMonthTicketState(int monthTicketState) {
        this.monthTicketState = monthTicketState;
    }

    public int getRecommendTicketState() {
        return recommendTicketState;
    }

    public void setRecommendTicketState(int recommendTicketState) {
        this.recommendTicketState = recommendTicketState;
    }

    public int getRewardState() {
        return rewardState;
    }

    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }

    public int getReadFeatureOpt() {
        return readFeatureOpt;
    }

    public void setReadFeatureOpt(int readFeatureOpt) {
        this.readFeatureOpt = readFeatureOpt;
    }

    public String getRelateBid() {
        return relateBid;
    }

    public void setRelateBid(String relateBid) {
        this.relateBid = relateBid;
    }

    public String getRelateAudioBid() {
        return relateAudioBid;
    }

    public void setRelateAudioBid(String relateAudioBid) {
        this.relateAudioBid = relateAudioBid;
    }

    public String getRelateTopClass() {
        return relateTopClass;
    }

    public void setRelateTopClass(String relateTopClass) {
        this.relateTopClass = relateTopClass;
    }

    public String getRequestBookState() {
        return requestBookState;
    }

    public void setRequestBookState(String requestBookState) {
        this.requestBookState = requestBookState;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public String getCheckupParam() {
        return checkupParam;
    }

    public void setCheckupParam(String checkupParam) {
        this.checkupParam = checkupParam;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
