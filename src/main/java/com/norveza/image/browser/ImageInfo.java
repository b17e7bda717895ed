package com.norveza.image.browser;

/**
 * 图片浏览器中的一张图片
 */
public class ImageInfo {

    private final String url;

    /**
     * 图片类型，未知时为 null
     */
    private String type;

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
