package com.bravadex.android.readsdk.view.gl;

import com.bravadex.android.readsdk.page.PageViewHolder;

/**
 * 上一页、当前页、下一页三个页面
 */
public class PageTriple {
    public final PageViewHolder prevPage;
    public final PageViewHolder currentPage;
    public final PageViewHolder nextPage;

    public PageTriple(PageViewHolder prevPage, PageViewHolder currentPage, PageViewHolder nextPage) {
        this.prevPage = prevPage;
        this.currentPage = currentPage;
        this.nextPage = nextPage;
    }

    /**
     * 有当前页时可用
     */
    public boolean isEnable() {
        return currentPage != null;
    }
}
