/*
 * Runs a Loader's load on a shared background pool and posts the result to the main thread, where
 * the callback receives it. start queues the instance on the pool, and run loads the data and
 * hands it to deliverResult on success. A load that throws delivers nothing, and exceptions from
 * the callback are caught; either kind is printed only in debug builds.
 */
package com.norveza.preload;

import android.os.Handler;
import android.os.Looper;

import com.norveza.support.global.app.AppConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * PreLoader<br/>  <br/>
 * 描述：预加载器
 */

public class PreLoader<DATA> implements Runnable {

    private static final ThreadFactory FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread res = new Thread(r);
            res.setName("pre-loader-pool-" + res.getId());
            return res;
        }
    };

    private final static int processorCount = Runtime.getRuntime().availableProcessors();

    /**
     * Core and maximum size both equal the processor count and the queue is unbounded, so extra
     * tasks wait instead of being rejected and idle threads are kept.
     */
    private static ExecutorService sThreadPoolExecutor = new ThreadPoolExecutor(processorCount, processorCount, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), FACTORY);

    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private LoadCallback<DATA> callback;
    private Loader<DATA> loader;

    public PreLoader(Loader<DATA> loader, LoadCallback<DATA> callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            DATA data = loader.load();
            deliverResult(data);
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private void deliverResult(final DATA data) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a null callback the loaded result is discarded silently.
                if (callback != null) {
                    try {
                        callback.onLoaded(data);
                    } catch (Throwable throwable) {
                        if (AppConfig.DEBUG) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void start() {
        sThreadPoolExecutor.execute(this);
    }
}
