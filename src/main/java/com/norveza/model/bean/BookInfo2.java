/*
 * Holds one book's metadata and exposes it only through getters. The class has no constructor or
 * setters, so every value is placed by code outside these methods. An unfilled field reads as
 * Java's default: null, 0 or false. Prices are kept as strings and times as longs, and open or
 * hidden states are booleans here, whereas CatalogData stores the same ideas as ints or "Y"/"N"
 * strings.
 */
package com.norveza.model.bean;

/**
 * 书籍信息
 */
public class BookInfo2 {

    /**
     * 推广连接
     */
    private String shareUrl;
    // 标签
    private String tags;
    /**
     * 连载状态
     */
    private String bookStatus;
    /**
     * 书籍ID
     */
    private String bookId;
    /**
     * 书名
     */
    private String bookName;
    /**
     * 作者
     */
    private String author;
    /**
     * 封面图片地址
     */
    private String imageUrl;
    /**
     * 书籍更新时间
     */
    private long updateTime;
    /**
     * 价格
     */
    private String price;
    /**
     * 简介
     */
    private String description;

    /**
     * 书籍外部id
     */
    private String externalId;

    /**
     * 书籍类型
     */
    private int bookType;

    /**
     * 评论数量
     */
    private int commentCount;

    /**
     * 订阅方式
     */
    private int payMode;

    // 批量购买价格
    private String batchBuy;

    // 批量购买打折价格
    private String batchDiscount;

    /**
     * 是否隐藏
     */
    private boolean hide;

    /**
     * Kept as a raw string; nothing in this class interprets or checks its value.
     */
    private String monthlyFlag;

    private String format;
    /**
     * 阅读页面是否开启
     */
    private boolean readIsOpen;

    /**
     * 封面页面是否开启
     */
    private boolean coverIsOpen;

    /**
     * Plain int with no range check, so 0 means either no chapters or a value that was never
     * filled.
     */
    private int chapterNum;

    private String subtitle;

    private String bookClass;

    private String tryBagUrl;

    /**
     * These three states are plain ints. The shown parser fills CatalogData's ticket states with 1
     * or 0, but nothing here limits the values.
     */
    private int rewardState;

    private int recommendTicketState;

    private int monthTicketState;

    /**
     * Stored as a long like updateTime; this class does no unit conversion.
     */
    private long createTime;

    private long publishTime;

    /**
     * The class declares no setters. These four package-private fields can be assigned directly by
     * code in com.norveza.model.bean.
     */
    String relationBookId;

    String cpIntro;

    String cpName;

    String authorId;

    public int getChapterNum() {
        return chapterNum;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBookClass() {
        return bookClass;
    }

    public String getTryBagUrl() {
        return tryBagUrl;
    }

    public String getTags() {
        return tags;
    }

    public int getRewardState() {
        return rewardState;
    }

    public int getRecommendTicketState() {
        return recommendTicketState;
    }

    public int getMonthTicketState() {
        return monthTicketState;
    }

    public String getBatchDiscount() {
        return batchDiscount;
    }

    public String getBatchBuy() {
        return batchBuy;
    }

    public int getPayMode() {
        return payMode;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getExternalId() {
        return externalId;
    }

    public int getBookType() {
        return bookType;
    }

    public String getMonthlyFlag() {
        return monthlyFlag;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Returns the boolean as stored. CatalogData keeps the same idea as an int, where 1 means
     * open, 2 means closed and -1 means unset.
     */
    public boolean isReadIsOpen() {
        return readIsOpen;
    }

    public boolean isCoverIsOpen() {
        return coverIsOpen;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    /**
     * The package-private fields behind this getter and the next three can also be read directly
     * within the package, bypassing these methods.
     */
    public String getRelationBookId() {
        return relationBookId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getCpIntro() {
        return cpIntro;
    }

    public String getCpName() {
        return cpName;
    }

    /**
     * A boolean here, while CatalogData carries its hide flag as the string "Y" or "N".
     */
    public boolean isHide() {
        return hide;
    }
}
