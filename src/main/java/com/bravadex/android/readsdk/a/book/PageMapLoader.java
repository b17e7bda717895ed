/*
 * Turns each loaded chapter into a combined page sequence of plain pages and mark pages. After the
 * superclass loads a chapter, the PageMarkManager gives mark pages keyed by combined index. The
 * page count is raised by their number, and every combined index gets a PageState. getPageInfo
 * then converts the superclass's plain page index into the combined one through pageFlags. While
 * leading chapters exist, the reading position is reported inside them, at a negative chapter
 * index. initReader must run before loading so the manager has inserted its boundary chapters.
 */
package com.bravadex.android.readsdk.a.book;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.PageData;
import com.bravadex.android.readsdk.bean.PositionInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.page.PageMarkManager;
import com.bravadex.android.readsdk.page.PageState;
import com.bravadex.android.readsdk.page.PageViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * Merges mark pages from PageMarkManager into each chapter and keeps pageFlags, a map from plain page
 * index to combined index. Negative chapter indices get one blank page.
 */
public class PageMapLoader extends ReaderDelegate {

    private PageMarkManager pageManager;

    public PageMapLoader(ReadController readController) {
        super(readController);
        // Created once per loader; filters and added marks accumulate in it across chapters.
        pageManager = new PageMarkManager();
    }

    /**
     * 设置筛选器。
     *
     * @param filter 数据筛选条件。
     */
    public void setPageFilter(MarkFilter filter) {
        pageManager.setMarkFilter(filter);
    }

    /**
     * 获取当前管理器。
     *
     * @return The page manager instance.
     */
    public PageMarkManager getPageManager() {
        return pageManager;
    }

