/*
 * Holds mark data keyed by URI and works out, for each chapter, which page indexes should show a
 * mark. updateChapterMarks rebuilds a chapter's cached positions from every mark the filter lets
 * through. The placement rule for each mark comes from its line count, and the mark's stored
 * offset carries leftover spacing across calls. getMarkPositions runs that rebuild first and then
 * merges the chapter's positions with the cache bucket at key -999, moving collisions forward.
 * Chapter markers are turned separately into boundary chapters that insertBoundaryChapters adds
 * around the chapter map.
 */
package com.bravadex.android.readsdk.page;

import android.util.SparseArray;

import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.PageData;
import com.bravadex.android.readsdk.bean.PageLocation;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.a.book.MarkFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Managed chapter and page mark for read page using.
 */
public class PageMarkManager {

    private MarkFilter markFilter;

    /**
     * Keyed by PageData URI, so adding a mark with an existing URI replaces the earlier one.
     */
    private HashMap<String, PageData> pageMarks = new HashMap<>();

    private final List<PageLocation> chapterMarkers = new ArrayList<>();

    /**
     * Maps a chapter index to its computed mark positions. updateChapterMarks reuses and
     * overwrites the entries.
     */
    private SparseArray<ChapterMarks> chapterCache = new SparseArray<>();

    private int leadingChapterCount = 0;
    private int trailingChapterCount = 0;

    /**
     * Add a mark to cache
     */
    public void addMark(PageData pageData) {
        if (pageData == null) {
            return;
        }

        // A null URI is stored under the null key, which HashMap allows.
        pageMarks.put(pageData.getUri(), pageData);
    }

    /**
     * Add some mark to cache, content of the list must not null
     */
    public void addMarks(List<PageData> pageMarks) {
        if (pageMarks == null) {
            return;
        }

        for (PageData info : pageMarks) {
            // A null element throws a NullPointerException from getUri.
            this.pageMarks.put(info.getUri(), info);
        }
    }

    /**
     * Add a boundary chapter marker
     */
    public void addChapterMarker(PageLocation pageLocation) {
        if (pageLocation == null) {
            return;
        }

        chapterMarkers.add(pageLocation);
    }

    /**
     * @return The count of boundary chapter that pre-extend on the book
     */
    public int getLeadingChapterCount() {
        return leadingChapterCount;
    }

    /**
     * Use chapter markers to create some boundary chapter in chapterMap.
     * Leading chapters get negative indexes, trailing ones follow the last chapter.
     */
    public void insertBoundaryChapters(Map<Integer, ChapterInfo> chapterMap) {
        // Assumes the map's keys run from 0 to size - 1, because new trailing chapters are
        // numbered from size onwards.
        if (chapterMap == null || chapterMap.isEmpty()) {
            return;
        }

        int min = 0;
        int max = chapterMap.size() - 1;

        // Markers are walked from last to first, so the last leading marker gets -1. With five
        // chapters (0 to 4) and markers with page indexes [1, 2, 1], this gives -1, then 5, then
        // -2, and the leading count is 2.
        for (int i = chapterMarkers.size() - 1; i >= 0; i--) {
            PageLocation location = chapterMarkers.get(i);
            if (location == null) {
                continue;
            }
            // Boundary chapters get a page count of 0, which fillMarkPositions treats as having no
            // positions.
            if (location.getPageIndex() == 1) {
                ChapterInfo chapterInfo = new ChapterInfo();
                min -= 1;
                chapterInfo.setChapterIndex(min);
                chapterInfo.setPageCount(0);
                chapterMap.put(min, chapterInfo);
            }
            if (location.getPageIndex() == 2) {
                ChapterInfo chapterInfo = new ChapterInfo();
                max += 1;
                chapterInfo.setPageCount(0);
                chapterInfo.setChapterIndex(max);
                chapterMap.put(max, chapterInfo);
            }
        }

        leadingChapterCount = Math.abs(min);
        trailingChapterCount = max - chapterMap.size() - 1;
    }

