/*
 * Tracks reading time per page visit. startRecord opens a visit by storing the chapter and page,
 * start time and word count, and tells the listener. saveRecord closes the visit with an onRecord
 * carrying start and end times and then clears the position, so each visit is reported at most
 * once. onResume, pauseRecord and recordCurrentPage drive this from the activity lifecycle.
 */
package com.norveza.android.reader.progress;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;

/**
 * 阅读进度上报工具类，它负责统计用户的阅读时间，并通过调用上报接口，返回统计时间。统计的基本原理是，通过获取用户切换页面
 * 的时间点，以及阅读页是否处于前台运行状态，耗费一定时间标记出此切换页持续的阅读时间，通过汇总多个切换页所持续的阅读时间，
 * 计算用户的实际阅读的总时间。
 */
public class ReadTimeTracker {
    /**
     * Integer.MIN_VALUE marks "no open visit"; only the chapter and page indices are checked
     * against it.
     */
    private static int INVALID_VALUE = -0x80000000;
    private int chapterIndex = INVALID_VALUE;
    private int pageIndex = INVALID_VALUE;
    private long startTime = INVALID_VALUE;
    private int wordCount = INVALID_VALUE;
    private boolean resumed = false;
    private boolean hasPendingRecord = false;
    private final Reader reader;
    private final ReadTrackerListener listener;

    public ReadTimeTracker(Reader reader, ReadTrackerListener listener) {
        this.reader = reader;
        this.listener = listener;
    }

    public void flushRecord() {
        saveRecord(false);
    }

    public void recordCurrentPage() {
        // Reads the position from the chapter cache's mark info; opening it closes any visit still
        // open.
        MarkInfo markInfo = reader.getReadController().getChapterCache().getMarkInfo();
        startRecord(markInfo.getChapterIndex(), markInfo.getPageIndex());
    }

    /**
     * The order is: set the flag, close any pending visit, open the current page, then notify.
     */
    public void onResume() {
        resumed = true;
        if (hasPendingRecord) {
            saveRecord(false);
        }
        recordCurrentPage();
        listener.onResumed();
    }

    public void pauseRecord(boolean skipRecord) {
        resumed = false;
        // The open visit is closed with paused set to true. onPaused is sent only when no record
        // is pending.
        saveRecord(true);
        if (!skipRecord && hasPendingRecord) {
            recordCurrentPage();
        }
        if (!hasPendingRecord) {
            listener.onPaused();
        }
    }

    public void onDestroy() {
        listener.onPaused();
    }

    private void startRecord(int chapterIndex, int pageIndex) {
        // The previous visit is closed before its fields are overwritten, so turning a page sends
        // one onRecord for the old page before onPageChanged for the new one.
        if (hasPosition()) {
            saveRecord(false);
        }
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
        startTime = System.currentTimeMillis();
        // Word count is 0 when the listener disables counting.
        if (listener.isWordCountEnabled()) {
            wordCount = reader.getWordCount();
        } else {
            wordCount = 0;
        }
        listener.onPageChanged(chapterIndex, pageIndex, wordCount);
    }

    private void saveRecord(boolean paused) {
        // Does nothing without an open visit, so repeated flushes or pauses never report twice.
        if (!hasPosition()) {
            return;
        }
        listener.onRecord(chapterIndex, pageIndex, wordCount, startTime,
                System.currentTimeMillis(), paused);
        // Only the indices are cleared; startTime and wordCount keep old values until the next
        // startRecord.
        resetPosition();
    }

    private void resetPosition() {
        chapterIndex = INVALID_VALUE;
        pageIndex = INVALID_VALUE;
    }

    private boolean hasPosition() {
        return chapterIndex != INVALID_VALUE && pageIndex != INVALID_VALUE;
    }

}
