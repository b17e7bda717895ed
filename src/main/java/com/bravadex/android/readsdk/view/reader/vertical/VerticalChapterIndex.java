/*
 * Maps positions in a continuous vertical page list to chapters and pages. pageCounts is sorted by
 * chapter index and holds each chapter's page count, or -1 for a chapter not yet loaded, which
 * still takes one placeholder row. chapterPages keeps the matching ChapterInfo. The constructor
 * seeds both maps from the chapter cache, onChapterLoaded swaps a placeholder for real counts, and
 * onChapterEnd adds placeholders for newly known chapters, each then notifying the listener.
 * getItemCount, getOffsetOfChapter and locatePage all walk pageCounts in key order, so they agree
 * with each other.
 */
package com.bravadex.android.readsdk.view.reader.vertical;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderListener;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.page.PageViewHolder;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class VerticalChapterIndex implements ReaderListener {
    private final TreeMap<Integer, ChapterInfo> chapterPages = new TreeMap<>(new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
            return compareKeys(o1, o2);
        }

        public int compareKeys(Integer key1, Integer key2) {
            int first = key1;
            int second = key2;
            // Subtraction orders keys ascending, the same order as natural Integer ordering.
            return first - second;
        }
    });

    private ChapterChangeListener listener;
    private TreeMap<Integer, Integer> pageCounts = new TreeMap<>();
    private int chapterCount;
    private ReadController bookSource;
    private Reader mReader;

    public VerticalChapterIndex(ReadController bookSource, Reader mReader, ChapterChangeListener listener) {
        this.listener = listener;
        this.bookSource = bookSource;

        this.mReader = mReader;
        // The reader keeps this object as a callback until destroy unregisters it; the reader must
        // be non-null here.
        mReader.registerCallback(this);
        //初始化时添加已加载的章节
        chapterPages.clear();
        pageCounts.clear();
        Map<Integer, ChapterInfo> chapterInfoMap = this.bookSource.getChapterCache().getChapterInfoMap();
        if (chapterInfoMap != null && !chapterInfoMap.isEmpty()) {
            for (Map.Entry<Integer, ChapterInfo> chapterInfoEntry : chapterInfoMap.entrySet()) {
                Integer chapterIndex = chapterInfoEntry.getKey();
                ChapterInfo chapterInfo = chapterInfoEntry.getValue();
                if (chapterIndex == null || chapterInfo == null) {
                    continue;
                }
                chapterPages.put(chapterIndex, chapterInfo);
                // Cached chapters without page states count as 0 pages and take up no rows.
                int pageCount = chapterInfo.getPageStates() != null ? chapterInfo.getPageStates().size() : 0;
                pageCounts.put(chapterIndex, pageCount);
            }
        }
        chapterCount = this.bookSource.getChapterCount();
        // Each index below the chapter count that is still missing gets an empty placeholder with
        // -1.
        for (int i = 0; i < chapterCount; i++) {
            if (!chapterPages.containsKey(i)) {
                ChapterInfo chapterInfo = new ChapterInfo();
                chapterPages.put(i, chapterInfo);
                pageCounts.put(i, -1);
            }
        }
    }

    public int getItemCount() {
        int itemCount = 0;
        for (Map.Entry<Integer, Integer> entry : pageCounts.entrySet()) {
            // Example: counts {0: 5, 1: -1, 2: 3} give 5 + 1 + 3 = 9 rows.
            itemCount += Math.abs(entry.getValue());
        }
        return itemCount;
    }

    public void destroy() {
        if (mReader != null) {
            mReader.unregisterCallback(this);
        }
    }

    public PageViewHolder createPage(int chapterIndex, int index2, int addtionalOfChapter, int cacheSize, int offset) {
        return bookSource.obtainPageCanvas(chapterIndex, index2, addtionalOfChapter, cacheSize, offset);
    }


    /**
     * Only chapter loads and chapter ends change the index; the other reader callbacks are empty.
     */
    @Override
    public void onChapterStart() {

    }

    @Override
    public void onPageCreated() {
    }

    @Override
    public void onPageDestroyed() {
    }

    @Override
    public void onPageUpdated(MarkInfo markInfo) {

    }

    @Override
    public void onPageSelected(MarkInfo markInfo) {

    }

    @Override
    public void onBookOpened() {

    }

    @Override
    public void onBookClosed() {

    }

    @Override
    public void onFirstPageShown() {

    }

    @Override
    public void onLastPageShown() {

    }

    @Override
    public void onLoadingChanged(boolean isShow) {

    }

    @Override
    public void onAutoTurnChanged(boolean isAutoPlaying) {

    }

    @Override
    public void onChapterLoaded(int chapterIndex, ChapterInfo chapterInfo) {
        putChapter(chapterIndex, chapterInfo);
    }

    private void putChapter(int chapterIndex, ChapterInfo chapterInfo) {
        chapterPages.put(chapterIndex, chapterInfo);
        // Replaces any placeholder. The listener is called without a null check here, and
        // chapterInfo must be non-null.
        int pageCount = chapterInfo.getPageStates() != null ? chapterInfo.getPageStates().size() : 0;
        pageCounts.put(chapterIndex, pageCount);
        listener.onPageCountChanged();
    }

    @Override
    public void onChapterEnd() {
        chapterCount = bookSource.getChapterCount();
        // When exactly one chapter is reported, all loaded entries are dropped. Placeholders are
        // then rebuilt for every index up to and including the cache's current chapter.
        if (chapterCount == 1) {
            //删除所有
            chapterPages.clear();
            pageCounts.clear();

            int chapterIndex = bookSource.getChapterCache().getChapterIndex();
            for (int i = 0; i <= chapterIndex; i++) {
                if (!chapterPages.containsKey(i)) {
                    ChapterInfo chapterInfo = new ChapterInfo();
                    chapterInfo.setPageCount(-1);
                    chapterPages.put(i, chapterInfo);
                    pageCounts.put(i, -1);
                }
            }
        } else {
            // Otherwise existing entries are kept and only missing indices get placeholders;
            // entries at or beyond the new count are not removed.
            for (int i = 0; i < chapterCount; i++) {
                if (!chapterPages.containsKey(i)) {
                    ChapterInfo chapterInfo = new ChapterInfo();
                    chapterPages.put(i, chapterInfo);
                    pageCounts.put(i, -1);
                }
            }
        }
        if (listener != null) {
            listener.onChaptersChanged();
        }
    }

    public int getOffsetOfChapter(int chapterIndex, int index) {
        int offset = 0;
        for (Map.Entry<Integer, Integer> entry : pageCounts.entrySet()) {
            int pageCount = entry.getValue();
            if (entry.getKey() == chapterIndex) {
                // A placeholder adds nothing for the page index because it is a single row.
                // Example with {0: 5, 1: -1, 2: 3}: chapter 2, page 1 gives 5 + 1 + 1 = 7. A
                // chapter not in the map yields the total row count.
                offset += (pageCount >= 0 ? index : 0);
                break;
            }
            offset += Math.abs(pageCount);
        }
        return offset;
    }

    /**
     * @param offset
     * @return int[]{chapterIndex, pageIndexInChapter}
     */
    public int[] locatePage(int offset) {
        if (pageCounts.size() == 0) {
            return new int[]{0, 0};
        }
        int chapterIndex = 0;
        int pageCount;
        // Example with {0: 5, 1: -1, 2: 3}: offset 7 passes chapter 0 (2 left) and chapter 1 (1
        // left), then stops in chapter 2, giving {2, 1}. An offset past the end returns the last
        // chapter with the leftover, so 10 also gives {2, 1}.
        for (Map.Entry<Integer, Integer> entry : pageCounts.entrySet()) {
            chapterIndex = entry.getKey();
            pageCount = entry.getValue();
            // 未加载的章节页数记为-1，取绝对值
            if (offset < Math.abs(pageCount)) {
                break;
            }
            offset -= Math.abs(pageCount);
        }
        return new int[]{chapterIndex, offset};
    }

    public int getPageIndex(int chapterIndex, int pageIndex) {
        return bookSource.getPageIndexAt(chapterIndex, pageIndex);
    }
}
