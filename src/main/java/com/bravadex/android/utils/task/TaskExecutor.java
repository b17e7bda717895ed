package com.bravadex.android.utils.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台执行 Runnable。批处理模式下任务在同一线程上依次执行，否则每个任务在线程池中立即开始。
 */
public class TaskExecutor {

    private static ExecutorService sPool;
    private static ExecutorService sSerial;
    private static volatile boolean sBatching;

    public static void setBatching(boolean batching) {
        sBatching = batching;
    }

    public static synchronized void execute(final Runnable runnable, final String name) {
        if (sBatching) {
            if (sSerial == null) {
                sSerial = Executors.newSingleThreadExecutor();
            }
            sSerial.execute(named(runnable, name));
        } else {
            if (sPool == null) {
                sPool = Executors.newCachedThreadPool();
            }
            sPool.execute(named(runnable, name));
        }
    }

    public static synchronized void shutdown() {
        if (sPool != null) {
            sPool.shutdown();
            sPool = null;
        }
        if (sSerial != null) {
            sSerial.shutdown();
            sSerial = null;
        }
    }

    private static Runnable named(final Runnable runnable, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String old = thread.getName();
                thread.setName(name);
                try {
                    runnable.run();
                } finally {
                    thread.setName(old);
                }
            }
        };
    }
}
