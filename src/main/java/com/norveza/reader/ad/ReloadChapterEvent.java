/*
 * Event object carrying a chapter index through a read-only getter.
 */
package com.norveza.reader.ad;

/**
 * 重新加载章节事件
 */
public class ReloadChapterEvent {
    private int chapterIndex;

    public int getChapterIndex() {
        return chapterIndex;
    }
}
