/*
 * Runs stat tasks on one static pool of two named threads.
 */
package com.belnotec.adversdk.stat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor2 {
    private static final ThreadFactory FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread call = new Thread(r);
            call.setName("mix-ad-stat-pool-" + call.getId());
            return call;
        }
    };
    /**
     * Core and maximum size are both 2, so at most two tasks run at once. The queue is unbounded,
     * so execute never rejects a task for lack of room.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(2,2,0, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>(),FACTORY);
    public static void executeTask(Runnable r){
        executor.execute(r);
    }
}
