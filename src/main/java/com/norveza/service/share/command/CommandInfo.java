package com.norveza.service.share.command;

import android.text.TextUtils;

/**
 * A shared-book command read from the clipboard: the book's id with the title and "bookname|author"
 * parsed from its text. It is valid once it names a book.
 */
public class CommandInfo {

    private String bookId;
    private String title;
    private String bookName;
    private String author;

    public boolean isValid() {
        return !TextUtils.isEmpty(bookId);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
