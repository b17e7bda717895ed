package com.norveza.controller.ad.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * One image of an own-server ad: its url and size.
 */
public class AdImage {

    @SerializedName("url")
    private String url;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
