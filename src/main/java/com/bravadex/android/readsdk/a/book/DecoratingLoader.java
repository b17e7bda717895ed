/*
 * Keeps pending page marks and, each time a chapter loads, hands the engine the marks for it,
 * repositioning them according to how the reader reached the chapter. First collectAndRemoveMarks
 * sends callout marks to the engine and returns the rest. Then the superclass loads the chapter.
 * Then extractDecorated handles the decorated item, and one relocation method, chosen by origin
 * mark type and turn type, rewrites the page and offset of the plain marks. After that the chapter
 * info is fetched again from the engine. Marks set before setupReader wait in pendingMarks until a
 * MarkManager exists. pageListener is only assigned in setupReader, so loading needs that call
 * first.
 */
package com.bravadex.android.readsdk.a.book;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.bean.TextInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.engine.ReadEngineFacade;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.mark.MarkManager;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.athena.DataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 增加页面标记，装饰器加载功能。
 */
public class DecoratingLoader extends ReaderDelegate {

    /**
     * Engine facade, assigned only in setupReader; every load path calls it without a null check.
     */
    protected ReadEngineFacade pageListener;
    private MarkManager annotationManager;
    /**
     * Copy-on-write, so the loop in collectAndRemoveMarks iterates over a snapshot and is not
     * broken by a concurrent setBookmarks clearing or refilling the list.
     */
    private final CopyOnWriteArrayList<PageInfo> pendingMarks = new CopyOnWriteArrayList<>();
    private final ContentDecorator contentDecorator = new ContentDecorator();

    public DecoratingLoader(ReadController readController) {
        super(readController);
    }

    /**
     * 获取注释管理器。
     *
     * @return Annotation manager instance.
     */
    public MarkManager getAnnotationManager() {
        return annotationManager;
    }

    /**
     * 设置书签。
     *
     * @param pageInfos The list of bookmarks.
     */
    public void setBookmarks(List<PageInfo> pageInfos) {
        // Cleared first so marks from an earlier call never survive. On empty or null input the
        // manager receives the now-empty pendingMarks itself.
        pendingMarks.clear();
        if (pageInfos == null || pageInfos.isEmpty()) {
            if (annotationManager != null) {
                annotationManager.setKeyedMarks(pendingMarks);
            }
            return;
        }
        pendingMarks.addAll(pageInfos);
        if (annotationManager != null) {
            // The manager gets the caller's list, while pendingMarks keeps its own copy of the
            // entries.
            annotationManager.setKeyedMarks(pageInfos);
        }
    }

    @Override
    public void setupReader(Reader reader, List<Extension> list,
                     ReadEngineFacade pageListener, ReadView readView) {
        super.setupReader(reader, list, pageListener, readView);
        // A new manager is created on every setup, and it is handed the marks stored before it
        // existed.
        annotationManager = new MarkManager(reader);
        this.pageListener = pageListener;
        annotationManager.setKeyedMarks(pendingMarks);
    }

    @Override
    public ChapterInfo loadChapter(final MarkInfo markInfo, final PageViewHolder pageViewHolder) {
        ChapterCache chapterCache = getChapterCache();
        // A chapter already in the cache returns null without touching the engine or the pending
        // marks.
        if (chapterCache.hasChapterInfo(markInfo.getChapterIndex())) {
            return null;
        }
        // The engine's data for this chapter is released before the callouts are set and the
        // superclass loads it.
        pageListener.releaseChapter(getChapterCache(), markInfo.getChapterIndex());
        List<PageInfo> calloutItems = collectAndRemoveMarks(markInfo);
        ChapterInfo chapterInfo = super.loadChapter(markInfo, pageViewHolder);
        if (annotationManager != null) {
            // The manager's data for the chapter is cleared on every load that gets past the cache
            // check, even when no marks follow.
            annotationManager.clearChapter(markInfo.getChapterIndex());
        }
        if (chapterInfo == null || calloutItems.isEmpty()) {
            return chapterInfo;
        }
        List<PageInfo> plainItems = extractDecorated(markInfo, calloutItems);
        if (plainItems.isEmpty()) {
            return chapterInfo;
        }
        // 标记类型与翻页类型的组合决定标记的重新定位方式
        int originMarkType = markInfo.getOriginMarkType();
        int turnType = markInfo.getTurnType();
        // The flags are tested in this order, so origin 2 with turn 2 moves offsets back, origin 3
        // with turn 6 resets to page 0, origin 2 with turn 0 also resets to page 0, and origin 4
        // or 5 moves marks to the mark's page. Any other pair keeps the chapter info from the
        // superclass.
        boolean nextRetreatFlag = originMarkType == 2 && turnType == 2;
        boolean nextPassLessFlag = originMarkType == 2 && turnType == 0;
        boolean nextBreakFlag = originMarkType == 3 && turnType == 6;
        if (nextRetreatFlag) {
            adjustOffsetBackwards(markInfo, plainItems);
        } else if (nextBreakFlag) {
            resetMarksToStart(markInfo, plainItems);
        } else if (nextPassLessFlag) {
            resetMarksOnNextPage(markInfo, plainItems);
        } else if (originMarkType == 4 || originMarkType == 5) {
            relocateToPageEnd(markInfo, plainItems);
        } else {
            return chapterInfo;
        }
        int chapterIndex = markInfo.getChapterIndex();
        // Fetched again because the relocated marks have been pushed into the engine after the
        // superclass load.
        chapterInfo = pageListener.getChapterInfoById(getChapterCache(), chapterIndex);
        if (originMarkType == 4) {
            // Only origin type 4 recomputes the mark's page index against the refreshed chapter.
            markInfo.computePageIndex();
        }
        return chapterInfo;
    }

