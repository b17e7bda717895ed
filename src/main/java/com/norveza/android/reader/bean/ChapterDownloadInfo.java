/*
 * Mutable record of one chapter's download: the book it belongs to, its position in the book,
 * download state, payment mode, source URL and size in bytes. It has only getters and setters,
 * with no checks or derived values, so every field stays null or 0 until a caller sets it.
 */
package com.norveza.android.reader.bean;

/**
 * 章节下载信息
 */
public class ChapterDownloadInfo {
    
    /**
     * 书籍ID
     */
    private String bookId;

    /**
     * 章节序号
     */
    private int chapterIndex;

    /**
     * 章节下载状态
     */
    private int downloadState;
    
    /**
     * 付费方式
     */
    private int payMode;

    /**
     * 章节URL
     */
    private String chapterUrl;

    /**
     * 文件大小
     */
    private int byteSize;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public int getByteSize() {
        return byteSize;
    }

    /**
     * byteSize is an int, so the largest size it can hold is Integer.MAX_VALUE bytes, about 2 GB.
     */
    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }
    
}
