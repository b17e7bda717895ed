/*
 * Holds the per-book discount and privilege response, with one field mapped through Gson's
 * SerializedName. createBookInfoFromDiscountAndPrivilegeInfo merges the response into a BookInfo.
 * It reuses the caller's cached BookInfo for this bookId when one is present; otherwise
 * getBookInfo builds a new one. It then copies the discount, monthly, visibility, ticket, relation
 * and reading flags onto that BookInfo and works out the batch-buy state from disType. The
 * BookInfo is changed in place, so a cached instance passed in through sideBooks is updated as
 * well.
 */
package com.norveza.model.bean.gson;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norveza.database.model.BookInfo;
import com.norveza.support.global.AppLog;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 获取书籍折扣及优惠直付信息请求返回结果实体类
 * </p>
 *
 */
public class BookDiscountAndPrivilegeData implements Serializable {

    private static final String TAG = "BookDiscountAndPrivilegeData";

    private static final long serialVersionUID = -8981348756478665351L;

    private String bookId;

    private String bookName;

    /**
     * 书籍支持的格式
     */
    private String formats;

    /**
     * 折扣类型
     */
    private String disType;

    /**
     * 折扣信息
     */
    private PrivilegeInfo disInfo;

    /**
     * 是否包月书籍
     */
    private boolean isMonthlyBook;

    /**
     * 打赏状态
     */
    private int rewardState;

    /**
     * 评论数量
     */
    private int commentCount;

    /**
     * Being transient, this is skipped by Java serialization and by Gson, so only
     * setFreeReadActBook ever sets it.
     */
    private transient boolean isFreeReadActBook;

    private FreeReadAct freeRead;

    /**
     * 作者 id
     */
    private String authorId;

    /**
     * Stays 0 unless the response or setReadType supplies a value.
     */
    private int readType = 0;


    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    /**
     * 是否是免费读活动书籍
     */
    public void setFreeReadActBook(boolean freeReadActBook) {
        isFreeReadActBook = freeReadActBook;
    }

    public boolean isFreeReadActBook() {
        return isFreeReadActBook;
    }

    /**
     * 设置书籍免费读指引信息
     */
    public void setFreeRead(FreeReadAct freeRead) {
        this.freeRead = freeRead;
    }

