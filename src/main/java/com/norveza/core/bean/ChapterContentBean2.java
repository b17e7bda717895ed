/*
 * Carries the result of loading one chapter's content: a status code and message, the content as
 * text and/or raw bytes, a list of page indexes, and several numeric details. Only code, message,
 * chapterContent, chapterBytes and pageIndexes have setters here. chapterIntro, duration, bagSize,
 * sampleDuration and contentType have getters only, so within this class they keep their defaults
 * of null or 0.
 */
package com.norveza.core.bean;

import java.util.List;

/**
 * 章节内容JavaBean
 */
public class ChapterContentBean2 {

    private int code;

    private String message;

    private String chapterContent;

    /**
     * The array is stored and returned by reference, so edits made by any holder show through
     * everywhere.
     */
    private byte[] chapterBytes;

    private List<Integer> pageIndexes;

    private String chapterIntro;

    private long duration;

    private long bagSize;

    private long sampleDuration;

    private int contentType;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public byte[] getChapterBytes() {
        return chapterBytes;
    }

    public void setChapterBytes(byte[] chapterBytes) {
        this.chapterBytes = chapterBytes;
    }

    public List<Integer> getPageIndexes() {
        return pageIndexes;
    }

    public void setPageIndexes(List<Integer> pageIndexes) {
        this.pageIndexes = pageIndexes;
    }

    public String getChapterIntro() {
        return chapterIntro;
    }

    public long getDuration() {
        return duration;
    }

    public long getBagSize() {
        return bagSize;
    }

    public long getSampleDuration() {
        return sampleDuration;
    }

    public int getContentType() {
        return contentType;
    }
}
