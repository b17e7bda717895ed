/*
 * One book's update entry, whose JSON keys are fixed by Gson's SerializedName annotations.
 * BookmarkCheckupRequest fills only bookId, bookName and updateType, through the setters.
 * updateChapterNum and state have getters only, so items built by parseBookmarkList leave both at
 * 0.
 */
package com.norveza.common.bookmark.bean;

import com.google.gson.annotations.SerializedName;

public class BookmarkUpdateItem {

    @SerializedName("bookId")
    private String bookId;
    @SerializedName("bookName")
    private String bookName;
    @SerializedName("updateType")
    private String updateType;
    /**
     * Stays 0 for items built by BookmarkCheckupRequest.parseBookmarkList, which never reads this
     * key.
     */
    @SerializedName("updateChapterNum")
    private int updateChapterNum;
    @SerializedName("state")
    private int state;

    public BookmarkUpdateItem() {
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public int getUpdateChapterNum() {
        return updateChapterNum;
    }

    public int getState() {
        return state;
    }
}
