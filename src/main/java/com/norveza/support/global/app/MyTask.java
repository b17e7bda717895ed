/*
 * Runs a Runnable either on its own new thread or on a shared thread pool. The pool keeps 8 core
 * threads, adds threads up to 100 only once its 400-slot queue is full, lets the extra threads end
 * after 30 idle seconds, and when full drops the oldest queued task to accept the new one. The
 * class name of the last submitted runnable is kept in a static field and used in thread names.
 */
package com.norveza.support.global.app;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
public abstract class MyTask implements Runnable {

    private static boolean DEBUG = false;

    /**
     * Overwritten by each executeTask call; a pool thread is named after the class stored when the
     * thread was created, which may not be the task it runs first.
     */
    private static String runnableClassName;

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(400);

    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            int threadNumber = mCount.getAndIncrement();
            android.util.Log.d("MyTask", "mytask newThread thread create：# " + threadNumber + "_" + runnableClassName);

            return new Thread(r, "AyTask #" + threadNumber + "_" + runnableClassName);
        }
    };

    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 100, 30,
            TimeUnit.SECONDS, workQueue, threadFactory,new ThreadPoolExecutor.DiscardOldestPolicy());

    @Deprecated
    public static void executeTask(Runnable r,boolean ifRunInBg ) {
        if(r != null && r.getClass() != null){
            runnableClassName = r.getClass().toString();
        }

        if(ifRunInBg){
            try{
                // Each background call creates a new thread outside the pool; a failure to create
                // or start it is ignored.
                Thread thread = new Thread(r,"MyTask_Bg_"+ runnableClassName);
                thread.start();
                Log.d("MyTask", "mytask runInBackground thread create：MyTask_Bg_"+ runnableClassName);

            }catch (Throwable t){

            }

        }
        else{
            executor.execute(r);
        }

        if(DEBUG){
            Log.d("dev.mytask", "threadpool size="+executor.getActiveCount() + ";sWorkQueue="+workQueue.size()+";PoolSize="+executor.getPoolSize() );
        }
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }


    public static void execute(Runnable runnable){
        executeTask(runnable,false);
    }
}
