/*
 * Gathers the inputs for loading one chapter: the book id, catalog data, chapter id and index, the
 * reading offset and a load timestamp. It exposes setters only, so values are written here and are
 * read back through no method of this class.
 */
package com.norveza.model.bean;

import com.norveza.core.bean.ChapterCatalogBean;

/**
 * 章节加载参数设置
 *
 */
public class ChapterLoadParams {


    private String bookId; // 所属的书籍id

    private ChapterCatalogBean pageInfo; // 章节目录的数据

    private String chapterId; // 章节cid

    private int chapterIndex; // 章节index

    private int offset; // 章节阅读偏移量

    private long timestamp; // 加载章节的时间戳

    public void setPageInfo(ChapterCatalogBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
