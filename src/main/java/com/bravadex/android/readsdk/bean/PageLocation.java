/*
 * Holds a page index, page type and uri; all three have setters, but only the index can be read
 * back through this class.
 */
package com.bravadex.android.readsdk.bean;

public class PageLocation {
    private int pageIndex;
    private int pageType;
    private String uri;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
