/*
 * A book entry: a display template, a module id and a BookResult carrying the book's ids, names,
 * author, word count, format, state and class codes, cover URL, tags, display texts and an
 * exposure flag. BookResult is an inner, non-static class, so each instance is bound to an
 * enclosing SearchBook and must be created through one, for example outer.new BookResult(). Every
 * member is a plain getter and setter pair that stores values as given, without checks or copies.
 */
package com.norveza.feed.container.model;

import java.util.List;

/**
 * 搜索结果中的书籍
 */
public class SearchBook {

    private String displayTemplate;

    private int moduleId;

    /**
     * Null until setBook is called; getBook returns it unchanged, so callers must handle a missing
     * book.
     */
    private BookResult book;

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setBook(BookResult book) {
        this.book = book;
    }

    public BookResult getBook() {
        return book;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }

    /**
     * 书籍内容
     */
    public class BookResult {

        /**
         * 书籍ID
         */
        private long bookId;

        /**
         * 书名
         */
        private String bookName;

        /**
         * 作者ID
         */
        private long authorId;

        /**
         * 作者名字
         */
        private String authorName;

        /**
         * 书籍字数
         */
        private long wordCount;

        /**
         * 书籍格式
         */
        private int formats;

        /**
         * Exposed as setIsPrimary and getIsPrimary, not isPrimary(), so callers use those names.
         */
        private boolean isPrimary;

        /**
         * 书籍状态
         */
        private int state;

        /**
         * 书籍top标签id
         */
        private int topClass;

        /**
         * 书籍别名
         */
        private String bookAlias;

        /**
         * 书籍封面图
         */
        private String imgUrl;

        /**
         * The tag list reference is stored and returned as given, so it may be null and is shared
         * with whoever set it.
         */
        private List<String> tags;

        private String bottomText;

        private String desc;

        /**
         * Kept apart from bookName; the class never derives one from the other, so each must be
         * set on its own.
         */
        private String displayBookName;

        /**
         * Free-form text, like bottomText and desc; no format is imposed here.
         */
        private String displayInfo;

        /**
         * False on each new BookResult, and changed only by setHasExposed.
         */
        private boolean hasExposed;

        public void setFormats(int formats) {
            this.formats = formats;
        }

        public int getFormats() {
            return formats;
        }

        /**
         * A long, so counts above the int range are kept without overflow.
         */
        public void setWordCount(long wordCount) {
            this.wordCount = wordCount;
        }

        public long getWordCount() {
            return wordCount;
        }

        public void setDisplayBookName(String displayBookName) {
            this.displayBookName = displayBookName;
        }

        public String getDisplayBookName() {
            return displayBookName;
        }

        /**
         * Here the author id is a long, while SearchAuthor.Data keeps it as a String, so matching
         * the two needs a conversion.
         */
        public void setAuthorId(long authorId) {
            this.authorId = authorId;
        }

        public long getAuthorId() {
            return authorId;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public String getBookName() {
            return bookName;
        }

        public void setBottomText(String bottomText) {
            this.bottomText = bottomText;
        }

        public String getBottomText() {
            return bottomText;
        }

        public void setDisplayInfo(String displayInfo) {
            this.displayInfo = displayInfo;
        }

        public String getDisplayInfo() {
            return displayInfo;
        }

        public void setBookAlias(String bookAlias) {
            this.bookAlias = bookAlias;
        }

        public String getBookAlias() {
            return bookAlias;
        }

        public void setBookId(long bookId) {
            this.bookId = bookId;
        }

        public long getBookId() {
            return bookId;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setIsPrimary(boolean primary) {
            isPrimary = primary;
        }

        public boolean getIsPrimary() {
            return isPrimary;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        public void setTopClass(int topClass) {
            this.topClass = topClass;
        }

        public int getTopClass() {
            return topClass;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Reads the exposure flag; it has no get prefix, unlike the other getters in this class.
         */
        public boolean hasExposed() {
            return hasExposed;
        }

        public void setHasExposed(boolean hasExposed) {
            this.hasExposed = hasExposed;
        }
    }

}
