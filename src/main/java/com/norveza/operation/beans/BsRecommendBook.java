/*
 * Extracts at most one recommended book from a shelf recommendation payload, taking only the first
 * recommendation group and the first book inside it. parse mixes fields from both levels. Book
 * details come from the book object, while the jump type and recommend text come from the group.
 * Callers get null whenever the payload has nothing showable.
 */
package com.norveza.operation.beans;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书架推荐书数据。
 */
public class BsRecommendBook {
    /**
     * The values a jump type can take; JUMP_READER is the field default.
     */
    public static final String JUMP_COVER = "cover";
    public static final String JUMP_READER = "reader";

    private String bookName;
    private String coverUrl;
    private String bookDescription;
    private String rank;
    private String bookId;
    private String topClass;
    private String recommendText;
    /**
     * parse always overwrites this with the group's navTo, which is an empty string when that key
     * is missing. The reader default therefore holds only for objects built without parse.
     */
    private String jumpType = JUMP_READER;
    private String rid;
    private String author;

    /**
     * object must be non-null. The result is null when list is missing or empty, or when the first
     * group's showable is false or missing. It is also null when the group's books array is
     * missing or empty, or when the first book is not an object.
     */
    public static BsRecommendBook parse(final JSONObject object) {
        BsRecommendBook book = null;

        final JSONArray bsRecommends = object.optJSONArray("list");
        if (bsRecommends != null && bsRecommends.length() != 0) {
            // 只取第一个推荐。
            final JSONObject bsRecommend = bsRecommends.optJSONObject(0);
            // optBoolean defaults to false, so a group without showable is treated as hidden and
            // parsing stops before any book is read.
            if(!bsRecommend.optBoolean("showable")){
                return null;
            }
            final JSONArray bsReBooks = bsRecommend.optJSONArray("books");
            if (bsReBooks != null && bsReBooks.length() != 0) {
                // 只取第一本书。
                final JSONObject bsBook = bsReBooks.optJSONObject(0);
                if (bsBook != null) {
                    book = new BsRecommendBook();
                    // Keys are renamed on the way: imgUrl becomes coverUrl, desc the description,
                    // score the rank, authorName the author, and the group's title the recommend
                    // text.
                    book.setBookId(bsBook.optString("bookId"));
                    book.setBookName(bsBook.optString("bookName"));
                    book.setCoverUrl(bsBook.optString("imgUrl"));
                    book.setBookDescription(bsBook.optString("desc"));
                    book.setJumpType(bsRecommend.optString("navTo"));
                    book.setTopClass(bsBook.optString("topClass"));
                    book.setRank(bsBook.optString("score"));
                    book.setRid(bsBook.optString("rid"));
                    book.setAuthor(bsBook.optString("authorName"));
                    book.setRecommendText(bsRecommend.optString("title"));
                }
            }
        }

        return book;
    }

    public String getRecommendText() {
        return recommendText;
    }

    public void setRecommendText(final String recommendText) {
        this.recommendText = recommendText;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(final String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(final String bookName) {
        this.bookName = bookName;
    }

    public String getBookDescription() {
        return bookDescription;
    }

    public void setBookDescription(final String bookDescription) {
        // A null description is stored as an empty string and any other value is trimmed, so "  A
        // tale  " is stored as "A tale".
        this.bookDescription = bookDescription == null ? "" : bookDescription.trim();
    }

    public String getRank() {
        return rank;
    }

    public void setRank(final String rank) {
        this.rank = rank;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(final String bookId) {
        this.bookId = bookId;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(final String topClass) {
        this.topClass = topClass;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(final String jumpType) {
        this.jumpType = jumpType;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(final String rid) {
        this.rid = rid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(final String author) {
        this.author = author;
    }
}
