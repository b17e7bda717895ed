/*
 * Holds the record for one image in chapter content: its chapter index, an inner path, an online
 * URL, a local path, a byte size, the pages it relates to and a bit field of flags. Each value is
 * stored and returned as given, with no checks.
 */
package com.bravadex.android.readsdk.bean;

import java.util.ArrayList;

/**
 * 图片item
 */
public class OnlineInfo {

    private int chapterIndex;
    private String innerPath;
    private String onlineUrl;

    private String localPath;
    private int byteSize;
    /**
     * Null until setRelatedPages is called; the getter returns this same list reference, so
     * changes made through it are seen here.
     */
    private ArrayList<RelatedPage> relatedPages;

    /**
     * Read only through isFlagSet, which tests the bit with value 4; the other bits are kept but
     * not read by this class.
     */
    private int flags;

    public void setChapterIndex(int index) {
        chapterIndex = index;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getInnerPath() {
        return innerPath;
    }

    public void setInnerPath(String innerPath) {
        this.innerPath = innerPath;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }

    public ArrayList<RelatedPage> getRelatedPages() {
        return relatedPages;
    }

    public void setRelatedPages(ArrayList<RelatedPage> relatedPages) {
        this.relatedPages = relatedPages;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Masks the bit with value 4, e.g. flags 5 (binary 101) gives true and flags 3 (binary 011)
     * gives false.
     */
    public boolean isFlagSet() {
        return (flags & 4) == 4;
    }
}
