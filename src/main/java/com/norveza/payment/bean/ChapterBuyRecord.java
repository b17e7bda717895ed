/*
 * Mutable record of one chapter purchase choice: the book id and name, the chapter buy info, a
 * message, a monthly flag, a type code, a chapter index and a buy checkbox state. It only stores
 * values and does not check or link the fields.
 */
package com.norveza.payment.bean;

import com.norveza.android.bean.buy.BuyChapterInfo;

public class ChapterBuyRecord {
    private String mBookId;
    private String mBookName;
    /**
     * Starts at 1, so a new record reports checkbox state 1 until setBuyCheckboxSelectState stores
     * another int.
     */
    private int buyCheckboxSelectState = 1;
    private BuyChapterInfo chapterBuyInfo;
    private String message;
    private boolean monthly;
    /**
     * Type code starts at 0, and setType accepts any int.
     */
    private int mType = 0;
    /**
     * Starts at -1 until setChapterIndex stores a value, and the setter does no range check.
     */
    private int chapterIndex = -1;

    public int getBuyCheckboxSelectState() {
        return buyCheckboxSelectState;
    }

    public void setBuyCheckboxSelectState(int buyCheckboxSelectState) {
        this.buyCheckboxSelectState = buyCheckboxSelectState;
    }

    public BuyChapterInfo getBuyChapterInfo() {
        return chapterBuyInfo;
    }

    public void setBuyChapterInfo(BuyChapterInfo chapterBuyInfo) {
        this.chapterBuyInfo = chapterBuyInfo;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isMonthly() {
        return monthly;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBookId() {
        return mBookId;
    }

    public String getBookName() {
        return mBookName;
    }
}
