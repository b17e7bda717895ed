/*
 * Runs work off the calling thread through one shared, bounded thread pool, either as plain
 * Runnables via dispatch or as single-use tasks via execute. A task runs onPreExecute on the
 * caller and doInBackground on a pool thread, then posts a message back so that onPostExecute runs
 * on the Looper thread that called execute. The queue, the pool and the last dispatched class name
 * are static and shared by every caller. When work is rejected, debug builds throw with a dump of
 * the queue, and other builds drop the oldest waiting task.
 */
package com.norveza.base.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norveza.android.AppConfig;
import com.bravadex.android.utils.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义任务基类
 */
@Deprecated
public abstract class MyTask implements Runnable {

    private static final String TAG = "MyTask";
    /**
     * Set by dispatch and read by the thread factory, so a newly created thread is named after
     * whichever class dispatch recorded last; execute() does not update it.
     */
    private static String lastRunnableClassName;
    private static final int MSG_FINISH = 1;

    /**
     * The pool keeps 8 threads and queues any further work; extra threads, up to 100, start only
     * once the queue is full. For example, in a release build the 9th concurrent task waits until
     * 400 are queued, and rejection happens only when the queue is full and all 100 threads are
     * busy.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final int maxPoolSize = 100;
    private static final int queueCapacity = AppConfig.DEBUG ? 200 : 400;
    private static boolean DEBUG = AppConfig.DEBUG;
    /**
     * Volatile because execute and finish write it on the caller's thread, so a read from another
     * thread sees the latest write.
     */
    private volatile Status status = Status.PENDING;
    /**
     * Created in execute on the calling thread; the no-argument Handler binds to that thread's
     * Looper, so execute needs a thread with a prepared Looper.
     */
    private InternalHandler handler;
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(queueCapacity);

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            int threadNumber = mCount.getAndIncrement();
            LogUtils.d(TAG, "mytask newThread thread create：# " + threadNumber + "_" + lastRunnableClassName);
            return new Thread(r, "AyTask #" + threadNumber + "_" + lastRunnableClassName);
        }
    };

    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            maxPoolSize,
            KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory,
            AppConfig.DEBUG ? new DumpingRejectedPolicy() : new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    /**
     * 一般任务调度器
     *
     * @param command           执行的runnable
     * @param runInBackground   true: 独立线程中执行，false： 线程池中执行
     */
    @Deprecated
    public static void dispatch(final Runnable command, final boolean runInBackground) {
        // A null command leaves the previously recorded name in place.
        if (null != command && null != command.getClass()) {
            lastRunnableClassName =  command.getClass().toString();
        }
        // True starts a dedicated, unpooled thread for each call; anything thrown while creating
        // or starting it is caught, and the command is then not run.
        if (runInBackground) {
            try {
                Thread threadCustom = new Thread(command, "MyTask_Bg_" + lastRunnableClassName);
                threadCustom.start();
                LogUtils.d(TAG, "mytask runInBackground thread create：MyTask_Bg_" + lastRunnableClassName);
            } catch (Throwable e) {
            }
        } else {
            // A null command reaches ThreadPoolExecutor.execute, which throws
            // NullPointerException.
            executor.execute(command);
        }
        if (DEBUG) {
            Log.d("zyc.mytask", "threadpool size=" + executor.getActiveCount() + ";sWorkQueue=" + workQueue.size() + ";PoolSize=" + executor.getPoolSize());
        }
    }

    /**
     * 在线程池中执行任务
     * @param task 任务
     */
    public static void executeInPool(Runnable task) {
        MyTask.dispatch(task, false);
    }

    /**
     * 获取当前Task执行的状态
     */
    public final Status getStatus() {
        return status;
    }

    @Override
    public void run() {
        // The priority stays set on this pool thread for later tasks it runs.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (DEBUG) {
            Log.d("zyc.MyTask", "before background");
        }
        doInBackground();
        if (DEBUG) {
            Log.d("zyc.MyTask", "after background");
        }

        // The task travels in msg.obj because InternalHandler is static and holds no task
        // reference; finish then runs on the handler's thread, not on this pool thread.
        Message msg = new Message();
        msg.obj = MyTask.this;
        msg.what = MSG_FINISH;

        boolean handlerMsg = handler.sendMessage(msg);
        if (DEBUG) {
            Log.d("zyc.MyTask", "before Handler " + handlerMsg);
        }
    }

    /**
     * onPreExecute -> {run}doInBackground -> onPostExecute
     */
    public final void execute() {
        // A task runs only once: RUNNING or FINISHED throws, so running the same work again needs
        // a new instance.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        status = Status.RUNNING;

        handler = new InternalHandler();
        // Runs on the calling thread before submission, so it completes before doInBackground can
        // start.
        onPreExecute();
        executor.execute(this);
    }

    /**
     * runWorker task
     */
    protected abstract void doInBackground();

    /**
     * Called through the handler after doInBackground.
     */
    protected abstract void onPostExecute();

    /**
     * Called before the task is submitted, do some init thing!
     */
    protected abstract void onPreExecute();

    private void finish() {
        if (DEBUG) {
            Log.d("zyc.MyTask", "do finish");
        }
        onPostExecute();
        // Set only after onPostExecute returns; until then getStatus reports RUNNING.
        status = Status.FINISHED;
    }

    /**
     * 定义 Status
     */
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link MyTask#onPostExecute} has finished.
         */
        FINISHED,
    }

    private static class InternalHandler extends Handler {
        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            MyTask task = (MyTask) msg.obj;
            if (DEBUG) {
                Log.d("zyc.MyTask", "do Handler");
            }
            switch (msg.what) {
                case MSG_FINISH:
                    if (DEBUG) {
                        Log.d("zyc.MyTask", "start finish");
                    }
                    task.finish();
                    break;
                default:
                    break;
            }
        }
    }

    private static class DumpingRejectedPolicy extends ThreadPoolExecutor.AbortPolicy {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            StringBuilder sb = new StringBuilder();
            if (e != null) {
                BlockingQueue<Runnable> workQueue = e.getQueue();
                int taskSize = workQueue.size();
                sb.append("taskSize=").append(taskSize).append(" ");
                // Lists up to 30 waiting tasks without removing them from the queue, e.g.
                // with 400 queued, 30 are listed and all stay queued.
                int listed = 0;
                for (Runnable runnable : workQueue) {
                    // When fewer than 30 are queued, the loop ends with the queue; for example, 5
                    // queued tasks are all listed.
                    if (listed++ >= Math.min(taskSize, 30)) {
                        break;
                    }
                    if (runnable == null) {
                        sb.append("task is null");
                        break;
                    } else {
                        sb.append(runnable.toString()).append(" ");
                    }
                }
            }
            sb.append(r.toString()).append(" ");
            // Throwing keeps the rejection visible; the listed tasks stay in the queue.
            throw new RejectedExecutionException("Task " + sb.toString() + " rejected from " + e.toString());
        }
    }
}
