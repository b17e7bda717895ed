/*
 * Holds the reader page's margins, paddings and appended book info in fields that are set one by
 * one. Only the left and right paddings can be read back here.
 */
package com.norveza.android.reader.layout;

import com.norveza.android.reader.bean.BookAppendExtInfo;

/**
 * 阅读器界面外观参数
 */
public class ReaderLayoutParams {

    /**
     * Kept apart from paddingTop; each has its own setter.
     */
    private int topMargin;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    private int marginLeft;
    private int marginRight;

    /**
     * Stored by setBookAppendExtInfo; this class offers no getter for it.
     */
    private BookAppendExtInfo bookAppendExtInfo;


    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }


    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    /**
     * Returns the last value set, or 0 before any call to setPaddingLeft.
     */
    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setBookAppendExtInfo(BookAppendExtInfo bookAppendExtInfo) {
        this.bookAppendExtInfo = bookAppendExtInfo;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }
}
