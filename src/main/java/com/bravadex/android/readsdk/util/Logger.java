package com.bravadex.android.readsdk.util;

/**
 * 日志输出接口
 */
public interface Logger {
    void d(String tag, String msg);
}
