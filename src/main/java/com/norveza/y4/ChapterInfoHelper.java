/*
 * Fills a chapter's index, cid and oid from one index: cid is the index as text, oid is one
 * higher.
 */
package com.norveza.y4;

public class ChapterInfoHelper {
    /**
     * 通过章节下标设置章节的各字段
     */
    public static void applyChapterIndex(Y4ChapterInfo chapterInfo, int chapterIndex) {
        chapterInfo.setChapterIndex(chapterIndex);
        chapterInfo.setCid(String.valueOf(chapterIndex));
        chapterInfo.setOid(chapterIndex+1);
    }

}
