/*
 * Contract between the reader and its book data source, covering chapter requests and pending
 * state, mark and page handling, and lifecycle events. BaseBookDataModel supplies most of it but
 * leaves onPageRequest, isLastChapter, isChapterPaid and isChapterFree to subclasses.
 */
package com.norveza.android.reader.book;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.android.reader.ChapterLoadListener;
import com.norveza.android.reader.ReaderListener;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.content.PendingDownloadState;
import com.norveza.android.reader.listener.ReadViewListener;

public interface BookDataModel {

    void clearPendingRequests();

    boolean isUnassignedChapter(MarkInfo mark);

    /**
     * The int is a chapter index; BaseBookDataModel resolves it through the book's chapter lookup.
     */
    void requestChapterData(int requestId, ChapterLoadListener callback);

    void onMarkChapter(MarkInfo mark, ChapterInfo chapter);

    void onPageRequest(MarkInfo mark, ReaderCallback callback);

    void bindReaderListener(ReaderListener callback);

    /**
     * Must run before chapter requests and listener binding.
     */
    void init(ReadBookInfo info, BookInfo2 dataSource);

    void setDownloadState(PendingDownloadState pendingDownloadState);

    void setReadViewListener(ReadViewListener listener);

    boolean acceptElement(ChapterInfo chapterInfo);

    boolean isEnabled();

    boolean isReady();

    boolean isVipBook();

    void onReaderReset();

    int getChapterPageCount(ChapterInfo chapter);

    void preloadChapter(int chapterIndex, ChapterLoadListener callback);

    BookProgressData adjustProgress(BookProgressData bookProgressData);

    boolean isChapterLoaded(ChapterInfo chapter);

    boolean isChapterPending(int chapterIndex);

    void onChapterSelected(ChapterInfo chapter);

    /**
     * Returns a cid when one can be resolved, otherwise a chapter index as text.
     */
    String getChapterCidOrIndex(int chapterIndex);

    boolean isLastChapter(MarkInfo mark);

    boolean isChapterPaid(int chapterIndex);

    boolean isChapterFree(int chapterIndex);

    void onDestroy();

    void onOrientationChanged();
}
