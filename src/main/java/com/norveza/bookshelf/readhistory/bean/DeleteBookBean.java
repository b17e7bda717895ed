/*
 * Serializable holder pairing a book identifier string with an integer read type. Each field has a
 * plain getter and setter, with no checks on the values.
 */
package com.norveza.bookshelf.readhistory.bean;

import java.io.Serializable;

public class DeleteBookBean implements Serializable {
    private String bookId;
    private int readType;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }
}
