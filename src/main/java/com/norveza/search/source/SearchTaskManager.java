/*
 * Runs search work off the calling thread on one shared, bounded thread pool. Each executeSearch
 * overload wraps the request in a task that calls the source and reports back through the given
 * callback. Pool size follows the CPU count, and the queue holds only two waiting tasks, so under
 * load older queued searches are dropped for newer ones.
 */
package com.norveza.search.source;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.search.source.SearchSource.SearchRequest;
import com.norveza.search.source.SearchTask.SearchResultCallback;
import com.norveza.search.source.SuggestionSearchTask.SearchTaskCallback;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchTaskManager {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * For example, with 4 processors the pool keeps 5 core threads and can grow to 9. Threads
     * above the core count end after 1 second idle.
     */
    private static final int CORE_POOL_SIZE = cpuCount + 1;
    private static final int maxPoolSize = cpuCount * 2 + 1;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            final String name = CommonUtils.addThreadPrefix(
                    "QueryTask #" + mCount.getAndIncrement());
            if (DEBUG) {
                AppLog.debug("SearchTaskManager", "new thread: " + name);
            }
            return new Thread(runnable, name);
        }
    };
    /**
     * In the 4-processor case, once all 9 threads are busy and two tasks wait here, a new task
     * evicts the oldest waiting one.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(2);
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE, maxPoolSize, 1, TimeUnit.SECONDS,
            workQueue, threadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy() {

                @Override
                public void rejectedExecution(Runnable runnable,
                        ThreadPoolExecutor threadPoolExecutor) {

                    // The superclass drops the oldest queued task and retries this one. The log
                    // records the incoming task, not the one that was discarded.
                    super.rejectedExecution(runnable, threadPoolExecutor);
                    if (DEBUG) {
                        AppLog.warn("SearchTaskManager", "rejected task: " + runnable);
                    }
                }
            });

    public static void executeSearch(SearchRequest request, SearchTaskCallback callback) {
        THREAD_POOL_EXECUTOR.execute(new SuggestionSearchTask(request, callback));
    }

    public static void executeSearch(SearchRequest request, SearchResultCallback callback) {
        THREAD_POOL_EXECUTOR.execute(new SearchTask(request, callback));
    }
}
