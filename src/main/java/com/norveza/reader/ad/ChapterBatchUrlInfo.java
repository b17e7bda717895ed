package com.norveza.reader.ad;

import java.util.List;

/**
 * 一段章节的下载地址；章节 id 由请求方按同一 key 填入
 */
public class ChapterBatchUrlInfo {

    private String url;
    private boolean downloadUnlocked;
    private List<String> chapterIds;

    public String getUrl() {
        return url;
    }

    public boolean getDownloadUnlocked() {
        return downloadUnlocked;
    }

    public List<String> getChapterIds() {
        return chapterIds;
    }

    public void setChapterIds(List<String> chapterIds) {
        this.chapterIds = chapterIds;
    }
}
