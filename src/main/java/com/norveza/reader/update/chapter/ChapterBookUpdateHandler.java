/*
 * Extends the base update check with chapter handling. When the hide setting flips, or the current
 * chapter's index no longer matches its id, it may reset the chapter type and asks for the current
 * page to be refreshed. After all syncing it also asks for a catalog reload when the stored book
 * record's updateCatalog is 2.
 */
package com.norveza.reader.update.chapter;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.reader.update.BookUpdateHandler;
import com.norveza.reader.update.BookUpdateResult;
import com.norveza.y4.common.file.ReaderUtils;

/**
 * 有关章节信息更新的操作
 */
public class ChapterBookUpdateHandler extends BookUpdateHandler {

    public ChapterBookUpdateHandler(Context context, ReadBookInfo readBookInfo) {
        super(context, readBookInfo);
    }

    @Override
    protected void onHideChanged(BookUpdateResult bookUpdateResult) {
        super.onHideChanged(bookUpdateResult);
        // With no current chapter, a hide change adds no flag here.
        ChapterInfo chapterInfo = mReadBookInfo.getCurrentChapterInfo();
        if (chapterInfo != null) {
            chapterInfo.setChapterType(String.valueOf(1));
            bookUpdateResult.setNeedRefreshCurrentPage(true);
        }
    }

    @Override
    protected void onUpdateFinished(BookUpdateResult bookUpdateResult) {
        super.onUpdateFinished(bookUpdateResult);
        // 章节序号与章节 id 不一致时刷新当前页
        ChapterInfo chapterInfo = mReadBookInfo.getCurrentChapterInfo();
        if (chapterInfo != null) {
            // The index is turned into a string before comparing, e.g. index 5 with cid "5"
            // matches, while index 5 with cid "c5" does not and triggers a refresh.
            boolean isSameChapter = TextUtils.equals(String.valueOf(chapterInfo.getChapterIndex()), chapterInfo.getCid());
            if (!isSameChapter) {
                if (shouldResetChapterType(mReadBookInfo)) {
                    chapterInfo.setChapterType(String.valueOf(1));
                }
                bookUpdateResult.setNeedRefreshCurrentPage(true);
            }
        }
        // Looks up the stored record by source, book and user id; a missing record leaves the
        // catalog flag unset.
        BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo(mReadBookInfo.getSourceId(), mReadBookInfo.getBookId(), mReadBookInfo.getUserId());
        if (bookInfo != null && bookInfo.getUpdateCatalog() == 2) {
            // 需要重新请求目录
            bookUpdateResult.setNeedRequestCatalogList(true);
        }
    }

    /**
     * Worked cases: online gives false; offline with a free book or index above 1 gives the
     * current hide value; offline, not free, at index 0 or 1 gives true; null input gives false.
     */
    private boolean shouldResetChapterType(ReadBookInfo readBookInfo) {
        if (readBookInfo != null) {
            if (ReaderUtils.isNetworkConnected(mContext)) {
                return false;
            }
            // 免费书或非前两章时，仅在隐藏状态下重置
            if (readBookInfo.isFree() || readBookInfo.getCurrentChapterIndex() > 1) {
                if (readBookInfo.getFeatureInfo().isHide()) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

}
