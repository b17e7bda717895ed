/*
 * Callbacks from ReadTimeTracker for page changes, finished visits with start and end times and a
 * paused flag, lifecycle changes, and whether to count words.
 */
package com.norveza.android.reader.progress;

/**
 * 阅读进度上报工具类的回调接口。
 */
public interface ReadTrackerListener {
    void onPageChanged(int chapterIndex, int pageIndex, int wordCount);

    void onRecord(int chapterIndex, int pageIndex, int wordCount, long startTime, long endTime, boolean paused);

    void onPaused();

    void onResumed();

    boolean isWordCountEnabled();
}
