/*
 * Builds router URLs for in-app pages through SqRouter.buildUrl. Fixed pages become static
 * constants, while the VIP, web page and listen-book targets are assembled at call time by packing
 * their arguments into a JSON object that buildUrl URL-encodes into the biz query. Empty required
 * input yields null from the VIP and web page builders, and an empty string from the listen-book
 * builder.
 */
package com.norveza.router;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * These URLs carry no biz part, e.g. "setting" becomes SchemeConfig.scheme + "://page=setting".
 * They are built once, when the class loads.
 */
public class PageUrls {


    //设置界面
    public static final String PAGE_SETTING = SqRouter.buildPageUrl("setting");

    //我的金币界面
    public static final String PAGE_MY_COIN = SqRouter.buildPageUrl("mycoin");

    //今日金币界面
    public static final String PAGE_TODAY_COIN = SqRouter.buildPageUrl("todaycoin");

    //阅读时长界面
    public static final String PAGE_TODAY_READ_TIME = SqRouter.buildPageUrl("todayreadtime");

    //阅读偏好界面
    public static final String PAGE_READ_PREFERENCE = SqRouter.buildPageUrl("readpreference");

    //意见反馈界面
    public static final String PAGE_FEEDBACK = SqRouter.buildPageUrl("feedback");

    //开发者界面
    public static final String PAGE_DEVELOPER = SqRouter.buildPageUrl("developer");

    //扫一扫界面
    public static final String PAGE_QRCODE_SCAN = SqRouter.buildPageUrl("qrcodescan");

    //书架界面
    public static final String PAGE_BOOKSHELF = SqRouter.buildPageUrl("bookshelf");

    //阅读历史界面
    public static final String PAGE_READ_HISTORY = SqRouter.buildPageUrl("readhistory");

    //金币换现界面
    public static final String PAGE_COIN_WITHDRAW = SqRouter.buildPageUrl("coinwithdraw");

    //Demo界面
    public static final String PAGE_SAMPLE_FEATURE = SqRouter.buildPageUrl("samplefeature");

    //听书界面
    public static final String PAGE_LISTEN_TTS_FEATURE = SqRouter.buildPageUrl("listenTTSFeature");


    /**
     * Returns null when position is empty. With position "home" and from "shelf", the biz JSON is
     * {"page":"home","from_tag":"shelf"}. A null from drops from_tag, because JSONObject.put
     * removes the key for a null value. A JSONException is only printed, and the URL is still
     * built from whatever was put.
     */
    public static String buildVipUrl(String position, String from) {
        if (TextUtils.isEmpty(position)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", position);
            jsonObject.put("from_tag", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return SqRouter.buildUrl("vip", jsonObject.toString());
    }


    // 内置 WebPage
    public static String buildWebpageUrl(String title, String webViewUrl) {
        if (TextUtils.isEmpty(webViewUrl)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The title key is written only when a title is given, but the url key is always
            // written, so the JSON is never empty here.
            if (!TextUtils.isEmpty(title)) {
                jsonObject.put("title", title);
            }
            jsonObject.put("url", webViewUrl);
            return SqRouter.buildUrl("webpage", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String buildWebpageUrlWithActionBar(String title, String webViewUrl, boolean hideActionBar) {
        if (TextUtils.isEmpty(webViewUrl)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(title)) {
                jsonObject.put("title", title);
                jsonObject.put("hideActionBar", hideActionBar);
            }
            jsonObject.put("url", webViewUrl);
            return SqRouter.buildUrl("webpage", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null object yields an empty string rather than null; otherwise the object's JSON text
     * becomes the biz of a listenbook URL.
     */
    public static String buildListenBookUrl(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }
        return SqRouter.buildUrl("listenbook", jsonObject.toString());
    }

}
