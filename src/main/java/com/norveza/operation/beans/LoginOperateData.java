/*
 * Parses the login operation config into two LoginOperateData values, one from "noticeConfig" and
 * one from "wholeConfig", and returns them as a kotlin Pair in that order. The getters and setters
 * then carry the image url, title, subtitle, text and style of each.
 */
package com.norveza.operation.beans;

import kotlin.Pair;

import org.json.JSONObject;

public class LoginOperateData {

    private String mImgUrl;
    private String mTitle;
    private String mSubTitle;
    private String mText;
    private int mStyle;

    /**
     {
         "noticeConfig": {
             "imgUrl": "/",
             "title": "活动标题",
             "subTitle": "活动副标题",
             "text":"领取书券",
             "style": 0
         },
         "wholeConfig": {
             "imgUrl": "/",
             "title": "活动标题",
             "subTitle": "活动副标题",
             "text":"领取书券",
             "style": 0
         }
     }
     */
    public static Pair<LoginOperateData, LoginOperateData> parse(JSONObject jsonObject) {
        // Stays null when "noticeConfig" is absent or not an object, so callers must check each
        // half of the pair.
        LoginOperateData noticeData = null;
        JSONObject jsonNotice = jsonObject.optJSONObject("noticeConfig");
        if (jsonNotice != null) {
            noticeData = new LoginOperateData();
            noticeData.mImgUrl = jsonNotice.optString("imgUrl");
            noticeData.mTitle = jsonNotice.optString("title");
            noticeData.mSubTitle = jsonNotice.optString("subTitle");
            noticeData.mText = jsonNotice.optString("text");
            // optInt gives 0 when style is missing, the same value the sample shows; the string
            // fields default to "".
            noticeData.mStyle = jsonNotice.optInt("style");
        }

        LoginOperateData wholeData = null;
        // Read the same way as above. The two blocks are independent, so either side, both or
        // neither may be null.
        JSONObject wholeNotice = jsonObject.optJSONObject("wholeConfig");
        if (wholeNotice != null) {
            wholeData = new LoginOperateData();
            wholeData.mImgUrl = wholeNotice.optString("imgUrl");
            wholeData.mTitle = wholeNotice.optString("title");
            wholeData.mSubTitle = wholeNotice.optString("subTitle");
            wholeData.mText = wholeNotice.optString("text");
            wholeData.mStyle = wholeNotice.optInt("style");
        }

        // jsonObject itself must be non-null, since optJSONObject is called on it directly.
        return new Pair<>(noticeData, wholeData);
    }
    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String mImgUrl) {
        this.mImgUrl = mImgUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int mStyle) {
        this.mStyle = mStyle;
    }
}
