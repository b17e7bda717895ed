package com.uc.util.base.assistant;

import android.util.Log;

/**
 * 统一处理捕获到的异常：致命的记为错误，可忽略的记为警告。
 */
public class ExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    public static void processFatalException(Throwable t) {
        Log.e(TAG, "fatal exception", t);
    }

    public static void processSilentException(Throwable t) {
        Log.w(TAG, "silent exception", t);
    }
}
