package com.bravadex.android.readsdk.chapter;

import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.fetch.PageFetcher.FetchTask;

import java.util.List;
import java.util.Map;

/**
 * 章节内容源
 * 用户可通过实现该接口提供章节内容
 */
public interface ChapterSource<T> {
    /**
     * 请求某一章
     *
     * @param markInfo 请求的标签，其中包含章节以及页面码相关信息
     * @param task     页码拉取任务，请求完成时通过它更新页面
     */
    void requestChapter(final MarkInfo markInfo, FetchTask task);

    /**
     * 是否有某一章的数据
     *
     * @param chapterIndex 章节序号
     * @return true - 有 false - 没有
     */
    boolean hasChapter(int chapterIndex);

    /**
     * 获取某一章
     *
     * @param markInfo 所需标签
     * @return 若有数据请返回数据 若无数据请返回null
     */
    T getChapter(MarkInfo markInfo);

    /**
     * 获取某一章节的信息，包含章节序号，名称等信息
     *
     * @param chapterIndex 章节序号
     * @return 章节信息
     */
    ChapterInfo getChapterInfo(int chapterIndex);

    /**
     * 获取章节信息集合
     *
     * @return 包含章节序号和章节信息对应关系的map集合信息
     */
    Map<Integer, ChapterInfo> getChapterInfoMap();
    /**
     * 获取目录集合
     *
     * @return 目录集合
     */
    List<CatalogInfo> getCatalogInfoList();

    /**
     * source资源释放
     */
    void release();
}
