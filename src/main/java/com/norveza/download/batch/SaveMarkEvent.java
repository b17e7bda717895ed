/*
 * Holds one book id, exposed both as a public field and through accessors.
 */
package com.norveza.download.batch;

public class SaveMarkEvent {

    public String bookId;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
