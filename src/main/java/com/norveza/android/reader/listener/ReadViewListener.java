/*
 * Declares the callbacks the reader view makes to its host while a book is opened, paged through
 * and loaded, plus the small listener types passed along those calls. The host receives
 * CatalogListener, ChapterProgressListener and DownloadStateListener in onBookOpenRequest and
 * reports catalog, page and download changes back through them. TypedCallback and Notifier carry
 * completion signals back to the reader from the progress, chapter-switch and addCallback calls.
 */
package com.norveza.android.reader.listener;

import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.CatalogBottomBarStatus;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterDownloadInfo;

import java.util.List;

public interface ReadViewListener {
    void onChapterStart(BookInfo2 book);

    /**
     * 翻页时书籍进度回调
     *
     * @param book 书籍信息
     * @param info 书籍进度信息
     * @param notifier 通过这里去完成翻页结束通知
     */
    void onBookProgressChanged(BookInfo2 book, BookProgressData info,
            BookInfo2.ChapterInfo chapterInfo, TypedCallback notifier,
            boolean isNeedRequestErrorInfo);

    /**
     * 章节切换回调
     *
     * @param book 书籍信息
     * @param chapterInfo 已切换的章节信息
     * @param notifier 通过这里去完成章节已加载结束通知
     */
    void onChapterSwitch(BookInfo2 book, BookInfo2.ChapterInfo chapterInfo,
            TypedCallback notifier);

    /**
     * 阅读器打开书籍请求
     *
     * @param book 书籍信息
     */
    void onBookOpenRequest(BookInfo2 book,
            CatalogListener catalogListener,
            ChapterProgressListener chapterListener,
            DownloadStateListener downloadStateListener);


    /**
     * 加载状态变化回调
     *
     * @param book 书籍信息
     * @param status 加载状态变化
     */
    void onLoadingStateChanged(BookInfo2 book, boolean status);

    /**
     * @param book 书籍信息
     * @param items 章节下载信息
     */
    void onPageItemsLoaded(BookInfo2 book, ChapterDownloadInfo[] items);


    /**
     * @param callback 完成通知
     */
    void addCallback(Notifier callback);

    /**
     * @param book 书籍信息
     */
    void onVisibilityChanged(BookInfo2 book, boolean visible);

    void onChapterLoaded(BookInfo2 book);

    /**
     * @param book 书籍信息
     * @return 章节的key
     */
    String getChapterKey(BookInfo2 book);

    /**
     * Both checks take a BookInfo2 despite the parameter name uid, and unlike the callback-based
     * methods above they return their answer directly.
     */
    boolean isPageValid(BookInfo2 uid);

    boolean canTurnPage(BookInfo2 uid);


    public interface Notifier {
        void onFinished();
    }

    /**
     * Bounded to ChapterInfo subtypes, but onBookProgressChanged and onChapterSwitch declare it as
     * a raw type, so implementers receive it without a type argument.
     */
    public interface TypedCallback<T extends BookInfo2.ChapterInfo> {
        void accept(T t);
    }

    public interface CatalogListener {
        void onCatalogListLoaded(List<? extends CatalogInfo> catalogInfos,
                boolean findCurrentChapter);
    }

    public interface ChapterProgressListener {
        void onPageChanged(CatalogBottomBarStatus status);

        /**
         * 章节下载进度
         */
        void onDownloadProgress(String chapterName, long finishedCount, long needCount);
    }

    /**
     * The book and chapter arrive as strings rather than BookInfo2, and state, errorStateCode and
     * errorRate as raw numbers whose meanings the caller defines.
     */
    public interface DownloadStateListener {
        void updateDownState(String book, final String chapter, final int state,
                final String msg, int errorStateCode,
                final float errorRate, final boolean homeHasOtherBook);
    }
}
