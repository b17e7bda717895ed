/*
 * Decides whether the middle-of-chapter recommendation shows on the current page and forwards the
 * work to a MiddleRecommend host. The page's index is looked up in the chapter's char position
 * list from the reader engine. A match asks the host for a cached recommendation keyed by the next
 * chapter and the next list slot: a cached one is shown, and a missing one is prefetched. Whenever
 * nothing ends up shown, the host hides its middle view. The check is skipped entirely while the
 * host reports the feature as disabled.
 */
package com.norveza.reader.extensions.recommend;

import android.graphics.Rect;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.TextInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.norveza.operation.beans.ChapterRecommendInfo;
import com.norveza.reader.recommend.MiddleRecommend;

import java.util.List;

/**
 * 章节中间推荐的展示判定。
 */
public class ChapterRecommendTrigger {

    private final Reader mReader;
    private final MiddleRecommend mRecommendHost;

    public ChapterRecommendTrigger(Reader reader, MiddleRecommend recommendHost) {
        mReader = reader;
        mRecommendHost = recommendHost;
    }

    /**
     * 尝试在当前页上展示章节中间推荐。
     *
     * @return true 表示已展示推荐
     */
    public boolean tryShowRecommend(MarkInfo markInfo, String currentChapterName, StatusItem statusItem, Rect firstDrawRect) {
        // When disabled it returns early and leaves the middle view as it is, without hiding it.
        if (mRecommendHost.isMiddleRecommendDisabled()) {
            return false;
        }
        int chapterIndex = markInfo.getChapterIndex();
        int currentPageInChapter = markInfo.getPageIndex();
        int middlePageIndex = findPageInChapter(currentChapterName, chapterIndex, currentPageInChapter);
        if (middlePageIndex >= 0) {
            // e.g. chapter 5, page 3 and positions [0, 3, 7] give slot 1, so the lookup uses
            // chapter 6 and page 2.
            int recommendChapterIndex = chapterIndex + 1;
            int nextPageIndex = middlePageIndex + 1;
            ChapterRecommendInfo chapterRecommendInfo = mRecommendHost.getCachedRecommend(
                    chapterIndex, currentPageInChapter, recommendChapterIndex, nextPageIndex
            );
            if (chapterRecommendInfo != null) {
                if (mRecommendHost.showRecommend(
                        markInfo, statusItem, chapterRecommendInfo, firstDrawRect, recommendChapterIndex, nextPageIndex
                )) {
                    return true;
                }
            } else {
                // Nothing is cached yet, so a fetch is started and a later page can show the
                // result.
                mRecommendHost.prefetchNextPage(recommendChapterIndex, nextPageIndex);
            }
        }
        // Reached when the page is not in the list, when nothing is cached, or when the host
        // refused to show.
        mRecommendHost.hideMiddleView();
        return false;
    }

    /**
     * 通知中间推荐当前页面。
     */
    public void onPageChanged(MarkInfo markInfo) {
        mRecommendHost.reportMiddleShown(markInfo);
    }

    /**
     * 查找页索引在章节位置列表中的下标，未找到返回 -1。
     */
    private int findPageInChapter(String chapterId, int chapterIndex, int pageInChapter) {
        if (mReader == null) {
            return -1;
        }
        // The text info comes from the reader's chapter cache; the name the caller passes is used
        // as the chapter id.
        TextInfo textInfo = mReader.getEngineWrapper()
                .getPageTextInfo(mReader.getReadController().getChapterCache(), chapterIndex, chapterId);
        if (textInfo != null) {
            List<Integer> positions;
            positions = textInfo.getCharPositions();
            if (positions != null && !positions.isEmpty()) {
                // A linear scan that returns the first slot whose position equals the page index.
                for (int i = 0; i < positions.size(); i++) {
                    int item = positions.get(i);
                    if (item == pageInChapter) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
}
