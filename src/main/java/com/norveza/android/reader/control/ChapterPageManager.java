/*
 * Extends the SDK chapter manager to fit paid and off-shelf chapters into paging. When chapter
 * info is stored, a paid chapter that has content is cut to one page, and the page count is copied
 * to the presenter's chapter record. Each cached chapter gets a draw type from the presenter's
 * availability and payment checks, before a mark page is prepared and after one is drawn.
 * setReaderCallback must be called before any mark page is prepared or drawn, because that step
 * uses the presenter directly. Reading positions fall back on an optional end chapter index, and a
 * saved progress percent overrides the computed progress.
 */
package com.norveza.android.reader.control;

import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.chapter.ChapterManager;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.bean.OnlineChapterInfo;
import com.norveza.android.reader.page.PageDrawHandler;
import com.norveza.android.reader.page.PageDrawTypeEnum;

public class ChapterPageManager extends ChapterManager {

    private Integer endChapterIndex;

    private ReaderPresenter readerCallback;

    public void setEndChapterIndex(Integer endChapterIndex) {
        this.endChapterIndex = endChapterIndex;
    }


    public void setReaderCallback(ReaderPresenter readerCallback) {
        this.readerCallback = readerCallback;
    }

    @Override
    public void putChapterInfo(int chapterIndex, ChapterInfo chapterInfo) {
        super.putChapterInfo(chapterIndex, chapterInfo);
        if (readerCallback != null) {
            // The presenter's record for the same chapter index; its page count is synced below,
            // so it reflects any trimming.
            OnlineChapterInfo onlineChapterInfo = (OnlineChapterInfo) readerCallback.getBookInfo().findChapterInfoByIndex(chapterIndex);
            if (readerCallback.needsPayment(onlineChapterInfo)) {
                if (onlineChapterInfo.hasChapterContent()) {
                    // 需付费章节只保留一页
                    if (chapterInfo.getPageCount() > 1) {
                        chapterInfo.setPageCount(1);
                    }
                }
            }
            if (onlineChapterInfo != null) {
                onlineChapterInfo.setPageCount(chapterInfo.getPageCount());
            }

        }
    }

    @Override
    public void drawMarkPage(MarkInfo markInfo, PageViewHolder pageViewHolder) {
        super.drawMarkPage(markInfo, pageViewHolder);
        // The draw type is set only after the base draw has run for this mark.
        applyPageDrawType(markInfo);
    }

    /**
     * Only chapters already in the chapter cache get a type. Availability is checked first, so an
     * available chapter gets the off-shelf content type even if it also needs payment. Otherwise a
     * paid chapter gets the pay page and any other chapter gets the normal content page.
     */
    private void applyPageDrawType(MarkInfo markInfo) {
        int chapterIndex = markInfo.getChapterIndex();
        boolean contains = getChapterCache().hasChapterInfo(chapterIndex);
        if (contains) {
            com.norveza.android.reader.bean.ChapterInfo chapterInfo = readerCallback.getBookInfo().findChapterInfoByIndex(chapterIndex);
            PageDrawHandler pageManager = readerCallback.getPageManager();
            boolean isChapterAvailable = readerCallback.isChapterAvailable(chapterInfo);
            if (isChapterAvailable) {
                pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_CONTENT_OFF_SHELF_PAGE_TYPE);
            } else {
                boolean needsPayment = readerCallback.needsPayment(chapterInfo);
                if (needsPayment) {
                    //当前章节需要购买
                    pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_PAY_PAGE_TYPE);
                } else {
                    pageManager.setPageDrawType(chapterIndex, PageDrawTypeEnum.DRAW_CONTENT_PAGE_TYPE);
                }
            }
        }
    }

    @Override
    public void prepareMarkPage(MarkInfo markInfo, PageViewHolder pageViewHolder) {
        // Runs before the base preparation, so the page draw handler already holds this chapter's
        // type when the page is prepared.
        applyPageDrawType(markInfo);
        super.prepareMarkPage(markInfo, pageViewHolder);
    }

    @Override
    public int getReadingChapterIndex() {
        // With no end index set, the reading chapter is 0, while getReadingPageIndex falls back to
        // the last chapter index: 12 chapters give 11.
        return endChapterIndex != null ? endChapterIndex : 0;
    }

    @Override
    public int getReadingPageIndex() {
        return endChapterIndex != null ? endChapterIndex : (getChapterCount() - 1);
    }


    @Override
    public boolean hasPrevChapter() {
        // True only when the cached current chapter index is 1 or more.
        return getChapterCache().getChapterIndex() - 1 >= 0;
    }

    @Override
    public int jumpPreChapter() {
        if (hasPrevChapter()) {
            return super.jumpPreChapter();
        }
        // At the first chapter it notifies the callback manager and returns the fixed value 8
        // instead of moving.
        callbackManager.notifyNoPrevChapter();
        return 8;
    }

    @Override
    public float getProgressAt(int chapterIndex, int pageIndex) {
        // Any value of 0 or more replaces the computed progress for every chapter and page; a
        // negative value lets the base calculation run.
        float savedProgressPercent = readerCallback.getSavedProgressPercent();
        if (savedProgressPercent >= 0f) {
            return savedProgressPercent;
        }
        return super.getProgressAt(chapterIndex, pageIndex);
    }
}
