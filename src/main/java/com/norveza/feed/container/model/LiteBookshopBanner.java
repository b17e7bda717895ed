package com.norveza.feed.container.model;

import java.util.List;

/**
 * Banner module: its banners, each an image with the scheme it opens.
 */
public class LiteBookshopBanner {
    private String displayTemplate;
    private List<Banners> banners;

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    public List<Banners> getBanners() {
        return banners;
    }

    public void setBanners(List<Banners> banners) {
        this.banners = banners;
    }

    public static class Banners {
        private String name;
        private String imgUrl;
        private String scheme;
        private String bookId;
        private transient boolean hasExposed;

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getScheme() {
            return scheme;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public boolean hasExposed() {
            return hasExposed;
        }

        public void setHasExposed(boolean hasExposed) {
            this.hasExposed = hasExposed;
        }
    }
}
