package com.uc.upgrade.entry;

/**
 * 升级库的日志输出
 */
public interface ILogger {
    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void printStackTrace(String tag, Throwable e, String msg);
}
