package com.uc.browser.download.downloader.impl.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载器的线程：连接在工作线程中执行，文件读写在一个文件线程中按顺序执行，任务状态在主线程中处理
 */
public class DownloadThreadManager {
    private static volatile DownloadThreadManager sInstance;

    private final ExecutorService mWorkerExecutor = Executors.newCachedThreadPool(daemon("dl-worker"));
    private final ExecutorService mFileExecutor = Executors.newSingleThreadExecutor(daemon("dl-file"));
    private Handler mMainHandler;

    public static DownloadThreadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadThreadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadThreadManager();
                }
            }
        }
        return sInstance;
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public void runInWorkerThread(Runnable runnable) {
        mWorkerExecutor.execute(runnable);
    }

    public void runInFileThread(Runnable runnable) {
        mFileExecutor.execute(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public void postToMainThreadDelayed(Runnable runnable, long delayMills) {
        mainHandler().postDelayed(runnable, delayMills);
    }

    public void removeMainThreadRunnable(Runnable runnable) {
        mainHandler().removeCallbacks(runnable);
    }

    private synchronized Handler mainHandler() {
        if (mMainHandler == null || mMainHandler.getLooper() != Looper.getMainLooper()) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }
}
