/*
 * Per-page record that goes into and out of the engine through the facade's setPageInfos,
 * setPageInfo and getPageInfoList. It holds text and word count, gap, index, bounds, height,
 * offset, visibility and drawn flags, a Mark extension and an engine content decorator. Every
 * field is a plain get/set pair with no validation.
 */
package com.bravadex.android.readsdk.bean;

import android.graphics.Rect;

import com.bravadex.android.readsdk.extension.mark.Mark;
import com.bravadex.athena.DataObject;

public class PageInfo {
    private String text;
    private int wordCount;
    private int gap;
    private int pageIndex;
    private Rect bounds;

    private int height;
    /**
     * Starts at -1 rather than 0, so a fresh instance can be told apart from one whose offset was
     * set to 0.
     */
    private int offset = -1;
    /**
     * visible and drawn are independent; setting one never changes the other.
     */
    private boolean visible;
    private boolean drawn;

    /**
     * Mark and the DataObject decorator below are only held here, never inspected.
     */
    private Mark extension;
    private DataObject.AthObjContentDecorater contentDecorator;

    public void setContentDecorator(DataObject.AthObjContentDecorater contentDecorator) {
        this.contentDecorator = contentDecorator;
    }

    public DataObject.AthObjContentDecorater getContentDecorator() {
        return contentDecorator;
    }

    public void setExtension(Mark extension) {
        this.extension = extension;
    }

    public Mark getExtension() {
        return extension;
    }

    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
