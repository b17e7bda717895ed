/*
 * Runs a once-per-second countdown on a caller-supplied Handler and reports each remaining second,
 * the end and an explicit stop to a TimerCallback. One CountDownTask is reused: start resets its
 * time and posts it only when it is not already running. stop cancels it and clears the handler
 * and callback.
 */
package com.bravadex.android.audio.manager;

import android.os.Handler;

import com.bravadex.android.audio.service.R;
import com.norveza.base.toast.ToastHelper;
import com.norveza.support.global.app.AppContextHolder;

public class TimerManager {

    private Handler mHandler;
    private int mId;

    private TimerCallback callback;

    private CountDownTask countDownTask = new CountDownTask();

    public interface TimerCallback {

        void onTimerTick(int time, int total);

        void onTimerFinished();

        void onTimerStopped(boolean remove);
    }

    public TimerManager() {
    }

    public void start(int id, int time, Handler handler, TimerCallback callback) {
        this.callback = callback;
        mHandler = handler;
        mId = id;

        // Calling start while running resets the remaining time and swaps the callback and handler
        // without posting a second task, so the existing chain keeps ticking with the new values.
        countDownTask.setTime(time, time);
        if (!countDownTask.isRunning()) {
            countDownTask.setRunning(true);
            mHandler.post(countDownTask);
        }
    }

    public boolean isTimeRunning() {

        if (countDownTask == null)
            return false;
        else
            return countDownTask.isRunning();
    }

    /**
     * onTimerStopped goes to the callback passed here, not the one given to start; clearing
     * mHandler afterwards also keeps any later run from reposting.
     */
    public void stop(int id, boolean remove, TimerCallback callback) {
        this.callback = callback;
        mId = id;

        if (countDownTask != null && mHandler != null) {
            countDownTask.setRunning(false);
            mHandler.removeCallbacks(countDownTask);
        }

        if (this.callback != null) {
            this.callback.onTimerStopped(remove);
        }

        this.callback = null;
        mHandler = null;
    }

    public int getId() {
        return mId;
    }

    private class CountDownTask implements Runnable {

        private int remainingSeconds;
        private int totalSeconds;
        private boolean running;

        CountDownTask() {
        }

        public void setTime(int remain, int total) {
            remainingSeconds = remain;
            totalSeconds = total;
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * The first post has no delay, so the first tick comes at once: for time 3, ticks report
         * 2, 1 and 0 at 0, 1 and 2 s, and at 3 s the else branch shows the toast, reports 0 again,
         * finishes and clears running.
         */
        @Override
        public void run() {
            if (remainingSeconds > 0) {
                remainingSeconds--;

                if (TimerManager.this.callback != null) {
                    TimerManager.this.callback.onTimerTick(remainingSeconds, totalSeconds);
                }

                if (mHandler != null) {
                    mHandler.postDelayed(this, 1000);
                }

            } else {

                ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.timer_end));
                if (TimerManager.this.callback != null) {
                    TimerManager.this.callback.onTimerTick(0, totalSeconds);
                }

                if (TimerManager.this.callback != null) {
                    TimerManager.this.callback.onTimerFinished();
                }

                running = false;
            }
        }
    }

}
