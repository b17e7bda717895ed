/*
 * Pairs a book's basic cover data with its rating data; both fields start null and are set and
 * read independently, with no check linking them.
 */
package com.norveza.reader.cover.bean;

/**
 * 封面书籍数据
 */
public class CoverInfoData {

    /**
     * 书籍基本信息
     */
    private BookCoverInfo bookInfo;

    /**
     * 评分信息
     */
    private ScoreInfo scoreInfo;

    public void setBookInfo(BookCoverInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    public BookCoverInfo getBookInfo() {
        return bookInfo;
    }

    public void setScoreInfo(ScoreInfo scoreInfo) {
        this.scoreInfo = scoreInfo;
    }

    public ScoreInfo getScoreInfo() {
        return scoreInfo;
    }
}
