package com.norveza.base.exception;

/**
 * 异常收集：收集到的异常报告交给设置的监听（启动页设置的上报器）。
 */
public class ExceptionCollector {

    private static ExceptionListener sListener;

    public static void setListener(ExceptionListener listener) {
        sListener = listener;
    }

    public interface ExceptionListener {
        void onReport(String report);
    }
}
