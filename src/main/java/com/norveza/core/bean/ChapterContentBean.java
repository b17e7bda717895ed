/*
 * Carries the reading page's response for one chapter: a book status code, a flag for data loaded
 * locally, and a nested ChapterContent with the chapter's id, order, status, name, text and URLs.
 * The derived getters turn the single bookStatus int into separate read-hide, hide and open flags,
 * using BookInfoBean's Y/N strings for the hide value. Content reads and writes pass through to
 * the nested chapter.
 */
package com.norveza.core.bean;

/**
 * 阅读页返回的获取响应内容
 */
public class ChapterContentBean {

    /**
     * 书籍状态
     */
    public static final int BOOK_STATUS_IN_SHELF = 1;
    public static final int BOOK_STATUS_HIDE_READABLE = 2;
    // 不隐藏但不可阅读
    public static final int BOOK_STATUS_UNREADABLE = 3;
    public static final int BOOK_STATUS_OFF_SHELF = 4;

    /**
     * 章节状态:0--锁章，1--在架
     */
    public static final int CHAPTER_STATUS_IN_SHELF = 1;
    public static final int CHAPTER_STATUS_LOCK = 0;

    /**
     * 书隐藏 N--0 默认不隐藏，Y--1 隐藏
     * 阅读隐藏/阅读权限 1 --阅读隐藏/阅读权限 0
     */
    private int bookStatus;

    private boolean isLocalData = false;

    private ChapterContent chapter;

    public boolean isLocalData() {
        return isLocalData;
    }

    public void setLocalData(boolean localData) {
        isLocalData = localData;
    }

    public ChapterContent getChapter() {
        return chapter;
    }

    public void setChapter(ChapterContent chapter) {
        this.chapter = chapter;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    /**
     * Maps the status to a read-hide flag: 0 for HIDE_READABLE 2 or UNREADABLE 3, and 1 for
     * anything else. IN_SHELF 1, OFF_SHELF 4 and the unset default 0 all give 1.
     */
    public int getReadHide() {
        return (bookStatus == BOOK_STATUS_UNREADABLE || bookStatus == BOOK_STATUS_HIDE_READABLE) ? 0 : 1;
    }

    /**
     * Only BOOK_STATUS_IN_SHELF gives BOOK_OPEN "N"; every other code, including the default 0,
     * gives BOOK_HIDEN "Y". Example: status 4 gives "Y" here, 1 from getReadHide and 0 from
     * getReadIsopen.
     */
    public String getBookHide() {
        return bookStatus == BOOK_STATUS_IN_SHELF ? BookInfoBean.BOOK_OPEN
                : BookInfoBean.BOOK_HIDEN;
    }

    public int getReadIsopen() {
        return bookStatus == BOOK_STATUS_IN_SHELF ? 1 : 0;
    }

    /**
     * Returns "" when no chapter is set. It can still return null when a chapter exists but has no
     * content.
     */
    public String getChapterContent() {
        return chapter == null ? "" : chapter.getContent();
    }

    /**
     * Does nothing while chapter is null, so setChapter must be called first or the text is
     * silently dropped.
     */
    public void setChapterContent(String chapterContent) {
        if (chapter != null) {
            chapter.setContent(chapterContent);
        }
    }

    /**
     * 章节内容
     */
    public static class ChapterContent {
        private String chapterId;
        private String baseUrl;
        private int ordid;
        private int status;
        private String name;
        private String content;
        private String url;

        public String getChapterId() {
            return chapterId;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        public int getOrdid() {
            return ordid;
        }

        public void setOrdid(int ordid) {
            this.ordid = ordid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * 1 only for CHAPTER_STATUS_IN_SHELF. A locked chapter and the default status 0, which
         * equals CHAPTER_STATUS_LOCK, both give 0.
         */
        public int getShelf() {
            return status == CHAPTER_STATUS_IN_SHELF ? 1 : 0;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
