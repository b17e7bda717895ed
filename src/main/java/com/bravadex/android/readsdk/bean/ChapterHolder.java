/*
 * Wraps a single ChapterInfo given at construction; it has no setter, so the reference is never
 * replaced.
 */
package com.bravadex.android.readsdk.bean;

public class ChapterHolder {
    private ChapterInfo chapter;

    public ChapterHolder(ChapterInfo chapter) {
        this.chapter = chapter;
    }

    public ChapterInfo getChapter() {
        return chapter;
    }
}
