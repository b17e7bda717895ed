/*
 * Gives a ReaderListener whose every callback has an empty body. A caller can subclass it and
 * override only the events it cares about: chapter loads, page updates and selection, auto-turn
 * and loading changes, page and book lifecycle, and reaching the first or last page or a chapter
 * boundary.
 */
package com.bravadex.android.readsdk.api;

import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;

public class EmptyReadListener implements ReaderListener {
    @Override
    public void onChapterLoaded(int type, ChapterInfo chapterInfo) {

    }

    @Override
    public void onPageUpdated(MarkInfo markInfo) {

    }

    @Override
    public void onPageSelected(MarkInfo markInfo) {

    }

    @Override
    public void onAutoTurnChanged(boolean autoTurning) {

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onPageCreated() {

    }

    @Override
    public void onPageDestroyed() {

    }

    @Override
    public void onBookOpened() {

    }

    @Override
    public void onBookClosed() {

    }

    @Override
    public void onFirstPageShown() {

    }

    @Override
    public void onLastPageShown() {

    }

    @Override
    public void onChapterStart() {

    }

    @Override
    public void onChapterEnd() {

    }
}
