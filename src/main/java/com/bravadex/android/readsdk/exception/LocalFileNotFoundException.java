package com.bravadex.android.readsdk.exception;

/**
 * 书籍文件不存在
 */
public class LocalFileNotFoundException extends LocalBookOpenException {

    public LocalFileNotFoundException() {
        super("书籍文件不存在");
    }
}
