package com.bravadex.android.utils.task;

/**
 * 持有一个可复用的 TaskManager，退出后再取时重新创建。
 */
public class TaskManagerHolder {

    private TaskManager mTaskManager;

    public synchronized TaskManager getTaskManager(String name, boolean keepAlive) {
        if (mTaskManager == null || mTaskManager.getState() == TaskManager.State.QUIT) {
            mTaskManager = new TaskManager(name, keepAlive);
        }
        return mTaskManager;
    }
}
