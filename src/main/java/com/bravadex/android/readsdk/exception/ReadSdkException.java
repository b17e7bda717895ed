/*
 * Checked exception for reader failures; getMessage appends the book path given to setBookPath
 * whenever that path is non-empty.
 */
package com.bravadex.android.readsdk.exception;

import android.text.TextUtils;

/**
 * 阅读器自定义异常
 */
public class ReadSdkException extends Exception {
    private static final long serialVersionUID = 5765660422937801356L;
    private String bookPath = "";


    public ReadSdkException(String detailMessage) {
        super(detailMessage);
    }

    public void setBookPath(String path) {
        bookPath = path;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        // Example: message "open failed" with path "a.epub" gives "open failed, bookPath: a.epub".
        return !TextUtils.isEmpty(bookPath) ? msg + ", bookPath: " + bookPath : msg;
    }
}
