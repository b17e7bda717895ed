package com.bravadex.android.core.imageloader;

/**
 * 作为加载键的对象，提供真正要下载的 url；缓存键是它的 toString()。
 */
public interface UrlProvider {
    String getUrl();
}
