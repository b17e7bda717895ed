package com.norveza.reader.extensions;

/**
 * 阅读页页眉等扩展：内容变化时刷新
 */
public interface ReaderExtension {

    void onRefresh();
}
