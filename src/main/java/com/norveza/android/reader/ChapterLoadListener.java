package com.norveza.android.reader;

import com.norveza.android.reader.bean.ChapterInfo;

/**
 * 章节加载数据回调接口
 */
public interface ChapterLoadListener {
    /**
     * 章节数据加载回调
     * @param chapterInfo 章节信息实体类
     * @param isSuccess 是否加载成功
     */
    void onChapterLoaded(ChapterInfo chapterInfo, boolean isSuccess);
}
