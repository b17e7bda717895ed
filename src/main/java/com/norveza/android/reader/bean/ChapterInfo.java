/*
 * Holds one chapter's identity, name, index, payment mode and state, prices as strings, type and
 * shelf flag, and answers whether the chapter is payable or readable as a trial. isTrialChapter
 * combines the explicit trial flag with the parsed prices through hasPrice, and setName cleans the
 * name through DisplayUtils.replaceBlank before storing it. OnlineChapterInfo and
 * ReaderChapterInfo extend it; ReaderChapterInfo overrides setChapterIndex and isPayable.
 */
package com.norveza.android.reader.bean;

import android.text.TextUtils;

import com.norveza.android.reader.display.DisplayUtils;

/**
 * 章节数据
 */
public class ChapterInfo {

    /** 书籍在书架状态 0: 未在书架 1：在书架 默认在书架 **/
    private int shelf = 1;

    /**
     * 是否是试读章节，0 未设置；1 可试读；-1 不可试读。
     */
    private int trialChapter;

    /**
     * 章节ID
     */
    private String cid;

    /**
     * 章节序号
     */
    private int oid;

    /**
     * 章节名
     */
    private String name;

    /**
     * 章节索引
     */
    private int chapterIndex;

    /**
     * 章节付费类型
     */
    private int payMode;

    /**
     * 付费状态
     */
    private int payState;

    private String price;
    
    private String discountPrice;

    private String chapterType;

    public void setTrialChapter(int trialChapter) {
        this.trialChapter = trialChapter;
    }

    public int getTrialChapter() {
        return trialChapter;
    }

    /**
     * The explicit flag wins: 1 gives true and -1 gives false. Any other value, including the
     * default 0, falls back to prices, so a chapter with price "0" and no discount price is a
     * trial chapter, while price "1.5" makes it not one.
     */
    public boolean isTrialChapter() {
        if (trialChapter == 1) {
            return true;
        } else if (trialChapter == -1) {
            return false;
        } else {
            return !hasPrice();
        }
    }

    /**
     * 折扣价或价格大于0时视为收费章节
     */
    private boolean hasPrice() {
        // Discount price is tried first and settles the answer when positive. A value that fails
        // to parse is logged and counts as no price, so discountPrice "abc" with price "2" still
        // gives true through the second check, and null or empty in both gives false.
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(discountPrice) && Float.parseFloat(discountPrice) > 0) {
                result = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (result) {
            return true;
        }
        try {
            if (!TextUtils.isEmpty(this.price) && Float.parseFloat(this.price) > 0) {
                result = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterType() {
        return chapterType;
    }

    public void setChapterType(String chapterType) {
        this.chapterType = chapterType;
    }

    public String getName() {
        return name;
    }

    /**
     * getName returns the text after replaceBlank, not the raw argument.
     */
    public void setName(String name) {
        this.name = DisplayUtils.replaceBlank(name);
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getDiscountPrice() {
        return this.discountPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public boolean isPayable() {
        return (isBuyMode() || isSubscribeMode()) && payState == 0;
    }

    public boolean isBuyMode() {
        return payMode == 1;
    }

    public boolean isSubscribeMode() {
        return payMode == 2;
    }

    public int getShelf() {
        return shelf;
    }

    public boolean isOnShelf() {
        return shelf == 1;
    }

    public void setShelf(int shelf) {
        this.shelf = shelf;
    }

}
