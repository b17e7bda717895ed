/*
 * Carries one recommended book's details for display and Java serialization, mostly as plain
 * getters and setters over its fields. Two flags behave differently: isAddShelfState and
 * isCollection ignore their stored value and recompute it from the bookmark store and the
 * collection table, keyed by bookId. bookId must therefore be set before either of them is read.
 */
package com.norveza.live.beans;

import com.norveza.account2.AccountUtil;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.database.dao.impl.CollectionInfoDao;

import java.io.Serializable;

public class RecommendBookBean implements Serializable {
    private static final long serialVersionUID = -6799966734016762741L;
    private String bookId;
    private String bookName;
    private String author;
    private String imageUrl;
    private String recomText;
    private String desc;
    private String type;
    private boolean mIsCollection;
    private String firstChapterId;
    private String topClass;
    
    private String bookState;

    /**
     * Starts false, but the getter recomputes the value, so this initial value is never what
     * callers see.
     */
    private boolean isAddShelfState = false;

    private boolean isShortCategory;

    public boolean isAddShelfState() {
        // Reads the bookmark store on every call and overwrites the field, so a value passed to
        // setAddShelfState lasts only until the next read. A missing bookmark gives false.
        isAddShelfState = BookMarkSyncManager.findBookMark(bookId) != null;
        return isAddShelfState;
    }

    public void setAddShelfState(boolean isAddShelfState) {
        this.isAddShelfState = isAddShelfState;
    }

    public boolean isCollection() {
        // Queries the collection table on every call, using the current user, this bookId and a
        // fixed type argument of 4. Any non-null row means true. The field is replaced each time,
        // so setCollection has no lasting effect on this getter.
        mIsCollection = CollectionInfoDao.getInstance().getCollectionInfo(
                AccountUtil.getCurrentUserId(), bookId, 4) != null;
        return mIsCollection;
    }

    public void setCollection(boolean isCollection) {
        this.mIsCollection = isCollection;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRecomText() {
        return recomText;
    }

    public void setRecomText(String recomText) {
        this.recomText = recomText;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBookState() {
        return bookState;
    }

    public void setBookState(String bookState) {
        this.bookState = bookState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    public String getFirstChapterId() {
        return firstChapterId;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public boolean isShortCategory() {
        return isShortCategory;
    }

    public void setShortCategory(boolean shortCategory) {
        isShortCategory = shortCategory;
    }
}