    /**
     * Update all page mark info by chapterInfo
     */
    public void updateChapterMarks(MarkInfo markInfo, ChapterInfo chapterInfo) {
        // The cached ChapterMarks for this chapter is cleared even when no mark passes the filter.
        // A new one, though, is stored only once some mark passes.
        if (markInfo == null || chapterInfo == null) {
            return;
        }

        ChapterMarks chapterMarks = chapterCache.get(chapterInfo.getChapterIndex());
        if (chapterMarks == null) {
            chapterMarks = new ChapterMarks();
        }
        chapterMarks.clear();

        for (Map.Entry<String, PageData> item : pageMarks.entrySet()) {
            if (item == null || item.getValue() == null) {
                continue;
            }

            PageData data = item.getValue();
            // A filter match excludes the mark. With no filter, every mark is placed.
            if (markFilter != null && markFilter.matches(markInfo, data)) {
                //ignore this mark, continue;
                continue;
            }

            chapterCache.put(chapterInfo.getChapterIndex(), chapterMarks);
            fillMarkPositions(data, chapterInfo, chapterMarks, markInfo);
        }
    }

    /**
     * 填充指定章节中需要显示标签的页码
     */
    private void fillMarkPositions(PageData pageData, ChapterInfo chapterInfo,
                                   ChapterMarks chapterMarks, MarkInfo startMarkInfo) {
        // Defaults to 0, which is the first page for line count 2.
        int position = 0;

        int pageCount = chapterInfo.getPageCount();
        // A chapter of zero or one pages gets no marks, and neither its stored offset nor its
        // positions change.
        if (pageCount <= 1) {
            return;
        }

        HashMap<Integer, PageState> positions = chapterMarks.marks;
        if (positions == null) {
            positions = new HashMap<>();
            chapterMarks.marks = positions;
        }

        // The line count picks the placement: 1 repeats every columnCount pages, 2 uses the first
        // page, 3 the last page, 4 the page at paragraphCount, and 5 every index in
        // getPageOffsets.
        switch (pageData.getLineCount()) {
            case 1: {
                /*
                 * 按columnCount间隔重复放置标签
                 */
                int columnCount = pageData.getColumnCount();
                // A non-positive spacing places nothing, which also avoids dividing by zero below.
                if (columnCount <= 0) {
                    break;
                }

                // When the start mark has a location, spacing is measured from that page (see
                // performLayoutMark) and not from the carried offset.
                if (startMarkInfo.hasLocation()) {
                    performLayoutMark(startMarkInfo, positions, pageCount, pageData,
                            columnCount);
                    break;
                }

                /*
                 * 没有起始mark情况，以上次剩余的偏移值和columnCount比较
                 */
                int divide;
                int offset;
                // A leftover offset from the previous chapter moves the first mark earlier. With
                // columnCount 3 and offset 1, the first mark lands at 2 and not at 3.
                if (pageData.getOffset() > 0 && columnCount - pageData.getOffset() > 0) {
                    position = columnCount - pageData.getOffset();
                } else {
                    position = columnCount;
                }
                // With pageCount 10, columnCount 3 and offset 0: divide is 3, the new offset is 1,
                // totalCount is 13, and marks go at 3, 7 and 11. The stride is columnCount + 1
                // because every mark takes a slot of its own in the index sequence.
                divide = (pageCount + pageData.getOffset()) / columnCount;
                offset = (pageCount + pageData.getOffset()) % columnCount;

                int totalCount = pageCount + divide;
                for (int i = position; i <= totalCount; i += columnCount + 1) {
                    PageState markState = new PageState();
                    markState.setType(pageData.getPageType());
                    positions.put(i, markState);
                }

                // 更新当前已偏移的offset
                pageData.setOffset(offset);
                break;
            }
            case 2: {
                // 在第一页显示标签
                PageState markState = new PageState();
                markState.setType(pageData.getPageType());
                positions.put(position, markState);
                break;
            }
            case 3: {
                // 在最后一页显示标签
                position = pageCount - 1;
                PageState markState = new PageState();
                markState.setType(pageData.getPageType());
                positions.put(position, markState);
                break;
            }
            case 4: {
                // 在指定页显示标签
                int paragraphCount = pageData.getParagraphCount();
                // The paragraph count is used directly as a page index, with no check against
                // pageCount.
                position = paragraphCount;
                PageState markState = new PageState();
                markState.setType(pageData.getPageType());
                positions.put(position, markState);
                break;
            }
            case 5: {
                // 在列表中的每一页显示标签
                List<Integer> offsets = pageData.getPageOffsets();
                // Indexes are copied as given, without a range check. A null list throws.
                for (int i = 0; i < offsets.size(); i++) {
                    PageState markState = new PageState();
                    markState.setType(pageData.getPageType());
                    positions.put(offsets.get(i), markState);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Example with start page 5, total 10 and spacing 3. The layout count is 5/3 + 1 + 5/3 = 3 and
     * the remainder is 5 % 3 = 2. The cursor starts at 5 % 3 = 2 and steps by 4 while it is at
     * most 13, which gives marks at 2, 6 and 10 and a stored offset of 2.
     */
    private void performLayoutMark(MarkInfo startMarkInfo, HashMap<Integer, PageState> positions, int totalPageCountofChapter, PageData pageData, int columnPageCount) {
        int startPageIndex = startMarkInfo.resolvePageIndex();
        int startLayoutCount = startPageIndex / columnPageCount + (startPageIndex > 0 ? 1 : 0) + (totalPageCountofChapter - startPageIndex) / columnPageCount;  // 布局次数
        int modCount = (totalPageCountofChapter - startPageIndex) % columnPageCount; // 偏移数目

        int startCursorIndex;  //多页具体index
        // A start of 0 puts the first mark at the spacing itself. With total 10 and spacing 3 this
        // gives 3, 7 and 11, the same as the no-location case when the offset is 0.
        if (startPageIndex == 0) {
            startCursorIndex = columnPageCount;
        } else {
            startCursorIndex = startPageIndex >= columnPageCount ? startPageIndex % columnPageCount : startPageIndex;
        }

        // 循环多次布局，当前游标页码不能超过最大游标页码
        while (startCursorIndex <= totalPageCountofChapter + startLayoutCount) {
            PageState markState = new PageState();
            markState.setType(pageData.getPageType());
            positions.put(startCursorIndex, markState);
            startCursorIndex += columnPageCount + 1;
        }

        pageData.setOffset(modCount);
    }

    /**
     * Get rendered mark pageIndex, for show marks on page
     */
    public HashMap<Integer, PageState> getMarkPositions(MarkInfo startMarkInfo,
                                                        ChapterInfo chapterInfo) {
        // Returns a new map, so callers can change it without touching the cache. The PageState
        // objects inside are the same instances.
        HashMap<Integer, PageState> newPositions = new HashMap<>();

        if (chapterInfo == null) {
            return newPositions;
        }

        updateChapterMarks(startMarkInfo, chapterInfo);

        int key = chapterInfo.getChapterIndex();
        ChapterMarks chapterMarks = chapterCache.get(key);
        if (chapterMarks != null && chapterMarks.marks != null && chapterMarks.marks.size() > 0) {
            newPositions.putAll(chapterMarks.marks);
        }

        // 放在之后，已被占用的位置顺延到下一个空位
        ChapterMarks boundaryMarks = chapterCache.get(-999);
        if (boundaryMarks != null && boundaryMarks.marks != null && boundaryMarks.marks.size() > 0) {
            HashMap<Integer, PageState> positions = boundaryMarks.marks;
            for (Map.Entry<Integer, PageState> entry : positions.entrySet()) {
                if (entry == null || entry.getValue() == null) {
                    continue;
                }

                int page = entry.getKey();
                PageState markState = entry.getValue();
                while (newPositions.containsKey(page)) {
                    page++;
                }

                newPositions.put(page, markState);
            }
        }

        return newPositions;
    }

    public void setMarkFilter(MarkFilter markFilter) {
        this.markFilter = markFilter;
    }

    private static class ChapterMarks {
        HashMap<Integer, PageState> marks;

        public void clear() {
            if (marks != null) {
                marks.clear();
            }
        }
    }
}