    /**
     * 获取书籍免费读指引信息
     */
    public FreeReadAct getFreeRead() {
        return freeRead;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getRewardState() {
        return rewardState;
    }

    public String getDisType() {
        return disType;
    }

    public String getBookId() {
        return bookId;
    }

    public String bookName() {
        return bookName;
    }

    public PrivilegeInfo getDisInfo() {
        return disInfo;
    }

    public boolean isMonthlyBook() {
        return isMonthlyBook;
    }

    public long getMonthlyEnd() {
        return monthlyEnd;
    }

    /**
     * 包月截止时间
     */
    private long monthlyEnd;

    public String getFormat() {
        return formats;
    }

    public EpubPrice getPrice() {
        return price;
    }

    public void setPrice(EpubPrice price) {
        this.price = price;
    }

    private EpubPrice price;

    // 书籍的最近一次订阅时间
    private String lastBuyTime;

    // 订阅章节
    private List<String> buyDiffCids;

    // 是否隐藏
    private boolean hide;

    // 阅读是否开放
    private boolean readIsOpen = true;

    private int isSupportVipCoupon;

    private BookDiscountUserWalletInfo userWalletInfo;

    private String relationAudiobookId;

    @SerializedName("coverIsOpen")
    private boolean coverIsOpen = true;

    private String relationBookId;
    private String relationTopclass;
    private String readFeatureOpt;

    private boolean isSupportRecommendTicket;// 是否支持推荐票
    private boolean isSupportMonthTicket; //是否支持月票

    private boolean isFullBuy;

    private AccountMonthlyInfo userMonthlyInfo;

    private AudioBookInfo audiobookInfo;

    public String getlastBuyTime() {
        return lastBuyTime;
    }

    public void setlastBuyTime(String lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public List<String> getBuyDiffCids() {
        return buyDiffCids;
    }

    public void setBuyDiffCids(List<String> buyDiffCids) {
        this.buyDiffCids = buyDiffCids;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isReadIsOpen() {
        return readIsOpen;
    }

    public int getIsSupportVipCoupon() {
        return isSupportVipCoupon;
    }

    public void setIsSupportVipCoupon(int isSupportVipCoupon) {
        this.isSupportVipCoupon = isSupportVipCoupon;
    }

    public boolean isCoverIsOpen() {
        return coverIsOpen;
    }

    public BookDiscountUserWalletInfo getUserWalletInfo() {
        return userWalletInfo;
    }

    public void setUserWalletInfo(BookDiscountUserWalletInfo userWalletInfo) {
        this.userWalletInfo = userWalletInfo;
    }

    public String getRelationAudiobookId() {
        return relationAudiobookId;
    }

    public void setRelationAudiobookId(String relationAudiobookId) {
        this.relationAudiobookId = relationAudiobookId;
    }

    public boolean isSupportRecommendTicket() {
        return isSupportRecommendTicket;
    }

    public void setSupportRecommendTicket(boolean supportRecommendTicket) {
        isSupportRecommendTicket = supportRecommendTicket;
    }

    public boolean isSupportMonthTicket() {
        return isSupportMonthTicket;
    }

    public void setSupportMonthTicket(boolean isSupportMonthTicket) {
        this.isSupportMonthTicket = isSupportMonthTicket;
    }

    public String getReadFeatureOpt() {
        return readFeatureOpt;
    }

    public void setReadFeatureOpt(String readFeatureOpt) {
        this.readFeatureOpt = readFeatureOpt;
    }

    public String getRelationBookId() {
        return relationBookId;
    }

    public void setRelationBookId(String relationBookId) {
        this.relationBookId = relationBookId;
    }

    public String getRelationTopclass() {
        return relationTopclass;
    }

    public void setRelationTopclass(String relationTopclass) {
        this.relationTopclass = relationTopclass;
    }

    public void setUserMonthlyInfo(AccountMonthlyInfo userMonthlyInfo) {
        this.userMonthlyInfo = userMonthlyInfo;
    }

    public AccountMonthlyInfo getUserMonthlyInfo() {
        return userMonthlyInfo;
    }

    public AudioBookInfo getAudiobookInfo() {
        return audiobookInfo;
    }

    public void setAudiobookInfo(AudioBookInfo audiobookInfo) {
        this.audiobookInfo = audiobookInfo;
    }

    public LinkedHashMap<String, String> getTtsSpeaker() {
        return ttsSpeaker;
    }

    public boolean isFullBuy() {
        return isFullBuy;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * A LinkedHashMap keeps its entries in insertion order, so the speakers come back in the order
     * they were added.
     */
    private LinkedHashMap<String,String> ttsSpeaker;

    @Override
    public String toString() {
        // Leaves out monthlyEnd, price, ttsSpeaker, the ticket and full-buy flags, readFeatureOpt
        // and the free-read fields.
        return "BookDiscountAndPrivilegeData{" +
                "bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", disType='" + disType + '\'' +
                ", disInfo=" + disInfo +
                ", isMonthlyBook=" + isMonthlyBook +
                ", rewardState=" + rewardState +
                ", commentCount=" + commentCount +
                ", formats=" + formats +
                ", lastBuyTime=" + lastBuyTime +
                ", buyDiffCids=" + buyDiffCids +
                ", hide=" + hide +
                ", readIsOpen=" + readIsOpen +
                ", isSupportVipCoupon=" + isSupportVipCoupon +
                ", userWalletInfo=" + userWalletInfo +
                ", relationAudiobookId=" + relationAudiobookId +
                ", relationBookId=" + relationBookId +
                ", relationTopclass=" + relationTopclass +
                ", audiobookInfo=" + audiobookInfo +
                ", authorId=" + authorId +
                '}';
    }

    /**
     * create bookInfo
     */
    public BookInfo createBookInfoFromDiscountAndPrivilegeInfo(String userId,Map<String, BookInfo> sideBooks) {

        AppLog.i(TAG, "联网请求书籍折扣及优惠直付信息Data=" + this);

        BookInfo bookInfo = null;
        // A null or empty map, or a missing key, leaves bookInfo null, so getBookInfo builds a
        // fresh one.
        if (sideBooks != null && !sideBooks.isEmpty()) {
            bookInfo = sideBooks.get(bookId);
        }

        bookInfo = getBookInfo(bookInfo, userId, this);

        bookInfo.setRequestBookState("1");

        bookInfo.setCommentCount(getCommentCount());

        // Normalises a null stored discount to "" before it is compared with the response's
        // discount.
        if(TextUtils.isEmpty(bookInfo.getDiscount())){
            bookInfo.setDiscount("");
        }

        String dbDiscount = bookInfo.getDiscount();

        if (getDisInfo() != null) {
            // Writes the discount and marks the catalog for update only when the value changed.
            // For example, stored "" and received "8" updates both, while stored "8" and received
            // "8" changes nothing.
            if (!TextUtils.equals(dbDiscount, getDisInfo().getDisCount())) {
                bookInfo.setDiscount(getDisInfo().getDisCount());
                bookInfo.setUpdateCatalog(2);// 折扣变化时目录也一并更新
            }
        }

        // The monthly flag is stored as "1" or "0", and the end time is copied even when it is 0.
        bookInfo.setMonthlyPaymentFlag(isMonthlyBook() ? "1" : "0");
        bookInfo.setMonthlyEndTime(monthlyEnd);

        bookInfo.setRequestBookState("1");

        // Only a non-empty disType overwrites the stored one; an empty disType keeps the old
        // value.
        if (!TextUtils.isEmpty(getDisType())) {
            bookInfo.setDisType(getDisType());
        }

        // 是否支持vip券
        bookInfo.setIsSupportVipCoupon(getIsSupportVipCoupon());

        bookInfo.setRelateBid(getRelationBookId());
        bookInfo.setRelateTopClass(getRelationTopclass());

        bookInfo.setRelateAudioBid(getRelationAudiobookId());

        // The flags use different encodings. Hide is stored as "Y" or "N"; readIsOpen and
        // coverIsOpen are stored as 1 when true and 0 when false.
        bookInfo.setBookHideState(isHide() ? "Y" : "N");

        bookInfo.setReadHideState(isReadIsOpen() ? 1 : 0);

        bookInfo.setCoverHideState(isCoverIsOpen() ? 1 : 0);

        // An empty authorId keeps the author already on the BookInfo.
        if (!TextUtils.isEmpty(getAuthorId())) {
            bookInfo.setAuthorId(getAuthorId());
        }

        AudioBookInfo audioBookInfo = getAudiobookInfo();
        // Without audiobook info, the intro and read count on the BookInfo stay as they were.
        if (audioBookInfo != null) {
            bookInfo.setCpIntro(audioBookInfo.getCpIntro());
            bookInfo.setReadCount(audioBookInfo.getPlayCount());
        }

        // 更新打赏状态
        bookInfo.setRewardState(getRewardState());

        bookInfo.setRecommendTicketState(isSupportRecommendTicket() ? 1 : 0);
        bookInfo.setMonthTicketState(isSupportMonthTicket() ? 1 : 0);
        bookInfo.setBookPayState(isFullBuy() ? 1 : 0);
        String readFeature = getReadFeatureOpt();
        int readFeatureInt = 0;
        // A numeric string is stored as a number, so "3" stores 3. An empty string stores 0, and a
        // non-numeric one such as "abc" stores 0 after its stack trace is printed.
        if (!TextUtils.isEmpty(readFeature)) {
            try {
                readFeatureInt = Integer.valueOf(readFeature);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        bookInfo.setReadFeatureOpt(readFeatureInt);

        bookInfo.setFreeReadAct(isFreeReadActBook() ? 1 : 0);

        // disType "3" turns batch buy on and stores disInfo's minimum discount. "2" leaves the
        // batch state alone. Otherwise a book already marked "1" is switched off only when disType
        // is "1000" or "1", so any other code also leaves it unchanged.
        if ("3".equals(getDisType())) {// 批量折扣
            bookInfo.setBatchBuy("1");
            bookInfo.setBatchDiscount(getDisInfo().getMinDiscount());
        } else if ("2".equals(getDisType())) {
            // disType 为 2 时不修改批量订阅状态
        } else if ("1".equals(bookInfo.getBatchBuy())) {
            if ("1000".equals(getDisType()) || "1".equals(getDisType())) {
                bookInfo.setBatchBuy("0");
            }
        }
        return bookInfo;
    }


    /**
     * Returns the cached instance untouched when one is given. Otherwise it creates a BookInfo
     * with the id, name and format from the response, the given user id and source type 1. In the
     * shown call the third argument is this object.
     */
    private BookInfo getBookInfo(BookInfo db_book, String userId, BookDiscountAndPrivilegeData getDataListInfo) {
        BookInfo bookInfo = db_book;
        if (bookInfo == null) {
            bookInfo = new BookInfo();
            bookInfo.setBookId(getDataListInfo.getBookId());
            bookInfo.setBookName(getDataListInfo.bookName());
            bookInfo.setFormat(getDataListInfo.getFormat());
            bookInfo.setUserId(userId);
            bookInfo.setSourceType(1);
        }
        return bookInfo;
    }
}
