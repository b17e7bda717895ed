/*
 * Carries bookshelf refresh requests as a set of independent public flags, with bookId naming the
 * book for a per-book bookmark update.
 */
package com.norveza.activity.bookshelf.model;

public class BookShelfEvent {

    /**
     * 检查书签章节更新
     */
    public boolean checkBookMarkChapterUpdate;

    /**
     * 书架退出编辑模式
     */
    public boolean exitEditMode;

    /**
     * 用户变更
     */
    public boolean accountChanged;

    /**
     * 活动变化
     */
    public boolean refreshOperate;

    /**
     * Paired with bookId below, which names the book to refresh.
     */
    public boolean updateBookMarkByBid;
    /**
     * 刷新bid的书
     */
    public String bookId;
    /**
     * 推荐书籍
     */
    public boolean recommendBook;
    /**
     * 用户标签
     */
    public boolean userTags;
    /**
     * 刷新书架底部的推荐书籍
     */
    public boolean scrollEndBook;

    public boolean refreshBookShelf;
    public boolean refreshHeader;
    public boolean refreshFooter;
    public boolean syncCloudBookMark;
    public boolean scrollToTop;

    /**
     * Renders only the first nine fields, from checkBookMarkChapterUpdate through scrollEndBook;
     * refreshBookShelf, refreshHeader, refreshFooter, syncCloudBookMark and scrollToTop do not
     * appear. The argument order must match the %b and %s placeholders one to one, or values print
     * under the wrong labels or String.format throws.
     */
    @Override
    public String toString() {
        String format = "{\n" +
                "checkBookMarkChapterUpdate: %b,\n" +
                "exitEditMode: %b,\n" +
                "accountChanged: %b,\n" +
                "refreshOperate: %b,\n" +
                "updateBookMarkByBid: %b,\n" +
                "bookId: %s,\n" +
                "recommendBook: %b,\n" +
                "userTags: %b,\n" +
                "scrollEndBook: %b,\n" +
                "}";
        return String.format(format, checkBookMarkChapterUpdate, exitEditMode, accountChanged, refreshOperate, updateBookMarkByBid, bookId, recommendBook, userTags, scrollEndBook);
    }
}