    /**
     * Returns the undecorated marks without touching decorators or the engine; loadChapterInfo
     * uses it in place of extractDecorated.
     */
    private List<PageInfo> collectPlainMarks(MarkInfo markInfo, List<PageInfo> pageInfoList) {
        List<PageInfo> plainItems = new ArrayList<>();
        for (PageInfo pageInfo : pageInfoList) {
            if (shouldSkipMark(markInfo, pageInfo)) {
                continue;
            }
            if (pageInfo.getContentDecorator() == null) {
                plainItems.add(pageInfo);
            }
        }
        return plainItems;
    }

    /**
     * Only the last decorated item in the list is kept and handled. For origin type 4 with a
     * chapter-text-offset bookmark, its decorator takes the bookmark offset and a length of 400,
     * the engine gets it synchronously, and an unload of the chapter is queued. Otherwise offset
     * and length are zeroed and the page info is set on the executor. The undecorated marks are
     * returned.
     */
    private List<PageInfo> extractDecorated(MarkInfo markInfo, List<PageInfo> pageInfoList) {
        List<PageInfo> plainItems = new ArrayList<>();
        boolean textOffsetFlag = false;
        PageInfo decoratedInfo = null;
        for (PageInfo pageInfo : pageInfoList) {
            if (shouldSkipMark(markInfo, pageInfo)) {
                continue;
            }
            DataObject.AthObjContentDecorater contentDecorator = pageInfo.getContentDecorator();
            if (contentDecorator != null) {
                if (markInfo.getOriginMarkType() == 4) {
                    Bookmark bookmark = markInfo.getBookmark();
                    if (bookmark != null) {
                        int type = bookmark.getType();
                        int offset = bookmark.getOffset();
                        if (type == DataObject.AthBookkMarkType.CHAPTER_TEXT_OFFSET.ordinal()) {
                            contentDecorator.offset = offset;
                            contentDecorator.length = 400;
                            textOffsetFlag = true;
                        }
                    }
                }
                decoratedInfo = pageInfo;
            } else {
                plainItems.add(pageInfo);
            }
        }
        if (decoratedInfo != null) {
            if (textOffsetFlag) {
                pageListener.setPageInfo(getChapterCache(), markInfo.getChapterIndex(), decoratedInfo);
                contentDecorator.decorateChapter(pageListener, getChapterCache(), markInfo);
            } else {
                DataObject.AthObjContentDecorater contentDecorator1 = decoratedInfo.getContentDecorator();
                if (contentDecorator1 != null) {
                    contentDecorator1.offset = 0;
                    contentDecorator1.length = 0;
                }
                contentDecorator.decorateChapterWithItem(pageListener, getChapterCache(), markInfo, decoratedInfo);
            }
        }
        return plainItems;
    }

    /**
     * Does not modify pendingMarks: it returns a copy of it without the callouts. List.remove
     * drops only the first equal entry, so duplicates of a callout stay in the copy. The engine
     * receives the callout list even when it is empty.
     */
    private List<PageInfo> collectAndRemoveMarks(MarkInfo markInfo) {
        int chapterIndex = markInfo.getChapterIndex();
        List<PageInfo> remaining = new ArrayList<>(pendingMarks);
        List<PageInfo> callouts = new ArrayList<>();
        for (PageInfo pageInfo : pendingMarks) {
            if (shouldSkipMark(markInfo, pageInfo)) {
                continue;
            }
            if (isCallbackMark(pageInfo)) {
                callouts.add(pageInfo);
                remaining.remove(pageInfo);
            }
        }
        pageListener.setPageInfos(getChapterCache(), chapterIndex, callouts);
        return remaining;
    }

