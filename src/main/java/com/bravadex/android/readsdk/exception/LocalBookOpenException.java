package com.bravadex.android.readsdk.exception;

/**
 * 本地书籍打开失败
 */
public class LocalBookOpenException extends ReadSdkException {

    public LocalBookOpenException(String detailMessage) {
        super(detailMessage);
    }
}
