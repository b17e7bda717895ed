/*
 * Plain holder of six ad strings: id, image URL, scheme, jump URL and two callback values, each
 * with a getter and setter and no checks.
 */
package com.norveza.operation.beans;

public class AdInfoModel {

    private String adId;

    private String imgUrl;

    private String scheme;

    private String jumpUrl;

    private String clickCallBack;

    private String showCallBack;

    /**
     * This pair uses the spelling getAdID and setAdID, unlike the field name and the other
     * accessor pairs.
     */
    public String getAdID() {
        return adId;
    }

    public void setAdID(String adId) {
        this.adId = adId;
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

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getClickCallBack() {
        return clickCallBack;
    }

    public void setClickCallBack(String clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public String getShowCallBack() {
        return showCallBack;
    }

    public void setShowCallBack(String showCakkBack) {
        this.showCallBack = showCakkBack;
    }

    @Override
    public String toString() {
        // Prints five of the six fields, leaving out adId, and prints showCallBack under the label
        // showCakkBack.
        return "AdInfoModel{" +
                "imgUrl=" + imgUrl +
                ", scheme=" + scheme +
                ", jumpUrl=" + jumpUrl +
                ", clickCallBack=" + clickCallBack +
                ", showCakkBack=" + showCallBack +
                '}';
    }
}
