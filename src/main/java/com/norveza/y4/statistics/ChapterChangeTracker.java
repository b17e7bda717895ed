/*
 * Suppresses duplicate reports. notifyChapterChanged forwards a report only when the chapter id
 * differs from the last one recorded, and changeState returns true only when the state actually
 * changes. Each check keeps its last value in a field.
 */
package com.norveza.y4.statistics;

import android.text.TextUtils;

import com.norveza.android.reader.book.BookInfo2;
import com.norveza.y4.listener.ReaderPageListener;

/**
 * 埋点上报标识类，防止重复上报
 */
public class ChapterChangeTracker {

    private String mChapterId;
    private int mState;
    private ReaderPageListener listener;

    public ChapterChangeTracker() {
        // The sentinel -10000 makes the first changeState call with any other value return true.
        mState = -10000;
    }

    public void setListener(ReaderPageListener listener) {
        this.listener = listener;
    }

    /**
     * 章节切换时通知
     *
     * @param chapterId
     */
    public void notifyChapterChanged(BookInfo2 book, String chapterId) {
        if (book == null) {
            return;
        }
        // A null book returns before this check, so mChapterId is not updated in that case.
        if (TextUtils.equals(mChapterId, chapterId)) {
            return;
        }
        // bookId comes from getBookCover, or from getCurrency when that is empty; getUserID is
        // passed as the URL argument.
        String bookId = book.getBookCover();
        if (TextUtils.isEmpty(bookId)) {
            bookId = book.getCurrency();
        }
        String bookURL = book.getUserID();
        // The id is recorded even when no listener is set, so a later listener is not told about
        // this chapter.
        mChapterId = chapterId;
        if (listener != null) {
            listener.reportEvent(bookURL, bookId, chapterId);
        }
    }

    /**
     * 切换状态时通知
     *
     * @param newState
     * @return 如果状态切换成功，表示是真正的状态切换
     */
    public boolean changeState(int newState) {
        if (mState == newState) {
            return false;
        }
        mState = newState;
        return true;
    }
}
