package com.norveza.reader.ad;

import java.util.List;

/**
 * 激励视频免费下载的一段章节：首末章节、章节列表与数量、包大小、是否已解锁下载
 */
public class ChapterBatchInfo {

    private String firstChapterId;
    private String lastChapterId;
    private List<String> chapterIds;
    private int chapterCount;
    private long bagSize;
    private boolean downloadUnlocked;

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public String getLastChapterId() {
        return lastChapterId;
    }

    public List<String> getChapterIds() {
        return chapterIds;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public long getBagSize() {
        return bagSize;
    }

    public boolean getDownloadUnlocked() {
        return downloadUnlocked;
    }
}
