/*
 * Describes which chapter to load and, optionally, the content to load it from. The one-argument
 * constructor leaves hasContent false, while the two-argument one sets it true even if the
 * supplied content is null.
 */
package com.bravadex.android.readsdk.engine;

import com.bravadex.android.readsdk.bean.ChapterContent;

public class ChapterRequest {
    private int chapterIndex;
    private boolean withContent;
    private ChapterContent content;

    public ChapterRequest(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        withContent = false;
    }

    public ChapterRequest(int chapterIndex, ChapterContent content) {
        this.chapterIndex = chapterIndex;
        withContent = true;
        this.content = content;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public boolean hasContent() {
        return withContent;
    }

    public ChapterContent getContent() {
        return content;
    }
}
