package com.norveza.splash.shelfpresetbook.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 新装用户预置书接口的返回（资源 "LiteNewShelfPresetBooks"）
 */
public class LiteNewShelfPresetBook {

    @SerializedName("LiteNewShelfPresetBooks")
    private LiteNewShelfPresetBooksBean liteNewShelfPresetBooks;

    public LiteNewShelfPresetBooksBean getLiteNewShelfPresetBooks() {
        return liteNewShelfPresetBooks;
    }

    public static class LiteNewShelfPresetBooksBean {
        private List<BooksBean> books;

        public List<BooksBean> getBooks() {
            return books;
        }

        public static class BooksBean {
            private long bookId;
            private String bookName;
            private String imgUrl;
            private String authorName;
            private String topClass;
            private String formats;

            public long getBookId() {
                return bookId;
            }

            public String getBookName() {
                return bookName;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getAuthorName() {
                return authorName;
            }

            public String getTopClass() {
                return topClass;
            }

            public String getFormats() {
                return formats;
            }
        }
    }
}
