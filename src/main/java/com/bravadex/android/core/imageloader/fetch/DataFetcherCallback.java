package com.bravadex.android.core.imageloader.fetch;

/**
 * 数据就绪时回调；数据只在回调内有效。
 */
public interface DataFetcherCallback<T> {
    void onDataReady(T data) throws Exception;
}
