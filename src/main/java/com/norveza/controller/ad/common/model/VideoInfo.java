/*
 * Gson model of one ad video.
 */
package com.norveza.controller.ad.common.model;

import com.google.gson.annotations.SerializedName;

public class VideoInfo {

    @SerializedName("duration")
    private int duration;

    @SerializedName("coverImg")
    private String coverImg;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("url")
    private String url;

    @SerializedName("quality")
    private String quality;

    public int getDuration() {
        return duration;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public int getWidth() {
        // A missing or zero width falls back to 16, and a zero height to 9, so the pair defaults
        // to a 16:9 ratio and neither getter returns 0.
        return width == 0 ? 16 : width;
    }

    public String getUrl() {
        return url;
    }

    public String getQuality() {
        return quality;
    }

    public int getHeight() {
        return height == 0 ? 9 : height;
    }

}
