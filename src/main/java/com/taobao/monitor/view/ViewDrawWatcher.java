/*
 * Detects when a view stops redrawing. execute registers a draw listener through the main-looper
 * handler and arms a 3000 ms idle check on the ApmContext handler. Each draw re-arms that check
 * and restarts a chain of 16 ms frame checks. When three frame checks in a row pass with no draw
 * between them, the current time is stored as the idle end. The idle check unregisters the
 * listener and reports the last draw time; if the idle end is later than that draw, it also
 * reports the timeout and stops.
 */
package com.taobao.monitor.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.taobao.monitor.core.ApmContext;
import com.taobao.monitor.impl.util.TimeUtil;

public class ViewDrawWatcher implements ViewTreeObserver.OnDrawListener,
        MonitorTask
{
    public interface IdleListener
    {
        void onIdleCheck(long lastDrawTime);

        void onIdleTimeout(long endTime);
    }

    private final View view;

    private final IdleListener idleListener;

    /**
     * These flags make stop and unregisterDrawListener do their work at most once each, however
     * often they are called.
     */
    private volatile boolean stopped = false;
    private volatile boolean unregistered =  false;
    private long lastDrawTime;

    private long idleEndTime;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ViewDrawWatcher(View view,
                           IdleListener l)
    {
        if(view == null || l == null)
        {
            throw new IllegalArgumentException();
        }

        this.view = view;
        idleListener = l;
    }

    @Override
    public void execute()
    {
        // The listener is added by a task posted to the main looper, not on the calling thread.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ViewTreeObserver observer = view.getViewTreeObserver();
                if(observer != null)
                {
                    observer.addOnDrawListener(ViewDrawWatcher.this);
                }
            }
        });

        // If no draw ever happens, this check still fires after 3000 ms: lastDrawTime and
        // idleEndTime are both 0, so only onIdleCheck(0) is reported and the timeout is not.
        ApmContext.getInstance().ensureHandler().postDelayed(checkIdleTask,
                3000L);
    }

    @Override
    public void stop()
    {
        if(stopped)
        {
            return;
        }
        stopped = true;
        unregisterDrawListener();
        mainHandler.removeCallbacks(frameCheckTask);
    }

    private void unregisterDrawListener()
    {
        if(unregistered)
        {
            return;
        }

        unregistered = true;

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ViewTreeObserver observer = view.getViewTreeObserver();
                if(observer != null)
                {
                    observer.removeOnDrawListener(ViewDrawWatcher.this);
                }
            }
        });
        ApmContext.getInstance().ensureHandler().removeCallbacks(checkIdleTask);
    }

    @Override
    public void onDraw()
    {
        // Each draw restarts both timers: the idle check moves to 3000 ms after this draw, and
        // drawCount returns to 0, so the stable-frame count starts over.
        lastDrawTime = TimeUtil.currentTimeMillis();
        drawCount = 0;

        ApmContext.getInstance().ensureHandler().removeCallbacks(checkIdleTask);
        ApmContext.getInstance().ensureHandler().postDelayed(checkIdleTask,
                3000L);

        mainHandler.removeCallbacks(frameCheckTask);
        mainHandler.postDelayed(frameCheckTask, 16);
    }

    private final Runnable checkIdleTask = new Runnable()
    {
        @Override
        public void run()
        {
            unregisterDrawListener();
            idleListener.onIdleCheck(lastDrawTime);
            // stable frames were seen after the last draw
            if(idleEndTime > lastDrawTime)
            {
                idleListener.onIdleTimeout(idleEndTime);
                stop();
            }
        }
    };

    private int drawCount = 0;

    /**
     * Counts frame checks since the last draw. Example: a draw at t=0, then checks at about 16, 32
     * and 48 ms raise drawCount to 1, 2 and 3. At 3, idleEndTime is set and the chain ends. A draw
     * at 40 ms would reset the count and restart the chain.
     */
    private final Runnable frameCheckTask = new Runnable()
    {
        @Override
        public void run()
        {
            /**
             * 在onDraw之后delay 串行的一帧检测, 算作连续的绘制数目
             */
            drawCount++;
            /**
             * 连续3帧没有draw事件才算作稳定
             */
            if(drawCount > 2)
            {
                idleEndTime = TimeUtil.currentTimeMillis();
            }
            else
            {
                mainHandler.removeCallbacks(this);
                mainHandler.postDelayed(this, 16);
            }
        }
    };
}
