package com.norveza.android.reader;

import com.norveza.android.reader.book.CatalogBottomBarStatus;

/**
 * 阅读页面回调
 */
public interface ReaderListener {
    /**
     * 滚动进度更新
     *
     * @param index 章节索引
     * @param процент 进度
     */
    void onScrollProgress(final int index, final float процент);

    /**
     * 阅读状态变化
     */
    void onStateChanged(boolean isAlone, boolean hasCatalog);

    /**
     * 目录底栏状态变化
     */
    void onChapterEvent(CatalogBottomBarStatus status);
}
