/*
 * Runs feedback requests on one process-wide pool with two fixed threads and an unbounded queue,
 * so at most two requests run at once and extra submissions wait in the queue instead of being
 * refused for capacity. Each thread is named after its own thread id.
 */
package com.elravo.adn.huichuan.feedback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FeedbackExecutor {

    private static final int POOL_SIZE = 2;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("hcsdk-fd-pool-" + thread.getId());
            return thread;
        }
    };

    private static ExecutorService executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), threadFactory);

    public static void execute(final Runnable runnable) {
        executor.execute(runnable);
    }

}