    private boolean isCallbackMark(PageInfo pageInfo) {
        int wordCount = pageInfo.getWordCount();
        // && binds tighter than ||, so this means word count 4, or word count 3 on an invisible
        // mark.
        return wordCount == 4 || wordCount == 3 && !pageInfo.isVisible();
    }

    /**
     * 设置章节下一页变第一页时的标记数据。
     *
     * @param markInfo  The current marker.
     * @param pageInfos The collection of marks.
     */
    private void resetMarksOnNextPage(final MarkInfo markInfo, List<PageInfo> pageInfos) {
        if (pageInfos == null || pageInfos.isEmpty()) {
            return;
        }
        int chapterIndex = markInfo.getChapterIndex();
        List<PageInfo> callouts = new ArrayList<>();
        for (PageInfo pageInfo : pageInfos) {
            if (shouldSkipMark(markInfo, pageInfo)) {
                continue;
            }
            callouts.add(pageInfo);
            if (pageInfo.getWordCount() == 1) {
                pageInfo.setPageIndex(0);
                pageInfo.setOffset(-1);
            }
        }
        pageListener.setPageInfos(getChapterCache(),
                chapterIndex, callouts);
    }

    @Override
    public ChapterInfo loadChapterInfo(int chapterIndex) {
        // The engine's chapter data is released before the callouts are set and the chapter loads.
        pageListener.releaseChapter(getChapterCache(), chapterIndex);
        final MarkInfo markInfo = getChapterCache().getMarkInfo();
        int markChapterIndex = markInfo.getChapterIndex();
        MarkInfo currentMark;
        // The cache's own mark is used when it points into this chapter; otherwise a mark at the
        // chapter start stands in, which later selects resetMarksOnNextPage.
        if (markChapterIndex == chapterIndex) {
            currentMark = markInfo;
        } else {
            currentMark = MarkInfo.forChapterStart(
                    getSecondaryController(), chapterIndex);
        }
        List<PageInfo> calloutItems = collectAndRemoveMarks(currentMark);
        ChapterInfo chapterInfo = super.loadChapterInfo(chapterIndex);
        if (!calloutItems.isEmpty()) {
            // Decorated items are filtered out and left unhandled on this path.
            List<PageInfo> plainItems = collectPlainMarks(currentMark, calloutItems);
            if (!plainItems.isEmpty()) {
                if (markChapterIndex == chapterIndex) {
                    relocateToPageEnd(currentMark, plainItems);
                } else {
                    resetMarksOnNextPage(currentMark, plainItems);
                }
                chapterInfo = pageListener.getChapterInfoById(getChapterCache(), chapterIndex);
                if (markChapterIndex == chapterIndex) {
                    // Recomputed on the cache's mark, which is the same object as currentMark in
                    // this branch.
                    getChapterCache().getMarkInfo().computePageIndex();
                }
            }
        }
        // Cleared even when no marks were relocated.
        if (annotationManager != null) {
            annotationManager.clearChapter(chapterIndex);
        }
        return chapterInfo;
    }

    @Override
    public void setCurrentPageIndex(int index) {
        super.setCurrentPageIndex(index);
        if (annotationManager != null) {
            // The manager is cleared with the page index passed in, the same value handed to the
            // superclass.
            annotationManager.clearChapter(index);
        }
    }

