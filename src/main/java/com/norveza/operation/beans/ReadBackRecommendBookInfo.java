/*
 * Plain holder of a book's read-back recommendation state: its id, category, chapter counts,
 * module id and accumulated reading length. It has no parsing logic. Every field starts at null or
 * zero and changes only through its setter.
 */
package com.norveza.operation.beans;

/**
 * 设置的返书推荐 书籍信息
 */
public class ReadBackRecommendBookInfo {

    /**
     * Key string exposed for caching this info; nothing in this class uses it.
     */
    public static final String KEY_CACHE_READ_BACK_RECOMMEND = "key_cache_read_back_recommend_info";

    private String bookId; // 书籍ID
    private String topClass; // 书籍ID对应的二级分类
    private int readChapterNum; // 阅读章节数量
    private int currentReadChapterNum; // 当前阅读的章节
    private int moduleId; // 模块id
    /**
     * A long, unlike the int chapter counters, and zero until set.
     */
    private long currentReadingLen;// 累计阅读时长

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public int getReadChapterNum() {
        return readChapterNum;
    }

    public void setReadChapterNum(int readChapterNum) {
        this.readChapterNum = readChapterNum;
    }

    public int getCurrentReadChapterNum() {
        return currentReadChapterNum;
    }

    public void setCurrentReadChapterNum(int currentReadChapterNum) {
        this.currentReadChapterNum = currentReadChapterNum;
    }
    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public long getCurrentReadingLen() {
        return currentReadingLen;
    }

    public void setCurrentReadingLen(long currentReadingLen) {
        this.currentReadingLen = currentReadingLen;
    }

    /**
     * Lists every field except currentReadingLen.
     */
    @Override
    public String toString() {
        return "ReadBackRecommendBookInfo{" +
                "bookId='" + bookId + '\'' +
                ", topClass='" + topClass + '\'' +
                ", readChapterNum=" + readChapterNum +
                ", currentReadChapterNum=" + currentReadChapterNum +
                ", moduleId=" + moduleId +
                '}';
    }
}
