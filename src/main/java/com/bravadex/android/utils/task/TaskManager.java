package com.bravadex.android.utils.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.LinkedList;

/**
 * 按加入顺序依次执行 Task，每个 Task 在它声明的线程（UI 线程或本管理器的工作线程）上运行，
 * 上一个 Task 的返回值交给下一个（返回 null 时沿用上一个结果）。
 * 执行完后可再加入 Task 再次 execute；keepAlive 为 false 时工作线程在一轮结束后退出。
 */
public class TaskManager {

    public enum State {
        READY,
        RUNNING,
        FINISHED,
        QUIT
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final String mName;
    private final boolean mKeepAlive;
    private final LinkedList<Task> mTasks = new LinkedList<>();
    private volatile State mState = State.READY;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    public TaskManager() {
        this("TaskManager");
    }

    public TaskManager(String name) {
        this(name, false);
    }

    public TaskManager(String name, boolean keepAlive) {
        mName = name;
        mKeepAlive = keepAlive;
    }

    public TaskManager addTask(Task task) {
        synchronized (mTasks) {
            if (task != null && mState != State.QUIT) {
                mTasks.add(task);
            }
        }
        return this;
    }

    public TaskManager next(Task task) {
        return addTask(task);
    }

    public TaskManager a(Task task) {
        return addTask(task);
    }

    /**
     * 加入并立即执行。
     */
    public TaskManager submit(Task task) {
        return addTask(task).execute();
    }

    public TaskManager execute() {
        synchronized (mTasks) {
            if (mState == State.RUNNING || mState == State.QUIT) {
                return this;
            }
            mState = State.RUNNING;
        }
        runNext(new TaskResult());
        return this;
    }

    public State getState() {
        return mState;
    }

    public boolean isFinished() {
        return mState == State.FINISHED || mState == State.QUIT;
    }

    /**
     * 放弃尚未执行的 Task，并结束工作线程。
     */
    public void quit() {
        synchronized (mTasks) {
            mState = State.QUIT;
            mTasks.clear();
            quitThread();
        }
    }

    public void release() {
        quit();
    }

    private void runNext(final TaskResult previous) {
        final Task task;
        synchronized (mTasks) {
            if (mState != State.RUNNING) {
                return;
            }
            task = mTasks.poll();
            if (task == null) {
                mState = State.FINISHED;
                if (!mKeepAlive) {
                    quitThread();
                }
                return;
            }
        }
        boolean onUi = task.getRunningStatus() == Task.RunningStatus.UI_THREAD;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mState != State.RUNNING) {
                    return;
                }
                TaskResult result = task.onExecute(previous);
                runNext(result != null ? result : previous);
            }
        };
        Handler handler = onUi ? sMainHandler : getWorkHandler();
        if (task.isRunDirectly() && handler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private Handler getWorkHandler() {
        synchronized (mTasks) {
            if (mWorkHandler == null) {
                mWorkThread = new HandlerThread(mName);
                mWorkThread.start();
                mWorkHandler = new Handler(mWorkThread.getLooper());
            }
            return mWorkHandler;
        }
    }

    private void quitThread() {
        if (mWorkThread != null) {
            mWorkThread.quitSafely();
            mWorkThread = null;
            mWorkHandler = null;
        }
    }
}
