package com.elravo.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

/**
 * The SDK's threads by type: 2 is the UI thread; every other type is a worker thread of its own.
 */
public class ThreadUtil {

    private static final int TYPE_UI = 2;
    private static final SparseArray<Handler> sHandlers = new SparseArray<>();

    private static synchronized Handler handler(int type) {
        Handler handler = sHandlers.get(type);
        if (handler == null) {
            if (type == TYPE_UI) {
                handler = new Handler(Looper.getMainLooper());
            } else {
                HandlerThread thread = new HandlerThread("noah-thread-" + type);
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            sHandlers.put(type, handler);
        }
        return handler;
    }

    public static void execute(int type, Runnable runnable) {
        handler(type).post(runnable);
    }

    public static void execute(Runnable runnable) {
        execute(4, runnable);
    }

    public static void post(int type, Runnable runnable) {
        handler(type).post(runnable);
    }

    public static void post(Runnable runnable) {
        post(TYPE_UI, runnable);
    }

    public static void postToThread(int type, Runnable runnable) {
        post(type, runnable);
    }

    public static void postDelayed(int type, Runnable runnable, long delayMillis) {
        handler(type).postDelayed(runnable, delayMillis);
    }

    public static synchronized void removeCallbacks(Runnable runnable) {
        for (int i = 0; i < sHandlers.size(); i++) {
            sHandlers.valueAt(i).removeCallbacks(runnable);
        }
    }

    public static void remove(Runnable runnable) {
        removeCallbacks(runnable);
    }

    public static void removeRunnable(Runnable runnable) {
        removeCallbacks(runnable);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
