/*
 * Mutable record for one chapter's audio: the book and chapter it belongs to, the audio URL and
 * its length, where the downloaded file lives locally with its md5 and sizes, names and a cover
 * for display, and several status flags. It has no Parcel support, unlike the other beans here.
 */
package com.bravadex.android.audio.bean;

/**
 * Description: 听书下载信息实体类
 */

public class VoiceDownloadInfo {
    private String bookId;
    private String chapterId;
    private String mAudioUrl;
    private long mDuration;
    private int mProgress;
    /**
     * The default of 0 is the value that isNormalType treats as normal.
     */
    private int mType;
    private String filePath;//下载的文件保存在本地的路径
    private String fileName;//下载的文件保存在本地的文件名
    private String md5;//文件md5
    private long fileSize;//文件大小
    private long downloadedSize;//已下载的大小
    private boolean completed;
    private String bookName;
    private String chapterName;
    private String imageUrl;
    private long bufferedDuration;//已缓冲的时长（秒）
    private boolean cached;
    private boolean offline;
    private boolean needBuy;

    /**
     * Returns the bookId field under the name BizId, and setBizId writes that same field.
     */
    public String getBizId() {
        return bookId;
    }

    public void setBizId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        mAudioUrl = audioUrl;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the same imageUrl value as getImageUrl, so the two names can be used
     * interchangeably.
     */
    public String getCoverUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getBufferedDuration() {
        return bufferedDuration;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isNeedBuy() {
        return needBuy;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * True only when mType is exactly 0. This includes an instance on which setType was never
     * called. Any other number, such as 1, gives false.
     */
    public boolean isNormalType() {
        return mType == 0;
    }

    @Override
    public String toString() {
        // Builds a one-line log string from the chapter id, audio URL, duration and progress.
        return "cid=" + getChapterId() + " audioUrl=" + getAudioUrl() + " duration=" + getDuration() + " progress=" + getProgress() + " duration=" + getDuration();
    }
}