    /**
     * 更新数据。
     *
     * @param pages The collection of page data.
     */
    public void updatePages(List<PageData> pages) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        // Null or empty input is ignored and leaves the marks already held unchanged.
        pageManager.addMarks(pages);
    }

    @Override
    public void initReader() throws ReadSdkException {
        super.initReader();
        // Runs after the superclass init so the chapter list it reads is filled.
        pageManager.insertBoundaryChapters(getChapterInfoList());
    }

    @Override
    public int getCurrentCatalogIndex() {
        int index = super.getCurrentCatalogIndex();
        // Clamps a negative index from the superclass, such as -1, to the first entry.
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    @Override
    public int getReadingPageIndex() {
        if (pageManager.getLeadingChapterCount() > 0) {
            // Example: 10 chapters with 2 leading ones gives 10 - 2 - 1 = 7.
            return super.getChapterCount() - pageManager.getLeadingChapterCount() - 1;
        }
        return super.getReadingPageIndex();
    }

    @Override
    public int getReadingChapterIndex() {
        if (pageManager.getLeadingChapterCount() > 0) {
            // Example: 2 leading chapters make the reading chapter -2.
            return -pageManager.getLeadingChapterCount();
        }
        return super.getReadingChapterIndex();
    }

    @Override
    public ChapterInfo loadChapter(MarkInfo markInfo, PageViewHolder holder) {
        ChapterInfo chapterInfo = super.loadChapter(markInfo, holder);
        // The superclass may yield null for a negative index, so the chapter info is taken
        // directly.
        if (chapterInfo == null && markInfo.getChapterIndex() < 0) {
            chapterInfo = getChapterInfo(markInfo.getChapterIndex());
        }
        if (chapterInfo == null) {
            return null;
        }
        if (markInfo.getChapterIndex() < 0) {
            // For a negative index, the chapter info is fetched again even when the superclass
            // returned one, and gets a single blank page.
            chapterInfo = getChapterInfo(markInfo.getChapterIndex());
            setBlankPage(chapterInfo);
            return chapterInfo;
        }
        HashMap<Integer, PageState> pageMaps =
                pageManager.getMarkPositions(markInfo, chapterInfo);
        // Despite its name, this is the combined count. Example: 5 plain pages with marks at
        // combined indexes 1 and 4 gives 7. Plain pages at indexes 0, 2, 3, 5 and 6 get extras 0
        // to 4, and pageFlags maps 0→0, 1→2, 2→3, 3→5 and 4→6. Mark pages keep their combined
        // index as extra.
        int plainPageCount = chapterInfo.getPageCount() + pageMaps.size();
        chapterInfo.setPageCount(plainPageCount);
        SparseArray<PageState> pageStates = new SparseArray<>();
        SparseIntArray pageFlags = new SparseIntArray();
        int callOutOffset = 0;
        for (int i = 0; i < plainPageCount; i++) {
            PageState pageState = pageMaps.get(i);
            if (pageState == null) {
                pageState = new PageState();
                int plainOffset = i - callOutOffset;
                pageState.setExtra(plainOffset);
                pageStates.append(i, pageState);
                pageFlags.put(plainOffset, i);
            } else {
                ++callOutOffset;
                pageState.setExtra(i);
                pageStates.append(i, pageState);
            }
            // Every state, mark pages included, is stamped with the chapter and its combined page
            // index; loadChapterInfo does not do this.
            pageState.setChapterIndex(markInfo.getChapterIndex());
            pageState.setPageIndex(i);
        }
        chapterInfo.setPageStates(pageStates);
        chapterInfo.setPageFlags(pageFlags);
        return chapterInfo;
    }

    @Override
    public void setCurrentPageIndex(int index) {
        // Adds nothing to the superclass behaviour.
        super.setCurrentPageIndex(index);
    }

    private void setBlankPage(ChapterInfo chapterInfo) {
        SparseArray<PageState> psMap = new SparseArray<>();
        PageState pageState = new PageState();
        pageState.setExtra(0);
        // The single page gets type -1 and extra 0. The page count and pageFlags of the chapter
        // are left as they were.
        pageState.setType(-1);
        psMap.append(0, pageState);
        chapterInfo.setPageStates(psMap);
    }

    @Override
    public ChapterInfo loadChapterInfo(int chapterIndex) {
        ChapterInfo chapterInfo = super.loadChapterInfo(chapterIndex);
        if (chapterInfo == null && chapterIndex < 0) {
            chapterInfo = getChapterInfo(chapterIndex);
        }
        if (chapterInfo == null) {
            return null;
        }
        MarkInfo currentMark = getChapterCache().getMarkInfo();
        // The cache's mark is used only when it is in this chapter; otherwise a chapter-start mark
        // is passed to the manager.
        if (currentMark.getChapterIndex() != chapterIndex) {
            currentMark = MarkInfo.forChapterStart(getSecondaryController(),
                    chapterIndex);
        }
        if (currentMark.getChapterIndex() < 0) {
            chapterInfo = getChapterInfo(currentMark.getChapterIndex());
            setBlankPage(chapterInfo);
            return chapterInfo;
        }
        HashMap<Integer, PageState> pageMaps = pageManager.getMarkPositions(
                currentMark, chapterInfo);
        int plainPageCount = 0;
        SparseArray<PageState> pageStates;
        SparseIntArray pageFlags;
        int counter;
        pageStates = new SparseArray<>();
        pageFlags = new SparseIntArray();
        // Builds the same combined sequence as loadChapter, but without setting chapter or page
        // index on the states.
        plainPageCount = chapterInfo.getPageCount() + pageMaps.size();
        chapterInfo.setPageCount(plainPageCount);
        counter = 0;
        for (int i = 0; i < plainPageCount; i++) {
            PageState ps = pageMaps.get(i);
            if (ps == null) {
                PageState pageState = new PageState();
                int plainOffset = i - counter;
                pageState.setExtra(plainOffset);
                pageStates.append(i, pageState);
                pageFlags.put(plainOffset, i);
            } else {
                counter += 1;
                ps.setExtra(i);
                pageStates.append(i, ps);
            }
        }
        chapterInfo.setPageStates(pageStates);
        chapterInfo.setPageFlags(pageFlags);
        return chapterInfo;
    }

    @Override
    public PositionInfo getPageInfo(final Bookmark bookmark) {
        PositionInfo position = super.getPageInfo(bookmark);
        ChapterCache cache = getChapterCache();
        ChapterInfo chapterInfo = cache.getChapterInfo(bookmark.getChapterIndex());
        if (chapterInfo == null) {
            // An uncached chapter returns the superclass position unconverted.
            return position;
        }
        // SparseIntArray.get returns 0 for a missing key, so a plain index with no mapping lands
        // on page 0. The offset is passed through unchanged.
        int index = chapterInfo.getPageFlags().get(position.index);
        return new PositionInfo(index, position.offset);
    }
}
