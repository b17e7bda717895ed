/*
 * Pairs a worker executor with a main-thread executor. The no-argument constructor uses a fixed
 * pool of three threads and a Handler on the main Looper, while the other constructor takes both
 * executors from the caller.
 */
package com.norveza.operation.core

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor

/**
 * 线程池
 */
class Executors {

    /**
     * 工作线程
     */
    private val workerThread: Executor

    /**
     * UI线程
     */
    private val mainThread: Executor

    constructor() {
        this.workerThread = java.util.concurrent.Executors.newFixedThreadPool(3)
        this.mainThread = MainThreadExecutor()
    }

    constructor(workerThread: Executor, mainThread: Executor) {
        this.workerThread = workerThread
        this.mainThread = mainThread
    }

    fun workerThread(): Executor {
        return this.workerThread
    }

    fun mainThread(): Executor {
        return this.mainThread
    }

    private class MainThreadExecutor : Executor {

        private val mainThreadHandler = Handler(Looper.getMainLooper())

        /**
         * A null command is ignored; any other is posted to run later on the main thread, even
         * when called from that thread.
         */
        override fun execute(command: Runnable?) {
            command?.let { mainThreadHandler.post(it) }
        }
    }

}
