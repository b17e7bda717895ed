/*
 * Settings and content for the book card section: recommendation flags, key and counts, column and
 * module IDs, rid, source, passthrough and status strings, a timestamp, one Book, and a list of
 * Books references. Each field has a getter and setter and nothing is validated.
 */
package com.norveza.bookshelf.biz.bean.headcard;

import java.util.ArrayList;
import java.util.List;

public class LiteNewShelfCardBook {
    /**
     * The boolean flags are primitives, so any flag that is never set reads as false; likewise the
     * int counts and IDs read as 0 and timestamp reads as 0.
     */
    private boolean tdState;
    private String recommendKey;
    private String passthrough;
    /**
     * The recommandNeed... flags are four independent booleans, and setting one does not affect
     * the others.
     */
    private boolean recommandNeedColumnId;
    private boolean recommandNeedBookId;
    private int recomColumnId;
    private String rid;
    private String source;
    private boolean membershipState;
    /**
     * recommendNum is stored as given. It is not checked against the size of books or any other
     * field.
     */
    private int recommendNum;
    private boolean feedState;
    /**
     * book starts as an empty Book, so getBook is non-null unless setBook(null) was called.
     * HeadOpCardManager accepts this section only when book has a non-empty bookId that is not
     * already on the bookshelf.
     */
    private Book book = new Book();
    private long timestamp;
    private String resourceStatus;
    /**
     * books starts as an empty list. setBooks stores the list it is given as is, so the getter can
     * return null after setBooks(null).
     */
    private List<Books> books = new ArrayList<>();
    private boolean recommandNeedPrice;
    private boolean recommandNeedFilterBookIds;
    /**
     * moduleId, timestamp and resourceStatus are duplicated in LiteNewShelfCardSign, and each
     * section keeps its own values.
     */
    private int moduleId;

    public void setRecommendKey(String recommendKey) {
        this.recommendKey = recommendKey;
    }

    public String getRecommendKey() {
        return this.recommendKey;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return this.book;
    }

    public void setMembershipState(boolean membershipState) {
        this.membershipState = membershipState;
    }

    public boolean getMembershipState() {
        return this.membershipState;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return this.source;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRid() {
        return this.rid;
    }

    public void setRecommendNum(int recommendNum) {
        this.recommendNum = recommendNum;
    }

    public int getRecommendNum() {
        return this.recommendNum;
    }

    public void setRecommandNeedBookId(boolean recommandNeedBookId) {
        this.recommandNeedBookId = recommandNeedBookId;
    }

    public boolean getRecommandNeedBookId() {
        return this.recommandNeedBookId;
    }

    public void setFeedState(boolean feedState) {
        this.feedState = feedState;
    }

    public boolean getFeedState() {
        return this.feedState;
    }

    public void setRecommandNeedPrice(boolean recommandNeedPrice) {
        this.recommandNeedPrice = recommandNeedPrice;
    }

    public boolean getRecommandNeedPrice() {
        return this.recommandNeedPrice;
    }

    public void setRecomColumnId(int recomColumnId) {
        this.recomColumnId = recomColumnId;
    }

    public int getRecomColumnId() {
        return this.recomColumnId;
    }

    public void setResourceStatus(String resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public String getResourceStatus() {
        return this.resourceStatus;
    }

    public void setBooks(List<Books> books) {
        this.books = books;
    }

    public List<Books> getBooks() {
        return this.books;
    }

    public void setRecommandNeedColumnId(boolean recommandNeedColumnId) {
        this.recommandNeedColumnId = recommandNeedColumnId;
    }

    public boolean getRecommandNeedColumnId() {
        return this.recommandNeedColumnId;
    }

    public void setPassthrough(String passthrough) {
        this.passthrough = passthrough;
    }

    public String getPassthrough() {
        return this.passthrough;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return this.moduleId;
    }

    public void setRecommandNeedFilterBookIds(boolean recommandNeedFilterBookIds) {
        this.recommandNeedFilterBookIds = recommandNeedFilterBookIds;
    }

    public boolean getRecommandNeedFilterBookIds() {
        return this.recommandNeedFilterBookIds;
    }

    public void setTdState(boolean tdState) {
        this.tdState = tdState;
    }

    public boolean getTdState() {
        return this.tdState;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }


}
