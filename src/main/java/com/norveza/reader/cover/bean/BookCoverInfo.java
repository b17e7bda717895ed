/*
 * Holds one book's basic cover details as plain fields with getter/setter pairs, and no setter
 * validates its input. The serial state is kept as a string code. The three boolean helpers at the
 * end compare that code against the three constants at the top to tell whether the book is
 * ongoing, finished or paused. Because the constants differ, at most one helper is true at a time,
 * and all three are false when the state is null or any other string.
 */
package com.norveza.reader.cover.bean;

import android.text.TextUtils;

/**
 * 书籍基本信息
 */
public class BookCoverInfo {

    /**
     * 连载状态-连载
     */
    public static final String BOOK_SERIAL_STATE_ING = "1";

    /**
     * 连载状态-完结
     */
    public static final String BOOK_SERIAL_STATE_FINISH = "2";

    /**
     * 连载状态-停更
     */
    public static final String BOOK_SERIAL_STATE_PAUSE = "3";

    /**
     * 书籍ID
     */
    private String bookId;

    /**
     * 书籍名称
     */
    private String bookName;

    /**
     * 作者ID
     */
    private String authorId;

    /**
     * 作者名
     */
    private String authorName;

    /**
     * 图书状态
     */
    private int bookStatus;

    /**
     * 图书支持格式
     */
    private int formats;

    /**
     * 连载状态
     */
    private String serialState;

    /**
     * 书籍总字数
     */
    private long wordCount;

    /**
     * 读过人数
     */
    private int readingNum;

    /**
     * 书籍封面URL
     */
    private String coverUrl;

    /**
     * 书籍简介
     */
    private String briefIntro;

    /**
     * 推荐语
     */
    private String recoInfo;

    /**
     * 二级分类ID
     */
    private int secCateId;

    /**
     * 二级分类名称
     */
    private String secCateName;

    /**
     * 标签
     */
    private String tags;

    /**
     * Setters store the value exactly as given, so a null id or name is kept and the matching
     * getter returns that null unchanged.
     */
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

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setFormats(int formats) {
        this.formats = formats;
    }

    public int getFormats() {
        return formats;
    }

    /**
     * Any string is accepted here, but only "1", "2" and "3" are recognised by isInSerial,
     * isEndSerial and isPauseSerial, so a value such as "4" leaves all three false.
     */
    public void setSerialState(String serialState) {
        this.serialState = serialState;
    }

    public String getSerialState() {
        return serialState;
    }

    public void setWordCount(long wordCount) {
        this.wordCount = wordCount;
    }

    public long getWordCount() {
        return wordCount;
    }

    public void setReadingNum(int readingNum) {
        this.readingNum = readingNum;
    }

    public int getReadingNum() {
        return readingNum;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setBriefIntro(String briefIntro) {
        this.briefIntro = briefIntro;
    }

    public String getBriefIntro() {
        return briefIntro;
    }

    public void setRecoInfo(String recoInfo) {
        this.recoInfo = recoInfo;
    }

    public String getRecoInfo() {
        return recoInfo;
    }

    public void setSecCateId(int secCateId) {
        this.secCateId = secCateId;
    }

    public int getSecCateId() {
        return secCateId;
    }

    public void setSecCateName(String secCateName) {
        this.secCateName = secCateName;
    }

    public String getSecCateName() {
        return secCateName;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags() {
        return tags;
    }
    /**
     * @return 连载中
     */
    public boolean isInSerial() {
        // TextUtils.equals accepts nulls, so a null serialState returns false here instead of
        // throwing.
        return TextUtils.equals(serialState, BookCoverInfo.BOOK_SERIAL_STATE_ING);
    }

    /**
     * @return 已完结
     */
    public boolean isEndSerial() {
        // Same comparison as isInSerial, against the finished code "2".
        return TextUtils.equals(serialState, BookCoverInfo.BOOK_SERIAL_STATE_FINISH);
    }

    /**
     * @return 停更
     */
    public boolean isPauseSerial() {
        // Compared against the paused code "3"; for example, when serialState is "1", this and
        // isEndSerial return false while isInSerial returns true.
        return TextUtils.equals(serialState, BookCoverInfo.BOOK_SERIAL_STATE_PAUSE);
    }

}
