package com.bravadex.android.core.imageloader;

import android.graphics.BitmapFactory;

import java.util.Map;

/**
 * 带附加信息的加载键：下载地址、请求头、解码采样率。缓存键是它的 toString()，默认即地址。
 */
public abstract class ImageLoadRequest implements UrlProvider {

    @Override
    public abstract String getUrl();

    /**
     * @return 下载时附带的请求头，没有时为 null
     */
    public Map<String, String> getHeader() {
        return null;
    }

    /**
     * @param options 已读出原图宽高（outWidth、outHeight）的选项
     * @return 解码采样率，1 为原尺寸
     */
    public int calculateSampleSize(BitmapFactory.Options options) {
        return 1;
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
