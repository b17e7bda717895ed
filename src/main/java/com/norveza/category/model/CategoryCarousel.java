package com.norveza.category.model;

import java.util.List;

/**
 * "carousel" module: the books shown as a banner, each an image with the scheme it opens.
 */
public class CategoryCarousel {
    private List<BookCarousel> bookUrlList;

    public List<BookCarousel> getBookUrlList() {
        return bookUrlList;
    }

    public static class BookCarousel {
        private String bookId;
        private String url;
        private String schema;

        public String getBookId() {
            return bookId;
        }

        public String getUrl() {
            return url;
        }

        public String getSchema() {
            return schema;
        }
    }
}
