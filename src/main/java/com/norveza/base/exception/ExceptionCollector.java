package com.norveza.base.exception;

import com.norveza.base.log.ExceptionReporter;

/**
 * 异常收集：启动页设置的上报器就是 ExceptionReporter 的监听，收集到的异常报告（reportCrash 等）
 * 交给它上传。
 */
public class ExceptionCollector {

    public static void setListener(ExceptionListener listener) {
        ExceptionReporter.setListener(listener);
    }

    public interface ExceptionListener extends ExceptionReporter.ExceptionListener {
    }
}