    @Override
    public void invalidateLayout() {
        super.invalidateLayout();
        if (annotationManager != null) {
            // A layout change discards the manager's whole cache, not just one chapter.
            annotationManager.clearCache();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (annotationManager != null) {
            annotationManager.onDestroy();
        }
    }

    /**
     * 排除不相关的标记类型。
     *
     * @param markInfo The current marker.
     * @param pageInfo The page information.
     * @return True if the item should be ignored, otherwise false.
     */
    public boolean shouldSkipMark(MarkInfo markInfo, PageInfo pageInfo) {
        // Always false here, so every mark is processed unless a subclass overrides this.
        return false;
    }

    /**
     * 将标记定位到当前标记所在的页。
     *
     * @param mi        The current tag.
     * @param pageInfos The collection of tags.
     */
    private void relocateToPageEnd(MarkInfo mi, List<PageInfo> pageInfos) {
        // computePageIndex runs first so that getPageIndex reflects the current layout. Marks with
        // word count 1 then move to that page with offset -1. Example: the mark resolves to page
        // 3, so a word-count-1 mark gets page 3.
        if (pageInfos == null || pageInfos.isEmpty()) {
            return;
        }
        int chapterIndex = mi.getChapterIndex();
        mi.computePageIndex();
        int pageCount = mi.getPageIndex();
        final List<PageInfo> plain = new ArrayList<>();
        for (PageInfo pageInfo : pageInfos) {
            if (shouldSkipMark(mi, pageInfo)) {
                continue;
            }
            plain.add(pageInfo);
            if (pageInfo.getWordCount() == 1) {
                pageInfo.setPageIndex(pageCount);
                pageInfo.setOffset(-1);
            }
        }
        pageListener.setPageInfos(getChapterCache(), chapterIndex, plain);
    }

    /**
     * 根据上一章的页数与字符位置调整标记偏移量。
     *
     * @param mi        The current marker.
     * @param pageInfos The collection of marks.
     */
    private void adjustOffsetBackwards(MarkInfo mi, List<PageInfo> pageInfos) {
        // Marks with word count 1 go to page 0. When no mark in the list has word count 3, their
        // offset becomes gap - (previous chapter page count - 1 - last char position). Example:
        // gap 10, 12 pages, position 5 gives 10 - (12 - 1 - 5) = 4. With empty text or chapter 0
        // both stay at their defaults, -1 and 0, and the offset equals the gap.
        if (pageInfos == null || pageInfos.isEmpty()) {
            return;
        }
        int currentChapterIndex = mi.getChapterIndex();
        ChapterCache chapterCache = getChapterCache();

        final List<PageInfo> result = new ArrayList<>();
        for (PageInfo pageInfo : pageInfos) {
            if (shouldSkipMark(mi, pageInfo)) {
                continue;
            }
            result.add(pageInfo);
            String text = pageInfo.getText();
            if (pageInfo.getWordCount() == 1) {
                pageInfo.setPageIndex(0);
                pageInfo.setOffset(-1);
                boolean hasFooterNote = false;
                // Scans the whole input list, including skipped marks, and gives the same answer
                // for every word-count-1 mark.
                for (PageInfo item : pageInfos) {
                    if (item.getWordCount() == 3) {
                        hasFooterNote = true;
                        break;
                    }
                }
                if (!hasFooterNote) {
                    int charPositionPre = -1;
                    int preChapterPageCount = 0;
                    if (!TextUtils.isEmpty(text) && currentChapterIndex > 0) {
                        TextInfo textInfo = pageListener.getPageTextInfo(
                                chapterCache, currentChapterIndex - 1, text);
                        if (textInfo != null) {
                            List<Integer> charPositions = textInfo.getCharPositions();
                            if (charPositions != null && !charPositions.isEmpty()) {
                                // Only the last character position found in the previous chapter
                                // is used.
                                charPositionPre = charPositions.get(charPositions.size() - 1);
                            }
                        }
                        ChapterInfo preChapterInfo = getChapterInfo(currentChapterIndex - 1);
                        // The count stays 0 when the previous chapter is missing or has no pages.
                        if (preChapterInfo != null && preChapterInfo.getPageCount() > 0) {
                            preChapterPageCount = preChapterInfo.getPageCount();
                        }
                    }
                    pageInfo.setOffset(pageInfo.getGap() - (preChapterPageCount - 1 - charPositionPre));
                }
            }
        }
        pageListener.setPageInfos(getChapterCache(), currentChapterIndex, result);
    }

    /**
     * 设置章节跳转至首页标记。
     *
     * @param markInfo  The current marker.
     * @param pageInfos The collection of marks.
     */
    private void resetMarksToStart(MarkInfo markInfo,
                                   List<PageInfo> pageInfos) {
        // Same outcome as resetMarksOnNextPage: word-count-1 marks go to page 0 with offset -1 and
        // all marks not skipped go to the engine.
        int chapterIndex = markInfo.getChapterIndex();
        if (pageInfos == null || pageInfos.isEmpty()) {
            return;
        }
        final List<PageInfo> callouts = new ArrayList<>();
        for (PageInfo pageInfo : pageInfos) {
            if (shouldSkipMark(markInfo, pageInfo)) {
                continue;
            }
            callouts.add(pageInfo);
            if (pageInfo.getWordCount() == 1) {
                pageInfo.setPageIndex(0);
                pageInfo.setOffset(-1);
            }
        }
        pageListener.setPageInfos(getChapterCache(),
                chapterIndex, callouts);
    }

}
