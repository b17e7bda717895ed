/*
 * Holds the fields of one recommended book: ids, names, category, image, description, formats,
 * recommendation id and type, author, text, class, route, score, position and tags. Each field has
 * a plain setter and getter with no checks.
 */
package com.norveza.operation.beans;

import java.util.ArrayList;
import java.util.List;

public class BookShelfRecommListBooks {

    private String bookId;

    private String bookName;

    private String category;

    private String imgUrl;

    private String desc;

    private String formats;

    private String rid;

    private String ridType;

    private String authorName;

    private String rcmdContent;

    private String topClass;

    private String routeUrl;

    /**
     * Defaults to 0.0 when never set.
     */
    private double score;

    /**
     * Defaults to 0 when never set.
     */
    private int index;

    /**
     * Starts as an empty list, so getTags is non-null until setTags is given null.
     */
    private List<String> tags = new ArrayList<String>();

    public void setRouteUrl(String bid) {
        this.routeUrl = bid;
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public void setRcmdContent(String bid) {
        this.rcmdContent = bid;
    }

    public String getRcmdContent() {
        return rcmdContent;
    }

    public void setBookId(String bid) {
        this.bookId = bid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookName(String bt) {
        this.bookName = bt;
    }

    public String getBookName() {
        return bookName;
    }

    public void setCategory(String tp) {
        this.category = tp;
    }

    public String getCategory() {
        return category;
    }

    public void setScore(double s) {
        this.score = s;
    }

    public double getScore() {
        return score;
    }

    public void setImgUrl(String p) {
        this.imgUrl = p;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setAuthorName(String a) {
        this.authorName = a;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setDesc(String d) {
        this.desc = d;
    }

    public String getDesc() {
        return desc;
    }

    public void setTopClass(String tc) {
        this.topClass = tc;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setFormats(String f) {
        this.formats = f;
    }

    public String getFormats() {
        return formats;
    }

    public void setRid(String r) {
        this.rid = r;
    }

    public String getRid() {
        return rid;
    }

    public void setRidType(String rt) {
        this.ridType = rt;
    }

    public String getRidType() {
        return ridType;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through getTags.
     */
    public void setTags(List<String> t) {
        this.tags = t;
    }

    /**
     * Returns the stored list, so changes made to it alter this object.
     */
    public List<String> getTags() {
        return tags;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
