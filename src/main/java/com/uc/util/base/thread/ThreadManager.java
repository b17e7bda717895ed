package com.uc.util.base.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按类型分派任务：THREAD_UI 在主线程，其余类型各有一个后台线程；execute 使用线程池。
 */
public class ThreadManager {

    public static final int THREAD_BACKGROUND = 0;
    public static final int THREAD_WORK = 1;
    public static final int THREAD_UI = 2;
    public static final int THREAD_NORMAL = 3;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final SparseArray<Handler> sHandlers = new SparseArray<>();
    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void execute(Runnable task) {
        sPool.execute(task);
    }

    public static void post(int type, Runnable task) {
        postDelayed(type, task, 0);
    }

    /**
     * task 在 type 指定的线程执行完后，callback 在主线程执行。
     */
    public static void post(int type, final Runnable task, final Runnable callback) {
        post(type, new Runnable() {
            @Override
            public void run() {
                task.run();
                if (callback != null) {
                    sMainHandler.post(callback);
                }
            }
        });
    }

    public static void postDelayed(int type, Runnable task, long delayMillis) {
        getHandler(type).postDelayed(task, delayMillis);
    }

    private static synchronized Handler getHandler(int type) {
        if (type == THREAD_UI) {
            return sMainHandler;
        }
        Handler handler = sHandlers.get(type);
        if (handler == null) {
            HandlerThread thread = new HandlerThread("ThreadManager-" + type);
            thread.start();
            handler = new Handler(thread.getLooper());
            sHandlers.put(type, handler);
        }
        return handler;
    }
}
