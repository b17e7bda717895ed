/*
 * Collects the distinct chapter ids a reader reaches and returns them as one comma-separated
 * string. recordChapterRead resolves a mark's chapter index through the presenter's current book,
 * so the presenter needs a book before marks are recorded.
 */
package com.norveza.reader.metrics;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.reader.NorvezaReaderPresenter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 记录阅读过的章节ID
 */
public class ChapterReadTracker {

    /**
     * Duplicates are kept once, and iteration order is not fixed, so neither is the order of the
     * joined string.
     */
    private Set<String> readChapterIds = new HashSet<>();
    public final NorvezaReaderPresenter mReaderPresenter;

    public ChapterReadTracker(NorvezaReaderPresenter readerPresenter) {
        mReaderPresenter = readerPresenter;
    }

    public void recordChapterRead(MarkInfo markInfo) {
        // Marks that are null or not composed are dropped; so is an index that no chapter matches.
        if (markInfo == null || !markInfo.isComposed()) {
            return;
        }
        ReadBookInfo bookInfo = mReaderPresenter.getBookInfo();
        if (bookInfo == null) {
            return;
        }
        ChapterInfo chapterInfo = bookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        if (chapterInfo != null) {
            readChapterIds.add(chapterInfo.getCid());
        }
    }

    public String getReadChapterIds() {
        // Commas go only between ids: {a, b} gives "a,b" or "b,a", and an empty set gives an empty
        // string.
        Iterator<String> iterator = readChapterIds.iterator();
        StringBuilder str = new StringBuilder();
        while (iterator.hasNext()) {
            str.append(iterator.next());
            if (iterator.hasNext()) {
                str.append(",");
            }
        }
        return str.toString();
    }
}
