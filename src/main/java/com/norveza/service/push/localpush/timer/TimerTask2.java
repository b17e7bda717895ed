/*
 * Mutable record of a runnable and its minimum interval in milliseconds. The key is fixed at
 * construction and also names the task's last-run entry in shared preferences.
 */
package com.norveza.service.push.localpush.timer;

class TimerTask2 {

    private String mKey;
    private Runnable task;
    private long interval;

    TimerTask2(String key, Runnable task, long interval) {
        this.mKey = key;
        this.task = task;
        this.interval = interval;
    }

    Runnable getTask() {
        return task;
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public String getKey() {
        return mKey;
    }
}
