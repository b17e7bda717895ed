/*
 * Result of a touch hit test: the facade's hitTest returns one of these, and getImageInfos returns
 * a list of its nested ResourceInfo. An instance can carry a resource, an image area with a label,
 * a display name, a summary and a text holder. Nothing here enforces which of them are set, so
 * callers check each for null. TextHolder carries an int text id, ImageArea a Rect with a label,
 * and ResourceInfo the paths, online URL and size, hidden and full-screen flags, and bounds of an
 * embedded resource.
 */
package com.bravadex.android.readsdk.bean;

import android.graphics.Rect;

/**
 * 点触对象的类型
 *
 */
public class PageContent {
    private ResourceInfo resourceInfo;
    private ImageArea imageArea;
    private String displayName;
    private String summary;
    /**
     * Null unless setTextHolder was called; the other four fields behave the same way.
     */
    private TextHolder textHolder;

    public void setTextHolder(TextHolder textHolder) {
        this.textHolder = textHolder;
    }

    public TextHolder getTextHolder() {
        return textHolder;
    }

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public void setResourceInfo(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public ImageArea getImageArea() {
        return imageArea;
    }

    public void setImageArea(ImageArea imageArea) {
        this.imageArea = imageArea;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public static class TextHolder {
        private int textId;

        public void setTextId(int textId) {
            this.textId = textId;
        }

        public int getTextId() {
            return textId;
        }
    }

    /**
     * The Rect is kept by reference, so changing it after setArea also changes this area.
     */
    public static class ImageArea {
        private Rect area;
        private String label;

        public Rect getArea() {
            return area;
        }

        public void setArea(Rect area) {
            this.area = area;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Each field stays null, 0 or false until its setter runs; no setter validates its input.
     */
    public static class ResourceInfo {
        private String uri;
        /**
         * Held as an int, so a size above Integer.MAX_VALUE cannot be represented.
         */
        private int onlineFileSize;
        private String onlineUrl;
        private String bookPath;
        private String imagePath;
        private boolean hidden;
        private boolean fullScreen;
        /**
         * Kept by reference, as in ImageArea.
         */
        private Rect bounds;


        public void setUri(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }

        public void setOnlineFileSize(int onlineFileSize) {
            this.onlineFileSize = onlineFileSize;
        }

        public void setOnlineUrl(String onlineUrl) {
            this.onlineUrl = onlineUrl;
        }

        public String getOnlineUrl() {
            return onlineUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public Rect getBounds() {
            return bounds;
        }

        public void setBounds(Rect bounds) {
            this.bounds = bounds;
        }

        public boolean isFullScreen() {
            return fullScreen;
        }

        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public String getBookPath() {
            return bookPath;
        }

        public void setBookPath(String bookPath) {
            this.bookPath = bookPath;
        }
    }
}
