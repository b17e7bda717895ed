/*
 * Fluent builder that fills one ShareData and passes it to UMShareActivity.startShare when share()
 * is called. Each setter writes into that same ShareData and returns this, so calls can be chained
 * in any order before share(). Listeners are added through addListener and addClickListener rather
 * than set. getConfig exposes the same ShareData for edits that have no builder method.
 */
package com.bravadex.android.share.a;

import android.content.Context;

import com.bravadex.android.share.PlatformConfig;
import com.bravadex.android.share.ShareConfig;
import com.bravadex.android.share.ShareData;
import com.bravadex.android.share.UMShareActivity;

/**
 * 分享构建类
 */
public class ShareBuilder {

    /**
     * Read once when the class loads, so a later change to ShareConfig's debug setting is not
     * reflected here.
     */
    public static final boolean DEBUG = ShareConfig.isDebug();
    private final ShareData config;
    private final Context mContext;

    public ShareBuilder(Context context) {
        config = new ShareData();
        mContext = context;
    }

    public ShareData getConfig() {
        return config;
    }

    public void share() {
        UMShareActivity.startShare(mContext, config);
    }

    public ShareBuilder setResultListener(PlatformResultListener listener) {
        this.config.addListener(listener);
        return this;
    }

    public ShareBuilder setClickListener(PlatformClickListener listener) {
        this.config.addClickListener(listener);
        return this;
    }

    /**
     * 设置自定义分享业务
     */
    public ShareBuilder setCustomHandler(CustomShareHandler handler) {
        this.config.setCustomHandler(handler);
        return this;
    }

    public ShareBuilder setUrlCallback(UrlCallback urlCallback) {
        // The UrlCallback is stored through ShareData.setShareViewHost.
        this.config.setShareViewHost(urlCallback);
        return this;
    }

    /**
     * 设置分享View中图片的加载器
     */
    public ShareBuilder setBitmapLoader(BitmapLoader urlCallback) {
        // The loader is stored through ShareData.setImageLoader.
        this.config.setImageLoader(urlCallback);
        return this;
    }

    public ShareBuilder addPlatform(PlatformConfig.PLATFORM platform) {
        // Each call makes one ShareData.setPlatform call.
        this.config.setPlatform(platform);
        return this;
    }

    public ShareBuilder setText(String val) {
        this.config.setText(val);
        return this;
    }

    public ShareBuilder setTitle(String val) {
        this.config.setTitle(val);
        return this;
    }

    public ShareBuilder setTargetUrl(String val) {
        this.config.setTargetUrl(val);
        return this;
    }

    public ShareBuilder setImageUrl(String val) {
        this.config.setImageUrl(val);
        return this;
    }

    public ShareBuilder setImageSize(int wxSize, int sizeForSina) {
        // wxSize is stored via setTextResId and sizeForSina via setSinaTextResId.
        this.config.setTextResId(wxSize);
        this.config.setSinaTextResId(sizeForSina);
        return this;
    }

    public ShareBuilder setMaxImageSize(int imageResId) {
        // The value is stored via setImageResId.
        this.config.setImageResId(imageResId);
        return this;
    }
}
