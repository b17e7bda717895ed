/*
 * Holds the data for one book entry in a feed module as plain mutable fields, each with a getter
 * and setter and no logic beyond storing values. The list modules and the rank and category groups
 * carry lists of it, and FeedTrackReporter reads its bookId, rid and ridType when building book
 * exposure and click events. Values such as wordCount, score and rank are kept as strings, so
 * nothing here parses or checks them. The exposure flag is a local state bit, separate from the
 * feed data, and it starts false.
 */
package com.norveza.feed.container.model;

import java.util.List;

public class Books {

    private String displayInfo;
    private String authorName;
    /**
     * A primitive long, so an unset id reads as 0 rather than null. FeedTrackReporter turns it
     * into text with String.valueOf: 12345 becomes "12345", and an unset id becomes "0".
     */
    private long bookId;
    private String imgUrl;
    private String bookName;
    private String className;
    private String desc;
    private String wordCount;
    private String score;
    /**
     * The setter keeps the caller's list reference itself, so later changes to that list show
     * through getTags, and a null list stays null.
     */
    private List<String> tags;
    private String topClass;
    private String state;
    /**
     * Reported as rid_id, alongside ridType, in the book events of FeedTrackReporter. Nothing here
     * puts a value in place of a null in either field.
     */
    private String rid;
    private String coverUrl;
    private String isShowTag;
    private String rightLabelType;
    private String rank;
    private String firstClassName;
    private String formats;
    private String ridType;

    // 是否曝光过
    private boolean hasExposed = false;

    public void setDisplayInfo(String displayInfo) {
        this.displayInfo = displayInfo;
    }

    public String getDisplayInfo() {
        return displayInfo;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookName() {
        return bookName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public String getWordCount() {
        return wordCount;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIsShowTag() {
        return isShowTag;
    }

    public void setIsShowTag(String isShowTag) {
        this.isShowTag = isShowTag;
    }

    /**
     * Reads the exposure flag. Only setHasExposed changes it, and nothing in this class resets it
     * once it is set.
     */
    public boolean hasExposed() {
        return hasExposed;
    }

    public void setHasExposed(boolean hasExposed) {
        this.hasExposed = hasExposed;
    }


    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRightLabelType() {
        return rightLabelType;
    }

    public void setRightLabelType(String rightLabelType) {
        this.rightLabelType = rightLabelType;
    }

    public String getFirstClassName() {
        return firstClassName;
    }

    public void setFirstClassName(String firstClassName) {
        this.firstClassName = firstClassName;
    }

    public String getRidType() {
        return ridType;
    }

    public void setRidType(String ridType) {
        this.ridType = ridType;
    }

    public String getFormats() {
        return formats;
    }

    public void setFormats(String formats) {
        this.formats = formats;
    }
}
