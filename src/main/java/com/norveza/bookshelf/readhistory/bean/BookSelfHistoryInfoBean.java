package com.norveza.bookshelf.readhistory.bean;

import java.util.List;

/**
 * 书架记录接口的返回：success、status 和一页书架书籍．
 */
public class BookSelfHistoryInfoBean {
    private boolean success;
    private int status;
    private List<BookSelfHistoryInfo> data;

    public boolean getSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public List<BookSelfHistoryInfo> getData() {
        return data;
    }

    /**
     * 一本书架书籍：加入时间（秒）、阅读类型（1 为听书）、书籍状态（"4" 为已下架）．
     */
    public static class BookSelfHistoryInfo {
        private String bookId;
        private String bookName;
        private String authorName;
        private String coverUrl;
        private String format;
        private String bookStatus;
        private int topClass;
        private int readType;
        private long addTime;
        private transient boolean selected;

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthorName() {
            return authorName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getFormat() {
            return format;
        }

        public String getBookStatus() {
            return bookStatus;
        }

        public int getTopClass() {
            return topClass;
        }

        public int getReadType() {
            return readType;
        }

        public long getAddTime() {
            return addTime;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
