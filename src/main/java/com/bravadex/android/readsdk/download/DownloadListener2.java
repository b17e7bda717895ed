/*
 * Callbacks through which the download read controller asks for chapter data, hands over fetch
 * tasks for missing chapters, reports loaded or updated chapters, and queries or clears pending
 * downloads by chapter index.
 */
package com.bravadex.android.readsdk.download;

import com.bravadex.android.readsdk.bean.ChapterHolder;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.fetch.PageFetcher;

public interface DownloadListener2 {

    void onDownloadRequired(MarkInfo request, PageFetcher.FetchTask task);

    /**
     * 章节数据加载后回调
     */
    void onChapterLoaded(ChapterInfo chapterInfo);

    void onChapterUpdated(ChapterInfo chapterInfo);

    boolean hasPending(int currentChapterIndex);

    void clearPending(int chapterIndex);

    void onDestroy();

    ChapterHolder getChapterData(MarkInfo request);
}
