/*
 * Holds the reading position and a small cache of laid-out chapters for one open book. The
 * position is kept as a Bookmark, a MarkInfo, or both. setBookmark and setMarkInfo replace it, and
 * getBookmark and getMarkInfo fill in the missing form lazily through the ReadController. The
 * page-index methods prefer the MarkInfo and otherwise ask the controller to place the Bookmark.
 * Chapter data lives in a concurrent map that cacheChapterInfo trims by distance from the chapter
 * being cached, and indexes dropped by eviction or removal are recorded until that chapter is
 * cached again. Scroll metrics multiply the resolved page index by the current page bitmap's
 * height.
 */
package com.bravadex.android.readsdk.controller;

import android.graphics.Bitmap;
import android.util.Log;

import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.PositionInfo;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChapterCache {

    private final ReadController controller;
    /**
     * Maps chapter index to laid-out chapter data. It is a ConcurrentHashMap, so single lookups
     * need no lock, and whenever a put through cacheChapterInfo leaves five or more entries, one
     * entry is removed.
     */
    private final Map<Integer, ChapterInfo> chapterInfoMap;
    /**
     * Indexes whose chapter data was dropped from the map. cacheChapterInfo takes an index out
     * again when that chapter is re-cached, and clear() empties the list.
     */
    private final List<Integer> evictedChapters;
    /**
     * Position as a MarkInfo. When non-null it wins over bookmark in the page-index methods, and
     * setBookmark nulls it so a stale MarkInfo is not kept beside a new bookmark.
     */
    private MarkInfo markInfo;
    private Bookmark bookmark;
    /**
     * Handle of the opened book, where 0 means no book is open. It is read and written only under
     * this object's lock in its four accessors.
     */
    private long mBookHandle;
    private String filePath;
    /**
     * Reset to 0 whenever the position is replaced or cleared. The bookmark branches of
     * getPageIndex, getPageIndexInChapter and getContentPageIndex refresh it as a side effect, and
     * getCurrentScrollY adds it to the page top.
     */
    private int offsetInPage;

    public ChapterCache(ReadController controller) {
        this.controller = controller;
        chapterInfoMap = new ConcurrentHashMap<>();
        evictedChapters = new CopyOnWriteArrayList<>();
        bookmark = new Bookmark();
    }

    public synchronized long getBookHandle() {
        return mBookHandle;
    }

    public synchronized void setBookHandle(long bookHandle) {
        this.mBookHandle = bookHandle;
    }

    /**
     * Returns the previous handle and stores newHandle under one lock, so no other synchronized
     * accessor can run between the read of the old value and the write of the new one.
     */
    synchronized long replaceBookHandle(long newHandle) {
        long oldHandle = mBookHandle;
        mBookHandle = newHandle;
        return oldHandle;
    }

    /**
     * 设置书籍文件路径
     *
     * @param filePath 书籍文件路径
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public synchronized boolean isOpen() {
        return mBookHandle != 0;
    }

    /**
     * Drops any MarkInfo and in-page offset, so the next getMarkInfo call rebuilds one from this
     * bookmark. With a null bookmark both forms are null, and getChapterIndex returns 0.
     */
    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
        this.markInfo = null;
        offsetInPage = 0;
        if (SdkConfig2.DEBUG) {
            SdkUtils.log("CONTROLLER", "set Bookmark " + bookmark);
        }
    }

    /**
     * The bookmark is taken from markInfo and is null unless the MarkInfo was built from a
     * bookmark; in that case getBookmark derives one later. markInfo must be non-null, since its
     * getBookmark is called.
     */
    public void setMarkInfo(MarkInfo markInfo) {
        this.markInfo = markInfo;
        this.bookmark = markInfo.getBookmark();
        offsetInPage = 0;
        if (SdkConfig2.DEBUG) {
            SdkUtils.log("CONTROLLER", "set MarkInfo " + markInfo);
        }
    }


    /**
     * Checks the bookmark first, then the MarkInfo, and otherwise returns 0. For example, after
     * setMarkInfo(MarkInfo.forPage(7, 2, 0)) the bookmark is null, so this returns 7.
     */
    public int getChapterIndex() {
        return bookmark != null ? bookmark.getChapterIndex() : markInfo != null ? markInfo.getChapterIndex() : 0;
    }

    /**
     * 返回当前阅读记录对应的页码
     */
    public int getPageIndex() {
        // Nothing is answered until the current chapter is cached. After that a MarkInfo answers
        // directly (resolving its page if needed); otherwise controller.getPageInfo places the
        // bookmark, and its offset is kept in offsetInPage.
        if (!hasChapterInfo(getChapterIndex())) return 0;

        if (markInfo != null) return markInfo.getPageIndex();
        if (bookmark != null && hasChapterInfo(bookmark.getChapterIndex())) {
            PositionInfo pageInfo = controller.getPageInfo(bookmark);
            offsetInPage = pageInfo.offset;
            Log.e("first_open_ad", "ReadingBook getPageInfoByBookMark " + pageInfo.index);
            return pageInfo.index;
        }
        return 0;
    }

    /**
     * Uses the same gating as getPageIndex, but a MarkInfo page goes through the chapter's
     * findValidPage. A bookmark is placed with locatePageInfo, and on that branch the pageIndex
     * argument is not used.
     */
    public int getPageIndexInChapter(int pageIndex) {
        if (!hasChapterInfo(getChapterIndex())) return 0;

        if (markInfo != null) return getChapterInfo(markInfo.getChapterIndex()).findValidPage(pageIndex);
        if (bookmark != null && hasChapterInfo(bookmark.getChapterIndex())) {
            PositionInfo pageInfo = controller.locatePageInfo(bookmark);
            offsetInPage = pageInfo.offset;
            Log.e("first_open_ad", "ReadingBook getPageInfoByBookMark " + pageInfo.index);
            return pageInfo.index;
        }
        return 0;
    }

    public int getContentPageIndex(int readingChapterIndex, int readingPageIndex) {
        // The cache check uses getChapterIndex(), while the MarkInfo branch reads the start index
        // from readingChapterIndex's chapter data. The bookmark branch uses neither argument.
        if (!hasChapterInfo(getChapterIndex())) return 0;
        if (markInfo != null) {
            Log.e("render_page_yym", "ReadingBook getContentPageIndex " + readingChapterIndex + "_" + readingPageIndex + " pageIndex " + readingPageIndex);
            return getChapterInfo(readingChapterIndex).getPageStartIndex(readingPageIndex);
        }
        if (bookmark != null && hasChapterInfo(bookmark.getChapterIndex())) {
            PositionInfo pageInfo = controller.locatePageInfo(bookmark);
            offsetInPage = pageInfo.offset;
            Log.e("render_page_yym", "ReadingBook getPageInfoByBookMark " + pageInfo.index);
            return pageInfo.index;
        }
        return 0;
    }

    public int getChapterPageCount() {
        ChapterInfo chapterInfo = getChapterInfo(getChapterIndex());
        // -1 means the current chapter is not cached, which separates that case from a cached
        // chapter with zero pages.
        return chapterInfo == null ? -1 : chapterInfo.getPageCount();
    }

    public Bookmark getBookmark() {
        // Built on first use and then kept. A laid-out MarkInfo lets the controller turn its
        // chapter and in-chapter page into a bookmark. A MarkInfo that is not laid out gives a
        // bookmark holding only its chapter index. With neither form present, an empty Bookmark is
        // made.
        if (bookmark == null) {
            if (markInfo != null) {
                if (markInfo.isComposed()) {
                    bookmark = controller.getBookmarkAt(markInfo.getChapterIndex(), getPageIndexInChapter(markInfo.getPageIndex()));
                } else {
                    bookmark = new Bookmark();
                    bookmark.setChapterIndex(markInfo.getChapterIndex());
                }
            } else {
                bookmark = new Bookmark();
            }
        }
        Log.e("first_open_ad", "getBookmark offset " + bookmark.getOffset());
        return bookmark;
    }

    public MarkInfo getMarkInfo() {
        if (markInfo == null) {
            // Built from getBookmark(), so with no position at all this yields a MarkInfo for an
            // empty Bookmark.
            markInfo = MarkInfo.forBookmark(controller, getBookmark());
        }
        return markInfo;
    }

    public int getOffsetInPage() {
        return offsetInPage;
    }

    /**
     * Scroll is page index times page height plus offsetInPage. For example, page 3 with height
     * 1920 and offset 100 gives 5860. It is 0 when no book is open or the MarkInfo is missing or
     * not laid out.
     */
    public int getCurrentScrollY() {
        if (!controller.isBookOpened()) {
            return 0;
        }
        if (markInfo != null && markInfo.isComposed()) {
            return markInfo.getPageIndex() * getPageHeight() + offsetInPage;
        }
        return 0;
    }

    /**
     * Reads the height of the current page bitmap. It is 0 when there is no canvas or no bitmap,
     * which collapses the scroll value to offsetInPage and the page edges to 0.
     */
    private int getPageHeight() {
        PageViewHolder currentPageCanvas = controller.getCurrentPageCanvas();
        if (currentPageCanvas != null) {
            Bitmap bitmap = currentPageCanvas.getBitmap();
            if (bitmap != null) {
                return bitmap.getHeight();
            }
        }
        return 0;
    }

    /**
     * Gives the top edge of the current page; for example, page 3 with height 1920 gives 5760.
     * getPageBottom adds one page height, giving 7680.
     */
    public int getPageTop() {
        if (!controller.isBookOpened()) {
            return 0;
        }
        if (markInfo != null && markInfo.isComposed()) {
            return markInfo.getPageIndex() * getPageHeight();
        }
        return 0;
    }

    public int getPageBottom() {
        if (!controller.isBookOpened()) {
            return 0;
        }
        if (markInfo != null && markInfo.isComposed()) {
            return ((markInfo.getPageIndex() + 1) * getPageHeight());
        }
        return 0;
    }

    /**
     * Only the MarkInfo is dropped. The bookmark stays, so getMarkInfo rebuilds from it.
     */
    public void clearMarkInfo() {
        markInfo = null;
    }

    /**
     * 保存解析的章节数据。
     * 缓存满时移除距离当前章节最远的章节并返回其索引，否则返回null
     *
     * @param chapterIndex 章节索引
     * @param chapterInfo  章节详细信息
     */
    public Integer cacheChapterInfo(int chapterIndex, ChapterInfo chapterInfo) {
        if (chapterInfo != null) {
            Log.e("renderPage_renderPage_2", "saveChapterInfo " + chapterInfo.isPageCountValid() + " " + chapterInfo.getPageCount());
        }
        // Only chapters with a valid page count are stored. A null or invalid chapter changes
        // nothing and returns null.
        if (chapterInfo != null && chapterInfo.isPageCountValid()) {
            chapterInfoMap.put(chapterIndex, chapterInfo);
            // Re-caching a chapter takes it off the evicted list.
            if (!evictedChapters.isEmpty() && evictedChapters.contains(chapterIndex)) {
                evictedChapters.remove(Integer.valueOf(chapterIndex));
            }
            // 缓存达到上限时剔除距离最远的章节
            if (chapterInfoMap.size() >= 5) {
                // With five or more distinct keys at least one differs from chapterIndex, so a
                // real key is found and the chapter just cached is never chosen. For example, with
                // 1 to 4 cached, caching 5 gives distances 4, 3, 2, 1, 0, so chapter 1 is removed
                // and returned.
                int removeChapter = findFarthestChapter(chapterIndex);
                chapterInfoMap.remove(removeChapter);
                evictedChapters.add(removeChapter);
                return removeChapter;
            }
        }
        return null;
    }

    public boolean isChapterEvicted(int chapterIndex) {
        // True for indexes recorded by eviction, removeChapterCache or removeAllChapters that have
        // not been cached again or cleared since.
        return evictedChapters.contains(chapterIndex);
    }

    /**
     * 获取相对 currentChapterIndex 距离最远的章节索引。
     */
    private int findFarthestChapter(int currentChapterIndex) {
        // The strict > keeps the first key met at the largest distance, so ties follow the map's
        // iteration order. -1 comes back only when the map is empty or every key equals
        // currentChapterIndex.
        int farthestDistance = 0;
        int farthestChapterIndex = -1;
        for (int chapterIndex : chapterInfoMap.keySet()) {
            int distance = currentChapterIndex - chapterIndex;
            if (Math.abs(distance) > farthestDistance) {
                farthestDistance = Math.abs(distance);
                farthestChapterIndex = chapterIndex;
            }
        }
        return farthestChapterIndex;
    }

    public boolean hasChapterInfo(int chapterIndex) {
        return chapterInfoMap.containsKey(chapterIndex);
    }

    /**
     * 移除索引为chapterIndex的章节缓存，并将该索引记录在evictedChapters列表中
     *
     * @param chapterIndex 章节序号
     */
    public void removeChapterCache(int chapterIndex) {
        Log.e("render_blank: ", "removeChapterCache " + chapterIndex);
        chapterInfoMap.remove(chapterIndex);
        // Records the index even if the chapter was not cached, and adds it only once.
        if (!evictedChapters.contains(chapterIndex)) evictedChapters.add(chapterIndex);
    }

    public List<Integer> removeAllChapters() {
        Log.e("renderPage_renderPage_2", "removeAllChapterCache");
        // Returns the indexes that were cached. Only the reading chapter is added to the evicted
        // list, unlike clear(), which empties that list.
        List<Integer> removedIndexes = new ArrayList<>(chapterInfoMap.keySet());
        chapterInfoMap.clear();
        int readingChapter = getChapterIndex();
        if (!evictedChapters.contains(readingChapter)) evictedChapters.add(readingChapter);
        return removedIndexes;
    }

    public ChapterInfo getChapterInfo(int chapterIndex) {
        return chapterInfoMap.get(chapterIndex);
    }

    public void clear() {
        // Resets the position, offset, chapter map and evicted list. The book handle and file path
        // are left unchanged.
        this.bookmark = null;
        this.markInfo = null;
        offsetInPage = 0;
        Log.e("renderPage_renderPage_2", "clear ");
        chapterInfoMap.clear();
        evictedChapters.clear();
        if (SdkConfig2.DEBUG) {
            SdkUtils.log("CONTROLLER", "clear book info");
        }
    }

    public Map<Integer, ChapterInfo> getChapterInfoMap() {
        // Returns the live map, not a copy. Puts made through it skip the size trimming and the
        // evicted-list updates.
        return chapterInfoMap;
    }

}
