/*
 * Top-level block of a bookshelf recommendation: title, hint and button texts, a button route, a
 * display count, the tags shown to the user, all tag groups and the books. All three lists start
 * empty and non-null, and isValid looks only at the books.
 */
package com.norveza.operation.beans;

import java.util.ArrayList;
import java.util.List;

public class BookShelfRecommListRootBean {

    private String title;

    private String noTagHint;

    private String tagSelectHint;

    private String selectTagButtonText;

    private String bottomButtonText;

    private String bottomButtonRouteUrl;

    /**
     * Defaults to 0 when never set.
     */
    private int bookDisplayNum;

    /**
     * Reached through setShowTags and getShowTags, whose names differ from this field's name.
     */
    private List<BookShelfRecommListGroupList> bookShelfRecommListUserShowTags = new ArrayList<BookShelfRecommListGroupList>();

    /**
     * Reached through setAllTags and getAllTags, whose names differ from this field's name.
     */
    private List<BookShelfRecommListUserAllTag> bookShelfRecommListUserAllTags = new ArrayList<BookShelfRecommListUserAllTag>();

    private List<BookShelfRecommListBooks> books = new ArrayList<BookShelfRecommListBooks>();

    public void setTitle(String p) {
        this.title = p;
    }

    public String getTitle() {
        return title;
    }

    public void setNoTagHint(String h) {
        this.noTagHint = h;
    }

    public String getNoTagHint() {
        return noTagHint;
    }

    public void setSelectTagButtonText(String s) {
        this.selectTagButtonText = s;
    }

    public String getSelectTagButtonText() {
        return selectTagButtonText;
    }

    public void setBookDisplayNum(int pt) {
        this.bookDisplayNum = pt;
    }

    public int getBookDisplayNum() {
        return bookDisplayNum;
    }

    public void setBottomButtonText(String h) {
        this.bottomButtonText = h;
    }

    public String getBottomButtonText() {
        return bottomButtonText;
    }

    public void setBottomButtonRouteUrl(String h) {
        this.bottomButtonRouteUrl = h;
    }

    public String getBottomButtonRouteUrl() {
        return bottomButtonRouteUrl;
    }

    public void setTagSelectHint(String s) {
        this.tagSelectHint = s;
    }

    public String getTagSelectHint() {
        return tagSelectHint;
    }

    /**
     * Each list setter stores the given reference as is, and null is accepted.
     */
    public void setShowTags(List<BookShelfRecommListGroupList> t) {
        this.bookShelfRecommListUserShowTags = t;
    }

    public List<BookShelfRecommListGroupList> getShowTags() {
        return bookShelfRecommListUserShowTags;
    }

    public void setAllTags(List<BookShelfRecommListUserAllTag> x) {
        this.bookShelfRecommListUserAllTags = x;
    }

    public List<BookShelfRecommListUserAllTag> getAllTags() {
        return bookShelfRecommListUserAllTags;
    }

    public void setBooks(List<BookShelfRecommListBooks> b) {
        this.books = b;
    }

    public List<BookShelfRecommListBooks> getBooks() {
        return books;
    }

    /**
     * True only when books is non-null and has at least one entry; after setBooks(null) or an
     * empty list it is false, however the other fields are filled.
     */
    public boolean isValid() {
        return books != null && !books.isEmpty();
    }
}
