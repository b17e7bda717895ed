/*
 * Layout description of a page: line and paragraph counts, a list of page offsets, column count,
 * page type, uri and offset. Only lineCount, columnCount, pageType, uri and offset have setters;
 * paragraphCount and pageOffsets can only be read here.
 */
package com.bravadex.android.readsdk.bean;

import java.util.List;

public class PageData {
    private int lineCount;
    private int paragraphCount;
    /**
     * The getter returns this list itself rather than a copy, so a caller's edits change this
     * object.
     */
    private List<Integer> pageOffsets;
    private int columnCount;
    private int pageType;
    private String uri;
    private int offset;

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getParagraphCount() {
        return paragraphCount;
    }

    public List<Integer> getPageOffsets() {
        return pageOffsets;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
