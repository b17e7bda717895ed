/*
 * Prefetches and shows recommendations placed inside a chapter's pages. Entries of
 * recommendChapterIds act as page indexes. onPageSwitched and onChapterStart preload the first of
 * them for the next qualifying chapter, and each successful getCachedRecommend preloads the
 * following one, so the data stays one step ahead. Results go into a two-entry LRU cache keyed
 * "chapter_page". A hit is also copied into a one-entry shownCache under the position that asked
 * for it, and reportMiddleShown checks that copy before adding one to the book's daily "middle"
 * count. showRecommend lazily adds a RecommendContainerView to the status item and positions it.
 */
package com.norveza.reader.recommend;

import android.graphics.Rect;
import android.util.LruCache;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.ThreadPools;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.operation.beans.ChapterRecommendInfo;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.recommend.frequency.RecommendShowTimes;
import com.norveza.reader.recommend.view.RecommendContainerView;
import com.norveza.support.global.app.AppConfig;

import java.util.concurrent.ExecutorService;

public class MiddleRecommend extends BaseRecommend {

    private ExecutorService executor = ThreadPools.createExecutor("Reader Middle Recommend Thread");
    //提前一页加载数据
    private final LruCache<String, ChapterRecommendInfo> recommendCache = new LruCache<>(2);
    /**
     * Holds only the most recent hit, so reportMiddleShown succeeds only for the position that
     * last received data.
     */
    private final LruCache<String, ChapterRecommendInfo> shownCache = new LruCache<>(1);
    private RecommendContainerView middleView;

    public MiddleRecommend(NorvezaReaderPresenter readerPresenter) {
        super(readerPresenter);
    }

