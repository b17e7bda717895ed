/*
 * Moves work off the calling thread through a lazily created singleton. The singleton holds one
 * background HandlerThread, a main-looper handler and a thread pool. post sends a task to the main
 * or background handler, and execute hands non-null tasks to the pool. Background posts run one at
 * a time in order.
 */
package com.taobao.aranger.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步线程
 */
public class ThreadDispatcher {

    private static volatile ThreadDispatcher instance;
    private final ExecutorService mExecutorService;
    private final Handler mHandler;
    private final Handler mUiHandler;
    private static final String TAG = ThreadDispatcher.class.getName();

    private static ThreadDispatcher getInstance() {
        if (instance == null) {
            synchronized (ThreadDispatcher.class) {
                if (instance == null) {
                    instance = new ThreadDispatcher();
                }
            }
        }
        return instance;
    }

    private ThreadDispatcher() {
        HandlerThread t = new HandlerThread(TAG);
        // The thread must be started first; getLooper waits until the looper exists.
        t.start();
        mHandler = new Handler(t.getLooper());
        mUiHandler = new Handler(Looper.getMainLooper());
        // With an unbounded queue the pool never grows past its 3 core threads, so the maximum of
        // 4 and the timeout do not take effect.
        mExecutorService = new ThreadPoolExecutor(3, 4, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory());
    }

    public static void post(boolean isUiOp, Runnable runnable) {
        (isUiOp ? getInstance().mUiHandler : getInstance().mHandler).post(runnable);
    }

    public static void execute(final Runnable runnable) {
        // A null task is ignored here, whereas post passes it straight to the handler.
        if (runnable != null) {
            getInstance().mExecutorService.execute(runnable);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // The counter numbers threads from 0 within this factory.
            return new Thread(r, "ARanger  Thread:" + mCount.getAndIncrement());
        }
    }
}
