/*
 * Image address whose string form gets a "_round" suffix, so RoundImageLoader caches it under its
 * own key.
 */
package com.norveza.bookshelf.bookmark.ui;

import com.bravadex.android.core.imageloader.ImageUrl;

/**
 * 自定义图片 url，用于支持圆角显示
 */
public class RoundImageUrl extends ImageUrl {
    private String mUrl;
    private boolean roundEnabled = true;

    public RoundImageUrl(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        // RoundImageLoader.openStream uses this string as the disk cache key.
        return mUrl + "_round";
    }

}
