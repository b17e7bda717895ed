package com.bravadex.android.readsdk.exception;

/**
 * 不支持的书籍格式
 */
public class NotSupportedFormatException extends LocalBookOpenException {

    public NotSupportedFormatException() {
        super("不支持的书籍格式");
    }
}
