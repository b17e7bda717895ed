package com.norveza.reader.ad;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一个可批量下载的章节包：首尾章节、包内章节、包大小，以及是否已解锁下载
 */
public class ChapterBatchInfo {

    @SerializedName("firstChapterId")
    private String firstChapterId;
    @SerializedName("lastChapterId")
    private String lastChapterId;
    @SerializedName("chapterIds")
    private List<String> chapterIds;
    @SerializedName("chapterCount")
    private int chapterCount;
    @SerializedName("bagSize")
    private long bagSize;
    @SerializedName("downloadUnlocked")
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
