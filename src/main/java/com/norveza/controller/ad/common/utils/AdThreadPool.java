/*
 * Runs SDK background tasks on one shared fixed-size pool created when the class loads.
 */
package com.norveza.controller.ad.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdThreadPool {
    /**
     * Sized once at class load; a later change in available processors doesn't resize the pool.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static ExecutorService sThreadPoolExecutor;
    private static final ThreadFactory FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // Names look like commonsdk-pool-57, using the thread's own id.
            thread.setName("commonsdk-pool-" + thread.getId());
            return thread;
        }
    };

    static {
        // Core and max both equal CPU_COUNT and the queue is unbounded, so at most CPU_COUNT tasks
        // run at once and the rest wait; on a 4-core device a fifth task queues. The zero
        // keep-alive has no effect, since core threads aren't timed out by default.
        sThreadPoolExecutor = new ThreadPoolExecutor(CPU_COUNT, CPU_COUNT,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), FACTORY
        );
    }

    public static void executeTask(Runnable runnable) {
        sThreadPoolExecutor.execute(runnable);
    }
}
