package com.norveza.reader.ad;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一个章节包的下载地址；章节 id 由请求方按包的 key 填回
 */
public class ChapterBatchUrlInfo {

    @SerializedName("url")
    private String url;
    @SerializedName("downloadUnlocked")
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
