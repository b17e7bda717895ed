package com.norveza.y4.d.download;

/**
 * 批量下载中的一个章节：章节 id、名称、下载地址和文件大小（取地址时由包大小填入）
 */
public class ChapterDownloadItem {

    private String chapterId;
    private String chapterName;
    private String downloadUrl;
    private long totalSize;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setBagSize(long bagSize) {
        this.totalSize = bagSize;
    }
}
