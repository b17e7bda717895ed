package com.bravadex.android.core.imageloader.fetch;

import java.util.Map;

/**
 * 取得 url 对应的数据，交给回调。
 */
public interface DataFetcher<T> {
    boolean load(String url, Map<String, String> headers, DataFetcherCallback<T> callback);
}
