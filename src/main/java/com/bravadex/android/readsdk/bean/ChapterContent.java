package com.bravadex.android.readsdk.bean;

/**
 * 章节内容：由上层提供的章节文本或缓存文件，以及文本的起止位置
 */
public class ChapterContent {
    private int chapterIndex;
    private String title;
    private String content;
    private String extraData;
    private String cachedFilePath;
    private int startIndex;
    private int endIndex;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getCachedFilePath() {
        return cachedFilePath;
    }

    public void setCachedFilePath(String cachedFilePath) {
        this.cachedFilePath = cachedFilePath;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
