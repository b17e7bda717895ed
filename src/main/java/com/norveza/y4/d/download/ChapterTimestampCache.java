/*
 * Keeps the latest known update time per chapter ID in a process-wide concurrent map.
 */
package com.norveza.y4.d.download;

import com.norveza.y4.d.db.ChapterDownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 章节更新时间管理类
 */
public class ChapterTimestampCache {
    private static final Map<Long, Long> chapterTimestamps = new ConcurrentHashMap<>();


    /**
     * Returns the larger of the cached and given times, dropping the entry once the given time
     * catches up: cached 200 with 150 returns 200; with 250 it returns 250 and removes the entry.
     */
    public static long resolveLatestTime(long chapterId, long updateTime) {
        long timeKey = updateTime;
        if (chapterTimestamps.containsKey(chapterId)) {
            long cacheTimeKey = chapterTimestamps.get(chapterId);
            if (cacheTimeKey>updateTime){
                timeKey=cacheTimeKey;
            }else {
                chapterTimestamps.remove(chapterId);
            }
        }
        return timeKey;
    }

    public static void notifyDownloadState(ChapterDownloadInfo downloadInfo) {
    }
}
