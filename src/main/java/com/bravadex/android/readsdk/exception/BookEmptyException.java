package com.bravadex.android.readsdk.exception;

/**
 * 书籍内容为空
 */
public class BookEmptyException extends LocalBookOpenException {

    public BookEmptyException() {
        super("书籍内容为空");
    }
}
