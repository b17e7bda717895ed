/*
 * Reports which catalog entry the reader is in and moves between entries. A catalog index passed
 * to jumpSpecifiedCatalog is kept in specifiedCatalogIndex and reported as the current entry until
 * updateMark clears it. Otherwise the entry is derived from the chapter and page index held in the
 * chapter cache. The next and previous methods build on that index and return a status code: 0
 * when there is no catalog, 2 or 6 after a jump, and 4 or 8 after telling the callback manager
 * that no further chapter exists.
 */
package com.bravadex.android.readsdk.a.book;

import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.util.CommonUtils;

import java.util.List;

public class CatalogNavigator extends BookLoader {

    /**
     * -1 means no jumped-to entry is pending, so the current entry is derived from the cache
     * position.
     */
    private int specifiedCatalogIndex = -1;

    @Override
    public void bindBookPath(String bookPath) throws ReadSdkException {
        super.bindBookPath(bookPath);
        // Clears the chapter loader's cache for this chapter cache after the superclass binds the
        // new path, so content cached before the rebinding is dropped.
        chapterLoader.clearCache(getChapterCache());
    }

    @Override
    public int getCurrentCatalogIndex() {
        if (specifiedCatalogIndex != -1) {
            return specifiedCatalogIndex;
        }
        List<CatalogInfo> catalogInfoList = getCatalogInfoList();
        if (catalogInfoList == null || catalogInfoList.isEmpty()) {
            return 0;
        }
        // 查找当前阅读位置所属的目录项
        ChapterCache chapterCache = getChapterCache();
        int chapterIndex = chapterCache.getChapterIndex();
        int pageIndex = chapterCache.getPageIndex();
        int resultIndex = -1;
        // The scan relies on entries being ordered by chapter and then by page. Example: entries
        // (chapter, page) = (0,-1), (1,0), (1,5), (2,-1) with the reader at chapter 1 page 3.
        // Entry 1 starts on or before page 3, so resultIndex becomes 1. Entry 2 starts at page 5,
        // so 1 is returned. At page 7, entry 2 is kept instead, and entry 3, which is in a later
        // chapter, returns 2.
        for (int i = 0; i < catalogInfoList.size(); i++) {
            int catalogChapterIndex = catalogInfoList.get(i).getChapterIndex();
            int catalogPageIndex = catalogInfoList.get(i).getPageIndex();
            if (catalogChapterIndex != chapterIndex) {
                if (catalogChapterIndex > chapterIndex) {
                    if (i > 0) {
                        return i - 1;
                    }
                    return 0;
                }
            } else {
                // An entry of the reader's chapter with a negative page index covers the whole
                // chapter and is returned at once.
                if (catalogPageIndex < 0) {
                    return i;
                }
                if (catalogPageIndex > pageIndex) {
                    if (resultIndex < 0) {
                        if (i > 0) {
                            resultIndex = i - 1;
                            int cIndex = catalogInfoList.get(resultIndex).
                                    getChapterIndex();
                            // When the first entry of the reader's chapter already starts after
                            // the current page, the entry before it belongs to an earlier chapter,
                            // so this chapter's first entry is returned instead.
                            if (cIndex != catalogChapterIndex) {
                                return i;
                            }
                        } else {
                            return 0;
                        }
                    }
                    return resultIndex;
                } else {
                    resultIndex = i;
                }
            }
        }
        // Still negative only when every entry belongs to an earlier chapter than the reader's, so
        // the last entry is used.
        if (resultIndex < 0) {
            return catalogInfoList.size() - 1;
        }
        return resultIndex;
    }

    @Override
    public void jumpSpecifiedCatalog(int catalogIndex) {
        super.jumpSpecifiedCatalog(catalogIndex);
        // Stored after the superclass jump, so later calls to getCurrentCatalogIndex return this
        // index without consulting the cache.
        specifiedCatalogIndex = catalogIndex;
    }

    @Override
    protected void loadDictionaries() {

    }

    @Override
    public void updateMark(MarkInfo markInfo) {
        // Cleared before the superclass updates the mark, so the current entry is again derived
        // from the reading position.
        specifiedCatalogIndex = -1;
        super.updateMark(markInfo);
    }

    private boolean hasCatalog() {
        return CommonUtils.isCollectionNotEmpty(getCatalogInfoList());
    }

    @Override
    public boolean hasNextChapter() {
        if (!hasCatalog()) {
            return false;
        }
        return getCurrentCatalogIndex() < getCatalogInfoList().size() - 1;
    }

    @Override
    public int jumpNextChapter() {
        if (!hasCatalog()) {
            return 0;
        }
        if (hasNextChapter()) {
            // Each catalog entry counts as a chapter here, so the jump moves one entry forward
            // from the current one.
            jumpSpecifiedCatalog(getCurrentCatalogIndex() + 1);
            return 2;
        }
        callbackManager.notifyNoNextChapter();
        return 4;
    }

    @Override
    public boolean hasPrevChapter() {
        if (!hasCatalog()) {
            return false;
        }
        return getCurrentCatalogIndex() > 0;
    }

    @Override
    public int jumpPreChapter() {
        if (!hasCatalog()) {
            return 0;
        }
        if (hasPrevChapter()) {
            jumpSpecifiedCatalog(getCurrentCatalogIndex() - 1);
            return 6;
        }
        callbackManager.notifyNoPrevChapter();
        return 8;
    }
}
