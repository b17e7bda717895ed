/*
 * A plain holder for a page's type, extra value, chapter index and page index. A type above zero
 * counts as set, and the two indices have setters only.
 */
package com.bravadex.android.readsdk.page;

public class PageState {
    public int type = 0;
    private int extra;

    private int chapterIndex;
    private int pageIndex;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public boolean hasType() {
        return type > 0;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
