package com.bravadex.android.utils.task;

/**
 * TaskManager 中的一步：在 UI 线程或工作线程执行，接收上一步的结果并返回交给下一步的结果。
 */
public abstract class Task {

    public enum RunningStatus {
        UI_THREAD,
        WORK_THREAD
    }

    private final RunningStatus mRunningStatus;
    /** 为 true 时，若当前已在目标线程上则直接执行，不再排队 */
    private final boolean mRunDirectly;

    public Task() {
        this(RunningStatus.UI_THREAD);
    }

    public Task(RunningStatus runningStatus) {
        this(false, runningStatus);
    }

    public Task(boolean runDirectly, RunningStatus runningStatus) {
        mRunDirectly = runDirectly;
        mRunningStatus = runningStatus;
    }

    public RunningStatus getRunningStatus() {
        return mRunningStatus;
    }

    public boolean isRunDirectly() {
        return mRunDirectly;
    }

    public abstract TaskResult onExecute(TaskResult previousResult);
}
