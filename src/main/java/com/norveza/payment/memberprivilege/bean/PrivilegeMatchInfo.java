/*
 * Holds the inputs of one privilege match as plain mutable fields: ids, batch type in two forms,
 * chapter counts, a custom-VIP flag and a bean id string. Every setter stores its argument
 * unchanged and every getter returns it, with no checks, so unset strings stay null and unset ints
 * stay 0.
 */
package com.norveza.payment.memberprivilege.bean;

public class PrivilegeMatchInfo {
    /**
     * 章节批量类型
     */
    private String mBatchType;
    /**
     * Kept separate from the string batch type, and neither setter touches the other, so a caller
     * that reads both must set both.
     */
    private int mChapterBatchType;
    /**
     * 用户id
     */
    private String mUid;
    /**
     * 图书id
     */
    private String mBid;
    /**
     * 章节id
     */
    private String mCid;
    /**
     * 批量购买章节数
     */
    private int mChapterCount;
    /**
     * Stored as an int, not a boolean; this class gives no meaning to any value and returns
     * exactly what the caller set.
     */
    private int isCustomVipChapter;
    /**
     * 特权vip章数
     */
    private int vipChapterCount;

    /**
     * A single string, not a list; PrivilegeView builds such a value by joining bean ids with
     * underscores, but this class does not check the format.
     */
    private String beanIds;

    public PrivilegeMatchInfo() {
    }

    public void setBatchType(String batchType) {
        mBatchType = batchType;
    }

    public String getBatchType() {
        return mBatchType;
    }

    public void setChapterBatchType(int chapterBatchType) {
        mChapterBatchType = chapterBatchType;
    }

    public int getChapterBatchType() {
        return mChapterBatchType;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    public void setBid(String bid) {
        mBid = bid;
    }

    public String getBid() {
        return mBid;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public String getCid() {
        return mCid;
    }

    public void setChapterCount(int chapterCount) {
        mChapterCount = chapterCount;
    }

    public int getChapterCount() {
        return mChapterCount;
    }

    public void setIsCustomVipChapter(int isCustomVipChapter) {
        this.isCustomVipChapter = isCustomVipChapter;
    }

    public int getIsCustomVipChapter() {
        return isCustomVipChapter;
    }

    public void setVipChapterCount(int vipChapterCount) {
        this.vipChapterCount = vipChapterCount;
    }

    public int getVipChapterCount() {
        return vipChapterCount;
    }

    public String getBeanIds() {
        return beanIds;
    }

    public void setBeanIds(String beanIds) {
        this.beanIds = beanIds;
    }
}
