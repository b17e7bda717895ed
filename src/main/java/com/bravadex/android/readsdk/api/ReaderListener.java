package com.bravadex.android.readsdk.api;

import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;

/**
 * Callbacks added with Reader.registerCallback and removed with unregisterCallback. Both calls
 * delegate to the PageTurnNotifier that the reader gives its controller when it is constructed.
 */
public interface ReaderListener {

    /**
     * 章节加载成功
     *
     * @param chapterIndex 章节 index
     * @param chapterInfo  ChapterInfo
     */
    void onChapterLoaded(int chapterIndex, ChapterInfo chapterInfo);

    /**
     * 刷新当前内容
     *
     * @param markInfo 当前位置
     */
    void onPageUpdated(MarkInfo markInfo);

    /**
     * 选择时刷新
     *
     * @param markInfo 选中位置
     */
    void onPageSelected(MarkInfo markInfo);

    /**
     * 自动翻页状态变化
     *
     * @param start true 进入自动阅读，false 退出自动阅读状态
     */
    void onAutoTurnChanged(boolean start);

    /**
     * 修改loading状态
     *
     * @param start 是否为 loading 状态
     */
    void onLoadingChanged(boolean start);

    /**
     * 页面被创建
     */
    void onPageCreated();

    /**
     * 页面被释放
     */
    void onPageDestroyed();

    /**
     * 书已经打开
     */
    void onBookOpened();

    /**
     * 书已经被关闭
     */
    void onBookClosed();

    /**
     * 阅读到达第一页
     */
    void onFirstPageShown();

    /**
     * 阅读到达最后一页
     */
    void onLastPageShown();

    /**
     * 阅读到达第一章
     */
    void onChapterStart();

    /**
     * 阅读到达最后一章
     */
    void onChapterEnd();
}
