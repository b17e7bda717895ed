/*
 * Callbacks fired by VerticalChapterIndex when chapter entries or page totals change.
 */
package com.bravadex.android.readsdk.view.reader.vertical;

public interface ChapterChangeListener {
    void onChaptersChanged();

    void onPageCountChanged();
}
