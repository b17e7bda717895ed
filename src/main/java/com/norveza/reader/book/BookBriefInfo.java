/*
 * Holds the summary of one book as fetched or stored elsewhere: ids, names, a status code,
 * formats, cover address, chapter count, category, a TTS speaker map, update type and serial
 * state, each with a plain getter and setter. The status is kept as a string, and the two hide
 * checks compare it by text with the decimal form of the integer constants. Only
 * BOOK_STATUS_OFF_SHELF changes what they return; the other status values, including the
 * hidden-but-readable code 2, are reported as not hidden.
 */
package com.norveza.reader.book;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class BookBriefInfo {

    /**
     * Status codes whose decimal text, for example "4", is what bookStatus is expected to hold;
     * this class itself only tests for BOOK_STATUS_OFF_SHELF.
     */
    public static final int BOOK_STATUS_IN_SHELF = 1;
    /** 隐藏书籍 可阅读*/
    public static final int BOOK_STATUS_HIDE_READABLE = 2;
    /** 不可阅读*/
    public static final int BOOK_STATUS_UNREADABLE = 3;
    /** 下架书籍*/
    public static final int BOOK_STATUS_OFF_SHELF = 4;

    private String bookId;
    private String bookName;
    private String authorId;
    private String authorName;
    /**
     * Kept as text rather than int, so the checks below match only the exact string; "04" or "4.0"
     * would not be treated as off shelf.
     */
    private String bookStatus;
    private String formats;
    private String coverUrl;
    private int chapterTotalNum;
    private String topClass;
    /**
     * The getter returns the stored map object itself, so changes made through it show up in this
     * instance; LinkedHashMap keeps the speakers in insertion order.
     */
    private LinkedHashMap<String,String> ttsSpeaker;
    private int updateType;
    private String serialState;

    /**
     * 设置章节总数
     *
     * @param chapterTotalNum 总数
     */
    public void setChapterTotalNum(int chapterTotalNum) {
        this.chapterTotalNum = chapterTotalNum;
    }

    /**
     * 获取章节总数
     *
     * @return 总数
     */
    public int getChapterTotalNum() {
        return chapterTotalNum;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * 设置作者id
     * @param authorId
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * 获取作者id
     */
    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public void setFormats(String formats) {
        this.formats = formats;
    }

    public String getFormats() {
        return formats;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public LinkedHashMap<String, String> getTtsSpeaker() {
        return ttsSpeaker;
    }

    public void setTtsSpeaker(LinkedHashMap<String, String> ttsSpeaker) {
        this.ttsSpeaker = ttsSpeaker;
    }

    public String getSerialState() {
        return serialState;
    }

    public void setSerialState(String serialState) {
        this.serialState = serialState;
    }

    /**
     * 获取书籍隐藏状态 Y隐藏 N展示
     */
    public String getHideState(){
        // Returns "Y" only when bookStatus is exactly "4"; a null or any other status gives "N".
        // TextUtils.equals accepts null on either side without throwing.
        return !TextUtils.equals(bookStatus, String.valueOf(BOOK_STATUS_OFF_SHELF)) ? "N" : "Y";
    }

    public boolean isHide() {
        // Same test as getHideState in boolean form, so isHide() is true exactly when
        // getHideState() returns "Y".
        return TextUtils.equals(bookStatus, String.valueOf(BOOK_STATUS_OFF_SHELF));
    }

}
