/*
 * Gson model of one ad, parsed from JSON. Gson fills each field from the key named in its
 * @SerializedName annotation, and the class has only getters, so values are fixed once parsing
 * ends. Nested objects (AppDownload, the AdImage and VideoInfo lists, ReportUrls) are parsed the
 * same way. Keys missing from the JSON leave a field null, or 0 for the int fields.
 */
package com.norveza.controller.ad.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdInfo2 {

    @SerializedName("jumpUrl")
    private String jumpUrl;

    @SerializedName("actionType")
    private int actionType;

    @SerializedName("adId")
    private String adId;

    /**
     * Copied into the logged price by FeedBackInfo.create when an ad is present.
     */
    @SerializedName("price")
    private int price;

    @SerializedName("adCode")
    private String adCode;

    @SerializedName("evokeLink")
    private String evokeLink;

    @SerializedName("appDownload")
    private AppDownload appDownload;

    @SerializedName("adSourceLogo")
    private String adSourceLogo;

    @SerializedName("images")
    private List<AdImage> images;

    @SerializedName("description")
    private String description;

    @SerializedName("videos")
    private List<VideoInfo> videos;

    /**
     * The JSON key is the singular "reportUrl" while the field is plural; renaming the field does
     * not change parsing, but changing the annotation value does.
     */
    @SerializedName("reportUrl")
    private ReportUrls reportUrls;

    @SerializedName("title")
    private String title;

    public String getAdSourceLogo() {
        return adSourceLogo;
    }

    public AppDownload getAppDownload() {
        return appDownload;
    }

    public List<AdImage> getImages() {
        return images;
    }

    public String getDescription() {
        return description;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public ReportUrls getReportUrls() {
        return reportUrls;
    }

    public String getTitle() {
        return title;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getActionType() {
        return actionType;
    }

    public String getAdId() {
        return adId;
    }

    public int getPrice() {
        return price;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getEvokeLink() {
        return evokeLink;
    }

}
