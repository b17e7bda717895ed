/*
 * A plain data holder for one book's catalog and reading details. Each value sits in a private
 * field and is reached only through the getters and setters below. Some fields have only a setter
 * and others only a getter, so read and write access differ from field to field.
 */
package com.norveza.bookinfo;

/**
 * The class has no constructor and no validation. Every String field starts as null, the int
 * fields start at 0 and the boolean fields start at false until a setter runs.
 */
public class BookInfo2 {

    /**
     * Exposed as getBookId and setBookId, without the m prefix that only this field carries.
     */
    private String mBookId;
    // 书名
    private String bookName;
    // 作者
    private String author;
    // 图片地址
    private String imgUrl;

    private String summary;

    private String bookType;
    private String lastChapter;
    private String updateTime;
    private boolean finished;
    private String intro;//简介
    private int wordCount;
    /**
     * 章节数
     * */
    private String chapterCount;
    private String tags;
    private String topClass;

    private String payMode;
    private String price;

    private String formats;
    // 预置书
    private boolean inlayBook;
    private String state;
    private String similar;
    private String firstChapterId;
    /**
     * An int, while firstChapterId is a String, so the two chapter ids cannot be compared
     * directly.
     */
    private int lastChapterId;

    /**
     * Only a setter exists for this flag, so the class gives no way to read it back.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getBookId() {
        return mBookId;
    }

    public void setBookId(String bookId) {
        this.mBookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


    public String getBookType() {
        return bookType;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(String chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public String getPayMode() {
        return payMode;
    }

    public String getPrice() {
        return price;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Stores and returns the formats string as given, with no parsing of its contents.
     */
    public String getFormats(){return this.formats;}
    public void setFormats(String formats){
        this.formats=formats;
    }

    public void setInlayBook(boolean inlayBook) {
        this.inlayBook = inlayBook;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSimilar(String similar) {
        this.similar = similar;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public void setLastChapterId(int lastChapterId) {
        this.lastChapterId = lastChapterId;
    }
}
