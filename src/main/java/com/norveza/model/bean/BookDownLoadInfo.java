/*
 * A book id paired with an integer download type; both are set only in the constructor and read
 * through getters.
 */
package com.norveza.model.bean;

public class BookDownLoadInfo {

    private String bookId;

    private int downLoadType;

    public BookDownLoadInfo(String bookId, int downLoadType) {
        this.bookId = bookId;
        this.downLoadType = downLoadType;
    }

    public String getBookId() {
        return bookId;
    }

    public int getDownLoadType() {
        return downLoadType;
    }
}
