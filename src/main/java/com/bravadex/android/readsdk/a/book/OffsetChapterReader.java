/*
 * Adds prefixCount placeholder chapters with negative keys to the chapter map after the wrapped
 * initReader runs, and while prefixCount is positive reports the first placeholder as the reading
 * chapter. For prefixCount 3 the keys are -3, -2 and -1.
 */
package com.bravadex.android.readsdk.a.book;

import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.exception.ReadSdkException;

import java.util.Map;

/**
 * 章节偏移Delegate，在章节列表前插入指定数量的占位章节（章节下标为负数）。
 */
public class OffsetChapterReader extends ReaderDelegate {

    private int prefixCount;

    protected OffsetChapterReader() {
        super(null);
    }

    /**
     * Must be set before initReader, the only place placeholders are added; zero or less adds
     * none.
     */
    public void setPrefixCount(int prefixCount) {
        this.prefixCount = prefixCount;
    }

    private void addPlaceholderChapters(Map<Integer, ChapterInfo> infoList) {
        if (prefixCount > 0 && infoList != null) {
            for (int i = 0; i < prefixCount; i++) {
                ChapterInfo chapterInfo = new ChapterInfo();
                int chapterIndex = i - prefixCount;
                chapterInfo.setChapterIndex(chapterIndex);
                infoList.put(chapterIndex, chapterInfo);
            }
        }
    }

    @Override
    public void initReader() throws ReadSdkException {
        super.initReader();
        addPlaceholderChapters(getChapterInfoList());
    }

    @Override
    public int getCurrentCatalogIndex() {
        int catalogIndex = super.getCurrentCatalogIndex();
        return catalogIndex < 0 ? 0 : catalogIndex;
    }

    @Override
    public int getReadingPageIndex() {
        if (prefixCount > 0) {
            // Subtracts the placeholders and one more from the delegated count: a count of 13 with
            // prefixCount 3 returns 9.
            return super.getChapterCount() - prefixCount - 1;
        } else {
            return super.getReadingPageIndex();
        }
    }

    @Override
    public int getReadingChapterIndex() {
        if (prefixCount > 0) {
            return -prefixCount;
        } else {
            return super.getReadingChapterIndex();
        }
    }

}
