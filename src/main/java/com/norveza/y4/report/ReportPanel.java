/*
 * Contract for the report panel: set book and chapter context, then show.
 */
package com.norveza.y4.report;

/**
 * 报错反馈控件
 */
public interface ReportPanel {
    void show();

    void setContentInfo(String bookId, String userId, String bookName, String chapterId, String chapterName, String authorName, int platform);
}
