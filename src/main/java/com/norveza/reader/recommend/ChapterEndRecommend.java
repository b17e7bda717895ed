/*
 * Prefetches and displays the end-of-chapter recommendation for a book. When the reader moves to a
 * chapter, onChapterChanged prefetches data for the next chapter and for the nearest qualifying
 * chapters after and before it. Each request runs on a background executor and stores its result
 * in a map keyed by chapter index. The attached ChapterRecommendView reads that map through
 * getChapterRecommendInfo, and onViewShown adds one to the book's daily "end" display count, which
 * the prefetch, show and disable checks compare with showTimesPerDay.
 */
package com.norveza.reader.recommend;

import android.app.Activity;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.util.ThreadPools;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.operation.beans.ChapterRecommendInfo;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.recommend.frequency.RecommendShowTimes;
import com.norveza.reader.recommend.view.ChapterRecommendView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class ChapterEndRecommend extends BaseRecommend implements ChapterRecommendView.ChapterInfoProvider {

    private ExecutorService executor = ThreadPools.createExecutor("Reader ChapterEnd Recommend Thread");
    /**
     * Written by executor tasks and read by the view, hence a concurrent map; nothing in this
     * class removes entries.
     */
    private final Map<Integer, ChapterRecommendInfo> recommendCache = new ConcurrentHashMap<>();
    private ChapterRecommendView endView = null;

    public ChapterEndRecommend(NorvezaReaderPresenter readerPresenter) {
        super(readerPresenter);
    }

    @Override
    void preloadRecommend(int chapterIndex, int pageIndex) {
        if (isEndRecommendDisabled()) {
            return;
        }

        if (mBookInfo == null || deliveryInfo == null || executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the request when this chapter is already cached; a null response caches
                // nothing, so a later call tries again.
                if (recommendCache.get(chapterIndex) != null) {
                    return;
                }
                ChapterRecommendInfo chapterRecommendInfo =
                        ReaderOperationPresenter.INSTANCE.requestReadChapterRecommend(deliveryId, mBookInfo.getBookId(), chapterIndex);

                if (chapterRecommendInfo != null) {
                    chapterRecommendInfo.setCurBid(mBookInfo.getBookId());
                    recommendCache.put(chapterIndex, chapterRecommendInfo);
                }
            }
        });
    }

    /**
     * 书已打开时预加载相邻章节推荐
     */
    public void onChapterChanged(String bookId, int chapterIndex) {
        Reader reader = mBaseNorvezaReaderPresenter.getReader();
        if (reader == null || !reader.isBookOpen()) {
            return;
        }
        prefetchAround(bookId, chapterIndex);
    }

    /**
     * 预加载下一章以及其后、其前最近的推荐章节。
     * 命中"每天展示上限"时直接 return，不发预加载请求。
     */
    private void prefetchAround(String bookId, int chapterIndex) {
        // A non-positive daily limit turns chapter-end prefetching off here, whereas showEndView
        // treats such a limit as no limit at all.
        if (showTimesPerDay <= 0) {
            return;
        }
        // 达到 showTimesPerDay 上限后，跳过当次预加载请求
        if (RecommendShowTimes.isShowLimitReached(bookId, "end", showTimesPerDay)) {
            return;
        }
        // Targets are counted from the chapter after the current one. With current 4 and range
        // 3..20 step 5, chapter 5 fails shouldRecommend, so chapters 8 and 3 are prefetched.
        int nextChapter = chapterIndex + 1;

        if (shouldRecommend(nextChapter)) {
            preloadRecommend(nextChapter, -1);
        }

        int nextIdx = findNextIndex(nextChapter);
        if (nextIdx >= 0) {
            preloadRecommend(nextIdx, -1);
        }

        int prevIdx = findPreviousIndex(nextChapter);
        if (prevIdx >= 0) {
            preloadRecommend(prevIdx, -1);
        }
    }

    @Override
    public ChapterRecommendInfo getChapterRecommendInfo(int index) {
        return recommendCache.get(index);
    }

    public void showEndView(Activity activity, BookAppendExtInfo appendInfo) {
        ReadBookInfo bookInfo = mBaseNorvezaReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return;
        }

        // Same limit check as isEndRecommendDisabled, but only applied when a positive limit is
        // configured.
        if (showTimesPerDay > 0
                && RecommendShowTimes.isShowLimitReached(bookInfo.getBookId(), "end", showTimesPerDay)) {
            return;
        }

        // The view is built and handed to appendInfo only the first time; later calls neither
        // rebuild it nor attach it to a new appendInfo.
        if (endView == null) {
            endView = new ChapterRecommendView(activity, mBaseNorvezaReaderPresenter);
            endView.setChapterInfoProvider(this);
            appendInfo.setAppendView(endView);
        }
    }

    /**
     * 判断指定章节是否有可用的章尾推荐数据
     */
    public boolean hasRecommend(int chapterIndex) {
        return getChapterRecommendInfo(chapterIndex) != null;
    }

    /**
     * 判断下一章是否无需章尾推荐（命中展示上限、不在推荐范围或无推荐数据时返回 true）。
     */
    public boolean shouldSkipPrefetch(int chapterIndex) {
        int nextChapterIndex = chapterIndex + 1;
        // True when the daily limit is hit, when the next chapter falls outside the placement
        // rules, or when its data is not cached yet.
        return isEndRecommendDisabled()
                || !shouldRecommend(nextChapterIndex)
                || !hasRecommend(nextChapterIndex);
    }

    /**
     * @return 当前书的章尾推荐是否已达到每天展示上限
     */
    public boolean isEndRecommendDisabled() {
        ReadBookInfo bookInfo = mBaseNorvezaReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            // Without book info the recommendation counts as enabled.
            return false;
        }
        // 命中"每天展示上限"时停止预加载+展示
        return RecommendShowTimes.isShowLimitReached(bookInfo.getBookId(), "end", showTimesPerDay);
    }

    /**
     * 章尾推荐 view 实际展示时回调：累加『每天展示次数』，用于后续截流判定。
     * 只计一次。
     */
    public void onViewShown() {
        // Counts once per instance, and the book id comes from mBookInfo here, not from the
        // presenter used by the limit checks.
        if (exposed) {
            return;
        }
        exposed = true;
        if (mBookInfo != null) {
            RecommendShowTimes.incrementShowTimes(mBookInfo.getBookId(), "end");
        }
    }

}
