/*
 * Shared pool of three threads for background work. Extra tasks wait in an unbounded queue, and
 * tasks may run in any order.
 */
package com.taobao.monitor.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncExecutor {

    private static Executor executor = Executors.newFixedThreadPool(3);


    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
