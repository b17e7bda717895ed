/*
 * Extends the chapter record with what an online fetch supplies: URL, catalog type and purchase
 * state, the best discount, page count, the chapter text and the author's note. Besides accessors
 * it tells whether the catalog entry is bought and whether text is present, and wraps the author's
 * note in a small HTML page for display.
 */
package com.norveza.android.reader.bean;

import android.text.TextUtils;

/**
 * 在线章节数据
 */
public class OnlineChapterInfo extends ChapterInfo {

    /**
     * 章节URL
     */
    private String chapterUrl;

    /**
     * 章节类型
     */
    private int catalogType;

    /**
     * 购买状态，1：已购买
     */
    private int catalogPayState;

    /**
     * 章节可享受到的折扣
     */
    private int minDiscount;

    /**
     * 页数
     */
    private int pageCount;

    /**
     * 章节内容
     */
    private String chapterContent;

    /**
     * 作者的话
     */
    private String authorWords;

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setCatalogType(int catalogType) {
        this.catalogType = catalogType;
    }

    public int getCatalogType() {
        return catalogType;
    }

    public void setCatalogPayState(int catalogPayState) {
        this.catalogPayState = catalogPayState;
    }

    public int getCatalogPayState() {
        return catalogPayState;
    }
    /**
     * Only 1 counts as bought; 0 or any other value gives false. This is separate from the
     * inherited payState that isPayable reads.
     */
    public boolean isCatalogPaid() {
        return catalogPayState == 1;
    }

    public void setMinDiscount(int minDiscount) {
        this.minDiscount = minDiscount;
    }

    public int getMinDiscount() {
        return minDiscount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public void setAuthorWords(String authorWords) {
        this.authorWords = authorWords;
    }

    public String getAuthorWords() {
        return authorWords;
    }

    /**
     * Null and the empty string both count as no content.
     */
    public boolean hasChapterContent() {
        return !TextUtils.isEmpty(chapterContent);
    }

    public String getAuthorWordsHtml() {
        // A null or empty note yields an empty string rather than an empty page.
        if (TextUtils.isEmpty(authorWords)) {
            return "";
        }
        // The note goes into the paragraph unchanged, so any markup it contains becomes part of
        // the page; the page declares UTF-8 and adds a dashed rule and a centred heading.
        return "<html><head><title>作者的话</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head>"
                + "<body><hr style=\"height:1px;border:none;border-top:1px dashed;\"/><h3 align=\"center\">作者有话说</h3>"
                + "<p>" + authorWords + "</p></body></html>";
    }

}
