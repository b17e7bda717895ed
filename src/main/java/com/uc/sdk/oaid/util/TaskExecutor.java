package com.uc.sdk.oaid.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * oaid 模块的后台线程。
 */
public class TaskExecutor {

    private static final TaskExecutor sInstance = new TaskExecutor();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
