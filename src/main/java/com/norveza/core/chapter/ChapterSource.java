/*
 * Declares how chapter content is requested, how catalog updates are checked and how a
 * BookDataStore is supplied. ChapterFetcher implements it.
 */
package com.norveza.core.chapter;

import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.bean.ChapterRequest;

public interface ChapterSource {
    public ChapterInfoBean getChapter(ChapterRequest request);
    /**
     * getChapter takes the same request type and is the non-deprecated counterpart.
     */
    @Deprecated
    public ChapterInfoBean getChapterLegacy(ChapterRequest request);
    public int checkChapterUpdate(
            String uid, String bookId, String sourceId, String batchId, String chapterId);
    public void setDataStore(BookDataStore store);
}
