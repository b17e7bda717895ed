/*
 * Keeps a keyed registry of periodic tasks inside a lazily created singleton that also owns the
 * platform scheduler. Adding a task arms the scheduler once per instance. Each wake-up calls
 * runDueTasks, which compares the wall-clock time with each task's last-run time stored in shared
 * preferences. The methods that touch the task map are synchronized on the instance.
 */
package com.norveza.service.push.localpush.timer;

import com.bravadex.android.utils.LazyValue;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

public class TimerTaskManager {

    private static LazyValue<TimerTaskManager> sInstance = new LazyValue<TimerTaskManager>() {
        @Override
        protected TimerTaskManager newInstance(Object... args) {
            return new TimerTaskManager();
        }
    };

    private TimerServiceSelector serviceSelector;
    private Map<String, TimerTask2> tasks;
    /**
     * Set only by startService and never cleared, so addTask arms the scheduler just once per
     * instance.
     */
    private volatile boolean mStarted;

    public TimerTaskManager() {
        serviceSelector = new TimerServiceSelector();
        tasks = new HashMap<>();
    }

    public static TimerTaskManager getInstance() {
        return sInstance.get();
    }

    public synchronized void startService() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        serviceSelector.start();
        AppLog.i("TimerTaskManager", "start service");
    }

    synchronized void restartTimer() {
        // Unlike startService, this ignores mStarted and always reschedules; the alarm service
        // calls it after every run.
        serviceSelector.start();
    }

    /**
     * 添加定时任务
     *
     * @param key  定时任务标记
     * @param task 定时任务
     * @param interval 间隔毫秒数，为0时移除该任务
     */
    public synchronized void addTask(String key, Runnable task, long interval) {
        // A zero interval removes the task and leaves the scheduler untouched.
        if (interval == 0) {
            tasks.remove(key);
        } else {
            TimerTask2 timerTask = tasks.get(key);
            // An existing key keeps its object and its stored last-run time; only the runnable and
            // interval change.
            if (timerTask != null) {
                timerTask.setInterval(interval);
                timerTask.setTask(task);
            } else {
                tasks.put(key, new TimerTask2(key, task, interval));
            }
            startService();
        }
    }

    /**
     * 添加两小时定时任务
     *
     * @param key  任务key
     * @param task 定时任务
     */
    public void addDefaultTask(String key, Runnable task) {
        addTask(key, task, 2 * 60 * 60 * 1000);
    }

    synchronized void runDueTasks() {
        long current = System.currentTimeMillis();
        for (TimerTask2 timerTask : tasks.values()) {
            // A missing entry reads as 0, so a new task is due on the first wake-up, because the
            // current millisecond time far exceeds 7,200,000.
            long last = SharedPrefsUtils.getLong2("timertask_sp", timerTask.getKey(), 0L);
            if (current - last >= timerTask.getInterval()) {
                // The timestamp is written before the task runs, so a task that throws still
                // counts as run, and the exception also skips the remaining tasks in this pass.
                SharedPrefsUtils.putLong("timertask_sp", timerTask.getKey(), current);
                AppLog.i("TimerTaskManager", "run : task = " + timerTask.getKey());
                // The task runs on the caller's thread while this manager's lock is held.
                timerTask.getTask().run();
            }
        }
    }
}
