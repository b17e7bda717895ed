/*
 * Adapts a bean chapter plus an explicit index to BookInfo2.ChapterInfo. The index is stored
 * separately, so it stays valid even when the wrapped bean is null. With a null bean, text getters
 * return null, getChapterType returns "", numeric getters return 0, and getShelf returns 1. Fields
 * present only on online chapters are read through an instanceof check, which is also false for
 * null. The fully qualified bean type avoids a clash with this class's own name.
 */
package com.norveza.android.reader.book;

import com.norveza.android.reader.bean.OnlineChapterInfo;

public class ChapterInfo implements BookInfo2.ChapterInfo{

    private final com.norveza.android.reader.bean.ChapterInfo chapterRef;
    private final int index;

    public ChapterInfo(int index, com.norveza.android.reader.bean.ChapterInfo chapterInfo){
        this.index = index;
        this.chapterRef = chapterInfo;
    }

    @Override
    public String getCid() {
        return chapterRef != null ? chapterRef.getCid() : null;
    }

    @Override
    public int getChapterIndex() {
        return index;
    }

    @Override
    public String getName() {
        return chapterRef != null ? chapterRef.getName() : null;
    }

    @Override
    public String getDiscountPrice() {
        return chapterRef != null ? chapterRef.getDiscountPrice() : null;
    }

    @Override
    public String getOriginalPrice() {
        return chapterRef != null ? chapterRef.getPrice() : null;
    }

    @Override
    public String getChaptercontent() {
        // Chapter text exists only for online chapters; others return null.
        return (chapterRef instanceof OnlineChapterInfo) ? ((OnlineChapterInfo) chapterRef).getChapterContent() : null;
    }

    @Override
    public String getPayMode() {
        // Turns the numeric pay mode into its decimal text, e.g. 2 becomes "2".
        return chapterRef != null ? String.valueOf(chapterRef.getPayMode()) : null;
    }

    @Override
    public String getAuthorWords() {
        return  (chapterRef instanceof OnlineChapterInfo) ? ((OnlineChapterInfo) chapterRef).getAuthorWords() : null;
    }

    @Override
    public String getContentKey() {
        // Always null for every chapter.
        return null;
    }

    @Override
    public int getTrialChapter() {
        return chapterRef != null ? chapterRef.getTrialChapter() : 0;
    }

    @Override
    public String getChapterType() {
        return chapterRef != null ? String.valueOf(chapterRef.getChapterType()) : "";
    }

    @Override
    public int getCatalogPayState() {
        return (chapterRef instanceof OnlineChapterInfo) ? ((OnlineChapterInfo) chapterRef).getCatalogPayState() : 0;
    }

    @Override
    public int getPayType() {
        return (chapterRef instanceof OnlineChapterInfo) ? ((OnlineChapterInfo) chapterRef).getCatalogType() : 0;
    }

    @Override
    public String getChapterUrl() {
        return  (chapterRef instanceof OnlineChapterInfo) ?
                ((OnlineChapterInfo) chapterRef).getChapterUrl() : null;
    }

    @Override
    public int getShelf() {
        // Non-online chapters, or a null bean, report 1; online chapters report their own shelf
        // value.
        return  (chapterRef instanceof OnlineChapterInfo) ?
                chapterRef.getShelf() : 1;
    }

}
