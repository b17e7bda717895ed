/*
 * Wraps a ReadController through DecoratingLoader and reports chapter loading stages to the reader
 * presenter. Loading a chapter notifies the presenter before an uncached load and after every
 * load. Loading chapter info posts a failure callback to the UI thread, then reports a preload
 * afterwards. When every page before the target holds appended text, resolving a URI moves the
 * result to page 0. The presenter decides whether a mark is skipped. Most steps allow a missing
 * presenter, but URI resolution needs one set.
 */
package com.norveza.android.reader.control;

import android.text.TextUtils;

import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.bean.PositionInfo;
import com.bravadex.android.readsdk.a.book.DecoratingLoader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.page.PageViewHolder;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.android.reader.settings.ReaderSettings;

import java.util.ArrayList;
import java.util.List;

public class ReadingController extends DecoratingLoader {
    private ReaderPresenter readerCallback;

    public ReadingController(ReadController readController) {
        super(readController);
    }

    public void setReaderCallback(ReaderPresenter readerCallback) {
        this.readerCallback = readerCallback;
    }

    @Override
    public MarkInfo getStartMarkInfo() {
        if (readerCallback != null && readerCallback.isSelectionEnabled()) {
            // When selection is enabled, loading starts from the turn-type-9 mark instead of the
            // base class's start mark.
            return MarkInfo.forTurnType(9);
        }
        return super.getStartMarkInfo();
    }

    @Override
    public ChapterInfo loadChapter(MarkInfo markInfo, final PageViewHolder pageViewHolder) {
        // Checked before the base load, so onMarkPrepared fires only for chapters that are not in
        // the cache when the call starts.
        boolean inCache = this.getChapterCache().hasChapterInfo(markInfo.getChapterIndex());
        if (!inCache && readerCallback != null) {
            readerCallback.onMarkPrepared(markInfo);
        }

        ChapterInfo chapterContent = super.loadChapter(markInfo, pageViewHolder);

        if (readerCallback != null) {
            readerCallback.onMarkRestored(markInfo);
        }

        return chapterContent;
    }

    @Override
    public ChapterInfo loadChapterInfo(final int chapterIndex) {
        // Posted to the UI thread on every call and not awaited, so its timing against the base
        // load below is not fixed.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readerCallback != null) {
                    readerCallback.onChapterFailed(chapterIndex);
                }
            }
        });
        ChapterInfo chapterContent = super.loadChapterInfo(chapterIndex);

        if (readerCallback != null) {
            readerCallback.onChapterPreload(chapterIndex);
        }
        return chapterContent;
    }

    @Override
    public PositionInfo getPageInfoOfUri(String uri) {
        int chapterIndex = getChapterIndexOfUri(uri);
        PositionInfo pageInfoOfUri = super.getPageInfoOfUri(uri);
        // Needs the presenter to be set; unlike the other overrides, this method has no null
        // check.
        ReadBookInfo bookInfo = readerCallback.getBookInfo();
        List<Integer> midePageIndexes = new ArrayList<>();
        // Full screen and non-scroll mode are the defaults when the settings manager or its
        // settings are missing; together they choose which appended pages the book builds.
        boolean isFullScreen = true;
        boolean isScrollPageTurnType = false;
        ReadSettingsPresenter readSettingsPresenter = readerCallback.getSettingsManager();
        if (readSettingsPresenter != null) {
            ReaderSettings readerSettings = readSettingsPresenter.getSettings();
            if (readerSettings != null) {
                isFullScreen = readerSettings.isFullScreen();
                isScrollPageTurnType = readerSettings.getPageTurnMode() == PageTurningMode.MODE_SCROLL.ordinal();
            }
        }
        List<PageInfo> pageAppendInfos = bookInfo.buildPageAppendInfos(isFullScreen, isScrollPageTurnType);
        if (pageAppendInfos != null && !pageAppendInfos.isEmpty()) {
            for (PageInfo pageAppendInfo : pageAppendInfos) {
                // Gathers the positions reported for each appended page's text in this chapter
                // into one list, duplicates included; the check below treats them as page indexes.
                List<Integer> mideIndexes = pageListener.getPageTextInfo(getChapterCache(), chapterIndex, pageAppendInfo.getText()).getCharPositions();
                if (mideIndexes != null && !mideIndexes.isEmpty()) {
                    midePageIndexes.addAll(mideIndexes);
                }
            }
        }

        if (!midePageIndexes.isEmpty()) {
            int targetPageIndex = pageInfoOfUri.index;
            // 目标页之前全是附加页时，定位到第一页
            boolean isAllLogo = true;
            // For example, target page 3 with collected indexes {0,1,2} leaves isAllLogo true, so
            // the result becomes page 0 with the original offset. If any of 0 to 2 is missing, the
            // target page is kept.
            for (int i = 0; i < targetPageIndex; i++) {
                if (!midePageIndexes.contains(i)) {
                    isAllLogo = false;
                    break;
                }
            }
            if (isAllLogo) {
                pageInfoOfUri = new PositionInfo(0, pageInfoOfUri.offset);
            }
        }

        return pageInfoOfUri;
    }

    @Override
    public boolean shouldSkipMark(MarkInfo markInfo, PageInfo pageInfo) {
        // No skip is asked for a null page, a page with empty text, or when no presenter is set.
        if (pageInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(pageInfo.getText())) {
            return false;
        }

        if (readerCallback == null) {
            return false;
        }
        return readerCallback.shouldInterceptMark(markInfo, pageInfo);
    }

}
