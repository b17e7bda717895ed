package com.bravadex.android.core.imageloader;

/**
 * 自定义图片地址的基类。
 */
public abstract class ImageUrl implements UrlProvider {
}
