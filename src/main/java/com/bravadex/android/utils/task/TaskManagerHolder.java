package com.bravadex.android.utils.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称持有可复用的 TaskManager；已退出的在再次获取时重新创建。
 */
public class TaskManagerHolder {

    private final Map<String, TaskManager> mTaskManagers = new HashMap<>();

    public synchronized TaskManager getTaskManager(String name, boolean keepAlive) {
        TaskManager manager = mTaskManagers.get(name);
        if (manager == null || manager.getState() == TaskManager.State.QUIT) {
            manager = new TaskManager(name, keepAlive);
            mTaskManagers.put(name, manager);
        }
        return manager;
    }

    public synchronized boolean isTaskRunning() {
        for (TaskManager manager : mTaskManagers.values()) {
            if (manager.getState() == TaskManager.State.RUNNING) {
                return true;
            }
        }
        return false;
    }

    /**
     * 放弃所有管理器中尚未执行的 Task。
     */
    public synchronized void stopTasks() {
        for (TaskManager manager : mTaskManagers.values()) {
            manager.quit();
        }
    }

    public synchronized void quit() {
        stopTasks();
        mTaskManagers.clear();
    }
}