    @Override
    void preloadRecommend(int chapterIndex, int pageIndex) {
        if (isMiddleRecommendDisabled()) {
            return;
        }

        // Besides the base checks, an empty recommendChapterIds means there are no page slots, so
        // nothing is fetched.
        if (mBookInfo == null || deliveryInfo == null || recommendChapterIds == null ||
                recommendChapterIds.isEmpty() || executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The cache check and put both run on the executor thread, and Android's LruCache
                // synchronizes its own get and put.
                if (recommendCache.get(buildCacheKey(chapterIndex, pageIndex)) != null) {
                    return;
                }
                ChapterRecommendInfo chapterRecommendInfo =
                        ReaderOperationPresenter.INSTANCE.requestReadChapterRecommend(deliveryId, mBookInfo.getBookId(), chapterIndex, pageIndex);

                if (chapterRecommendInfo != null) {
                    chapterRecommendInfo.setCurBid(mBookInfo.getBookId());
                    recommendCache.put(buildCacheKey(chapterIndex, pageIndex), chapterRecommendInfo);
                }
            }
        });
    }

    private String buildCacheKey(int chapterIndex, int pageIndex) {
        return chapterIndex + "_" + pageIndex;
    }

    /**
     * Looks the data up by the target position but records it under the original position, so that
     * reportMiddleShown, called with the original mark, can find it. A hit also preloads the next
     * page slot of the target chapter.
     */
    public ChapterRecommendInfo getCachedRecommend(int originalChapterIndex, int originalPageIndex,
                                                   int targetChapterIndex, int targetPageIndex) {
        ChapterRecommendInfo chapterRecommendInfo = recommendCache.get(buildCacheKey(targetChapterIndex, targetPageIndex));

        if (chapterRecommendInfo != null) {
            shownCache.put(buildShownCacheKey(originalChapterIndex, originalPageIndex), chapterRecommendInfo);
            prefetchNextPage(targetChapterIndex, targetPageIndex);
        }

        return chapterRecommendInfo;
    }

    private String buildShownCacheKey(int chapterIndex, int pageIndex) {
        return chapterIndex + "_" + pageIndex;
    }

    private int findNextMiddleChapter(int currentIndex) {
        if (recommendChapterIds == null || recommendChapterIds.isEmpty()) {
            return -1;
        }

        // indexOf gives -1 for an absent value, which makes nextPos 0, so an unknown page maps to
        // the first slot. For example, with slots "2","5","9", page 5 maps to 9 and page 9 maps to
        // -1.
        int currentPos = recommendChapterIds.indexOf(String.valueOf(currentIndex));
        int nextPos = currentPos + 1;
        if (nextPos < recommendChapterIds.size()) {
            try {
                return Integer.parseInt(recommendChapterIds.get(nextPos));
            } catch (NumberFormatException e) {
                if (AppConfig.DEBUG) e.printStackTrace();
            }
        }

        return -1;
    }

    public void hideMiddleView() {
        if (middleView != null) {
            middleView.setVisible(false);
        }
    }

    public boolean showRecommend(MarkInfo markInfo, StatusItem statusItem,
                                 ChapterRecommendInfo chapterRecommendInfo, Rect rect,
                                 int textMaxHeight, int viewHeight) {
        // Returns false when there is no reader, before any view is created.
        Reader reader = mBaseNorvezaReaderPresenter != null ? mBaseNorvezaReaderPresenter.getReader() : null;
        if (reader == null) {
            return false;
        }

        // The view is added to the first statusItem seen; later calls reuse it and only move and
        // resize it.
        if (middleView == null) {
            middleView = new RecommendContainerView(statusItem.getContext(), mBaseNorvezaReaderPresenter);
            statusItem.addWidget(middleView);
        }
        middleView.setVisible(true);
        middleView.setBounds(rect.left, rect.top, rect.width(), rect.height());
        return middleView.showRecommend(markInfo, chapterRecommendInfo, textMaxHeight, viewHeight);
    }

    private void prefetchChapter(int nextChapterIndex) {
        if (!shouldRecommend(nextChapterIndex)) {
            return;
        }
        // The first page slot serves as pageIndex for the chapter; -1 means there are no slots or
        // the first entry cannot be parsed.
        int firstChapterId = getFirstRecommendChapter();
        if (firstChapterId >= 0) {
            preloadRecommend(nextChapterIndex, firstChapterId);
        }
    }

    private int getFirstRecommendChapter() {
        if (recommendChapterIds == null || recommendChapterIds.isEmpty()) {
            return -1;
        }
        try {
            return Integer.parseInt(recommendChapterIds.get(0));
        } catch (NumberFormatException e) {
            if (AppConfig.DEBUG) e.printStackTrace();
            return -1;
        }
    }

    public void onPageSwitched(MarkInfo markInfo) {
        if (markInfo == null) {
            return;
        }
        // Prefetches for the chapter after the page's chapter, not for the page's own chapter.
        prefetchChapter(markInfo.getChapterIndex() + 1);
    }

    public void onChapterStart(int chapterIndex) {
        prefetchChapter(chapterIndex + 1);
    }


    /**
     * @return 当前书的中段推荐是否已达到每天展示上限
     */
    public boolean isMiddleRecommendDisabled() {
        ReadBookInfo bookInfo = mBaseNorvezaReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return false;
        }
        // 命中"每天展示上限"时停止预加载+展示
        return RecommendShowTimes.isShowLimitReached(bookInfo.getBookId(), "middle", showTimesPerDay);
    }

    /**
     * 中段推荐实际展示时累加『每天展示次数』，用于后续截流判定，只计一次。
     *
     * @param markInfo 当前 mark 位置
     */
    public void reportMiddleShown(MarkInfo markInfo) {
        // Counting needs a composed mark, book info, no earlier count, a visible view and a
        // shownCache entry for this exact position, checked in that order.
        if (!markInfo.isComposed()) {
            return;
        }
        ReadBookInfo bookInfo = mBaseNorvezaReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return;
        }
        if (exposed) {
            return;
        }
        if (middleView == null || !middleView.isVisible()) {
            return;
        }
        // buildCacheKey produces the same format as buildShownCacheKey, so this lookup matches
        // keys written by getCachedRecommend.
        if (shownCache.get(buildCacheKey(markInfo.getChapterIndex(), markInfo.getPageIndex())) == null) {
            return;
        }
        exposed = true;
        RecommendShowTimes.incrementShowTimes(bookInfo.getBookId(), "middle");
    }

    public void prefetchNextPage(int chapterIndex, int pageIndex) {
        // pageIndex is looked up among the page slots. For example, chapter 8 at page 5 with slots
        // 2, 5, 9 preloads chapter 8 at page 9.
        if (shouldRecommend(chapterIndex)) {
            int nextChapterIndex = findNextMiddleChapter(pageIndex);
            if (nextChapterIndex >= 0) {
                preloadRecommend(chapterIndex, nextChapterIndex);
            }
        }
    }

}
