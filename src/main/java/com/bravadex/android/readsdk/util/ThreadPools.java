package com.bravadex.android.readsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程执行器，线程以给定名字命名
 */
public class ThreadPools {

    public static ExecutorService createExecutor(final String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static ExecutorService newExecutor(String name) {
        return createExecutor(name);
    }

    public static ExecutorService go(String name) {
        return createExecutor(name);
    }
}
