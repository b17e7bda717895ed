/*
 * Runs tasks on one of four handler-backed queues chosen by an integer type: 0 is the main looper,
 * 1 and 2 are two separate network threads, 3 is a statistics thread, and unknown types go to
 * main. Background threads are started lazily on first use and kept in static fields. execute
 * wraps each task so that it is dropped from a pending map when it starts and its exceptions are
 * logged rather than thrown. An optional callback is then posted to the main thread or back to the
 * submitter's looper. post and postDelayed are shortcuts that pass no callback.
 */
package com.belnotec.adversdk.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.belnotec.adversdk.util.AdLog;

import java.util.HashMap;

public class ThreadManager2 {
    /**
     * main thread handler
     */
    private static Handler sMainHandler;

    private static HandlerThread networkThread;

    private static HandlerThread statThread;

    private static HandlerThread secondaryNetworkThread;

    private static Handler networkHandler;

    private static Handler statHandler;

    private static Handler secondaryNetworkHandler;

    /**
     * 缓存已提交但未执行的Runnable
     */
    private static HashMap<Object, TaskEntry> mRunnableCache = new HashMap<>();

    /**
     * @param type             任务类型
     * @param task             任务
     * @param postCallback     完成后回调
     * @param callbackToMainThread 回调是否在主线程执行
     * @param delayTimeMillis 任务延迟时间
     */
    public static void execute(final int type, final Runnable task, final Runnable postCallback,
                               boolean callbackToMainThread,
                               long delayTimeMillis) {
        // A null task is ignored silently, and its callback is not posted either.
        if (task == null) {
            return;
        }
        if (sMainHandler == null) {
            createMainThread();
        }
        Handler handler = null;
        switch (type) {
            case 0:
                handler = sMainHandler;
                break;
            case 1:
                if (networkHandler == null) {
                    createNetworkThread();
                }
                handler = networkHandler;
                break;
            case 2:
                if (secondaryNetworkHandler == null) {
                    createSecondaryNetworkThread();
                }
                handler = secondaryNetworkHandler;
                break;
            case 3:
                if (statHandler == null) {
                    createStatThread();
                }
                handler = statHandler;
                break;
            default:
                handler = sMainHandler;
                break;
        }

        if (handler == null) {
            return;
        }

        // The callback looper is captured on the submitting thread. When main is not forced, it is
        // the submitter's own looper, falling back to main for a plain thread without one; null
        // means main.
        final Looper looper;
        if (!callbackToMainThread) {
            if (Looper.myLooper() != null) {
                looper = Looper.myLooper();
            } else {
                looper = sMainHandler.getLooper();
            }
        } else {
            looper = null;
        }
        Runnable taskRun = new Runnable() {
            @Override
            public void run() {
                // Removal happens before the task runs, so the map only holds tasks that are still
                // waiting in a queue.
                synchronized (mRunnableCache) {
                    mRunnableCache.remove(task);
                }
                // Catching Throwable keeps a failing task from ending the shared handler thread,
                // and the callback still runs afterwards.
                try {
                    task.run();
                } catch (Throwable e) {
                    AdLog.logDebugTaggedWithThrowable("ThreadManager", "Exception Occurred", e);
                }
                if (postCallback != null) {
                    // When the target is main, the existing main handler is reused. Otherwise a
                    // new Handler is built on the captured looper; for example, a caller on a
                    // network thread gets its callback back on that thread.
                    if (callbackToMainThread || looper == sMainHandler.getLooper()) {
                        sMainHandler.post(postCallback);
                    } else {
                        new Handler(looper).post(postCallback);
                    }
                }
            }
        };
        // The entry is registered before posting, so a zero-delay task on another thread cannot
        // run and remove itself before it is added.
        synchronized (mRunnableCache) {
            mRunnableCache.put(task, new TaskEntry(taskRun, type));
        }
        handler.postDelayed(taskRun, delayTimeMillis);
    }

    public static void post(int type, Runnable runnable) {
        execute(type, runnable, null, false, 0L);
    }

    public static void postDelayed(int type, Runnable runnable, long delayMillis) {
        execute(type, runnable, null, false, delayMillis);
    }

    /**
     * Public and synchronized with the same guard as the thread creators, so callers may create
     * the main handler in advance and repeated calls do nothing.
     */
    public synchronized static void createMainThread() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private synchronized static void createNetworkThread() {
        if (networkHandler == null) {
            networkThread = new HandlerThread("mixed_ad_network_handler", android.os.Process.THREAD_PRIORITY_DEFAULT);
            networkThread.start();
            networkHandler = new Handler(networkThread.getLooper());
        }
    }

    private synchronized static void createSecondaryNetworkThread() {
        if (secondaryNetworkHandler == null) {
            // Shares its thread name with the first network thread but is a distinct thread with
            // its own queue, so type 2 work does not wait behind type 1 work.
            secondaryNetworkThread = new HandlerThread("mixed_ad_network_handler", android.os.Process.THREAD_PRIORITY_DEFAULT);
            secondaryNetworkThread.start();
            secondaryNetworkHandler = new Handler(secondaryNetworkThread.getLooper());
        }
    }

    private synchronized static void createStatThread() {
        // Guards on the thread rather than the handler; both are assigned together inside this
        // method.
        if (statThread == null) {
            statThread = new HandlerThread("mixed_ad_stat_handler", android.os.Process.THREAD_PRIORITY_DEFAULT);
            statThread.start();
            statHandler = new Handler(statThread.getLooper());
        }
    }

    /**
     * Pairs the wrapped Runnable with its queue type for each pending map entry.
     */
    private static class TaskEntry {
        private Runnable mRunnable;
        private Integer mType;

        TaskEntry(Runnable runnable, Integer type) {
            this.mRunnable = runnable;
            this.mType = type;
        }
    }
}
