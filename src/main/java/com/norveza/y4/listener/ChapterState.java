/*
 * Mutable holder pairing a chapter id with a pending flag; a new instance has a null id and
 * pending false until the setters are called.
 */
package com.norveza.y4.listener;

/**
 *
 * @Description:章节状态
 */
public class ChapterState {
    /**
     * 是否为等待状态
     */
    private boolean pending ;
    /**
     * 章节id
     */
    private String chapterId ;

    public ChapterState() {
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }
}
