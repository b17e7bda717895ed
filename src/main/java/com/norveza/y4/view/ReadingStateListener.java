package com.norveza.y4.view;

/**
 * 阅读状态监听接口
 */
public interface ReadingStateListener {
    /**
     * 阅读开始
     */
    void onReadingStarted();

    /**
     * 中止阅读（非退出阅读器）
     */
    void onReadingStopped();

    /**
     * 暂停阅读
     */
    void onReadingPaused();

    /**
     * 恢复阅读
     */
    void onReadingResumed();

    /**
     * 阅读结束（退出阅读器）
     */
    void onReadingFinished();

    /**
     * 获取书籍id
     */
    String getBookId();

    /**
     * 获取阅读位置信息
     */
    String getReadPosition();

    /**
     * 是否全部缓存章节
     */
    boolean isAllChaptersDownloaded();
}
