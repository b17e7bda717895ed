/*
 * Plain data holder for one book shown on the head card: identifiers, plain and display names,
 * category fields, description, tag, state, click count, cover URL and badge URL, with a getter
 * and setter for each.
 */
package com.norveza.bookshelf.biz.bean.headcard;

/**
 * Nothing here is validated. The strings stay null and numClick stays 0 until set, so a reader
 * must allow for any field being null or empty.
 */
public class Book {
    private String category;
    private String className;
    private String desc;
    private String topClass;
    private String tag;
    /**
     * rid and ridType are stored as two independent strings, and setting one does not change or
     * check the other.
     */
    private String rid;
    private String ridType;
    private String authorName;
    private String bookName;
    /**
     * bookId is the value HeadOpCardManager.updateBookCard reads. It is compared, ignoring case,
     * against the bookmark IDs on the shelf, and an empty bookId makes the manager ignore the
     * whole incoming book section.
     */
    private String bookId;
    /**
     * displayBookName and displayAuthorName are stored apart from bookName and authorName, and no
     * getter falls back from one to the other.
     */
    private String displayBookName;
    private String displayAuthorName;
    /**
     * Held as a primitive int, so a book whose count was never set reads as 0, not as missing.
     */
    private int numClick;
    private String imgUrl;
    private String state;
    private String badgeUrl; //角标

    /**
     * 设置 角标
     */
    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }

    /**
     * 获取 角标
     */
    public String getBadgeUrl() {
        return this.badgeUrl;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return this.className;
    }

    public void setDisplayBookName(String displayBookName) {
        this.displayBookName = displayBookName;
    }

    public String getDisplayBookName() {
        return this.displayBookName;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRid() {
        return this.rid;
    }

    public String getRidType() {
        return ridType;
    }

    public void setRidType(String ridType) {
        this.ridType = ridType;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookName() {
        return this.bookName;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setDisplayAuthorName(String displayAuthorName) {
        this.displayAuthorName = displayAuthorName;
    }

    public String getDisplayAuthorName() {
        return this.displayAuthorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return this.state;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public String getTopClass() {
        return this.topClass;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setNumClick(int numClick) {
        this.numClick = numClick;
    }

    public int getNumClick() {
        return this.numClick;
    }
}
