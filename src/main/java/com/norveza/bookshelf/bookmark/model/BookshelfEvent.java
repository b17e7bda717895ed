/*
 * Mutable event that tells bookshelf listeners what to refresh, through a set of public boolean
 * flags and an optional book id. A sender sets only the flags it needs; the rest stay false.
 * readType can only be read, and toString renders a subset of the fields as multi-line text.
 */
package com.norveza.bookshelf.bookmark.model;

/**
 * 书架刷新事件
 */
public class BookshelfEvent {
    /**
     * 表示检测书签更新信息的刷新
     */
    public boolean checkBookMarkChapterUpdate;

    public boolean editStateChanged;
    public boolean exitEditMode;

    public boolean accountChanged;
    public boolean refreshOperate;

    public boolean updateBookMarkByBid;
    /**
     * Sent alongside updateBookMarkByBid; it stays null unless a sender assigns it.
     */
    public String bookId;
    // 云端同步状态改变后是否需要刷新
    public boolean syncStateChanged;
    // 书单数量改变后，是否需要刷新
    public boolean bookListChanged;
    // 推荐的书籍
    public boolean recommendBook;
    // 用户标签
    public boolean userTags;

    public boolean scrollEndBook;

    // 列表刷新
    public boolean shelfRefreshed;

    /**
     * 阅读方式，默认为0
     */
    private int readType = 0;

    /**
     * Nothing in this class assigns readType after its initialiser, so this returns 0.
     */
    public int getReadType() {
        return readType;
    }

    @Override
    public String toString() {

        // editStateChanged, syncStateChanged, bookListChanged, shelfRefreshed and readType are not
        // printed, and the last field still ends with ",\n" before the closing brace.
        return "{\ncheckBookMarkChapterUpdate: " + checkBookMarkChapterUpdate + ",\n" +
                "exitEditMode: " + exitEditMode + ",\n" +
                "accountChanged: " + accountChanged + ",\n" +
                "refreshOperate: " + refreshOperate + ",\n" +
                "updateBookMarkByBid: " + updateBookMarkByBid + ",\n" +
                "bookId: " + bookId + ",\n" +
                "recommendBook: " + recommendBook + ",\n" +
                "userTags: " + userTags + ",\n" +
                "scrollEndBook: " + scrollEndBook + ",\n" +
                "}";
    }
}
