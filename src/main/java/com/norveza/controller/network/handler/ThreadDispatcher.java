/*
 * Process-wide singleton holding two lazily created handlers: one on the main looper and one on a
 * single low-priority background HandlerThread. TimeoutCall posts its cancel tasks to the
 * background handler. runOnUiThread runs a task inline when already on the main thread and
 * otherwise posts it to the main handler.
 */
package com.norveza.controller.network.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * handler管理类
 *
 */
public class ThreadDispatcher {

    private static final ThreadDispatcher sInstance = new ThreadDispatcher();

    public static ThreadDispatcher getInstance() {
        return sInstance;
    }

    private ThreadDispatcher() {
    }

    private Handler mMainHandler;
    private Handler asyncHandler;
    private HandlerThread asyncThread;

    public Handler getMainHandler() {
        if (mMainHandler == null) {
            // The second null check inside the class lock stops two racing callers from both
            // creating a handler.
            synchronized (ThreadDispatcher.class) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mMainHandler;
    }

    public Handler getAsyncHandler() {
        if (asyncHandler == null) {
            synchronized (ThreadDispatcher.class) {
                if (asyncHandler == null) {
                    // 初始化
                    asyncThread = new HandlerThread("DealNojHurriedAsyncWork");
                    // The thread is started before getLooper, which waits until the started thread
                    // has prepared its looper.
                    asyncThread.start();
                    asyncThread.setPriority(Thread.MIN_PRIORITY);
                    asyncHandler = new Handler(asyncThread.getLooper());
                }
            }
        }
        return asyncHandler;
    }

    public void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task runs before this method returns; otherwise it runs later
            // on the main thread and this returns at once.
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }


}
