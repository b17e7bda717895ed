package com.bravadex.android.readsdk.exception;

/**
 * 书籍解析失败
 */
public class ReadParserException extends LocalBookOpenException {

    public ReadParserException() {
        super("书籍解析失败");
    }
}
