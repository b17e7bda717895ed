/*
 * Switches ForegroundStats flags and the ApmImpl change listener for the span of a monitoring
 * period. startMonitoring passes 1 to the listener and posts two tasks on the async handler. One
 * fires after 10 s and passes 50; the other fires after 5 min and sets the full-background flag.
 * stopMonitoring clears both flags, passes 2 and cancels both tasks.
 */
package com.taobao.monitor.view.event;

import com.taobao.apm.api.ChangeListener;
import com.taobao.apm.api.impl.ApmImpl;
import com.taobao.apm.api.stats.ForegroundStats;
import com.taobao.apm.api.stats.FrameStats;

class IdleFrameController {

    private final ForegroundStats touchTracker = new ForegroundStats();
    private final FrameStats frameTracker = new FrameStats();
    private final ChangeListener rateController;

    IdleFrameController() {
        rateController = ApmImpl.getInstance().getChangeListener();
    }

    /**
     * Read and written only under this object's lock, so a task that has already started when
     * stopMonitoring runs does nothing once it gets the lock.
     */
    private boolean running = false;

    synchronized void stopMonitoring() {
        running = false;
        touchTracker.setInBackground(false);
        touchTracker.setFullInBackground(false);
        rateController.onChange(2);
        ApmImpl.getInstance().getAsyncHandler().removeCallbacks(resetTask);
        ApmImpl.getInstance().getAsyncHandler().removeCallbacks(lowRateTask);
    }

    synchronized void startMonitoring() {
        running = true;
        touchTracker.setInBackground(true);
        rateController.onChange(1);
        // Calling startMonitoring twice without stopMonitoring in between posts each task twice.
        ApmImpl.getInstance().getAsyncHandler().postDelayed(resetTask, 300000L);
        ApmImpl.getInstance().getAsyncHandler().postDelayed(lowRateTask, 10000L);
    }

    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            synchronized (IdleFrameController.this) {
                if (running) {
                    touchTracker.setFullInBackground(true);
                }
            }
        }
    };

    private final Runnable lowRateTask = new Runnable() {
        @Override
        public void run() {
            synchronized (IdleFrameController.this) {
                if (running) {
                    rateController.onChange(50);
                }
            }
        }
    };
}
