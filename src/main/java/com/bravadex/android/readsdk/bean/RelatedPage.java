/*
 * Pairs a page index with a y offset; the index can be read back, while the offset can only be
 * set.
 */
package com.bravadex.android.readsdk.bean;

public class RelatedPage {

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    private int pageIndex;
    private int yOffset;
}
