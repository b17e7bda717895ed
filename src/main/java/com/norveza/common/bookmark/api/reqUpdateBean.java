/*
 * Holds one book's entry for the JSON array from BookmarkUpdateRequest.buildUpdateJson, which Gson
 * writes under these field names. chapterNum is filled from the listOid element at the same index.
 */
package com.norveza.common.bookmark.api;

import java.io.Serializable;

public class reqUpdateBean implements Serializable {

    private static final long serialVersionUID = 1L;

    // 书籍ID
    private String bookId;
    // 章节数
    private String chapterNum;
    /**
     * Filled from the listupdatetime element at the same index, and kept and sent as a plain
     * string.
     */
    private String anyUpTime;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(String chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getAnyUpTime() {
        return anyUpTime;
    }

    public void setAnyUpTime(String anyUpTime) {
        this.anyUpTime = anyUpTime;
    }

}
