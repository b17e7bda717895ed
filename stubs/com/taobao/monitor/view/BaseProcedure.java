/*
 * Stand-in for the Taobao APM's com.taobao.monitor.view.BaseProcedure: a tracked page part that
 * watches its view's draws and the window's input.
 */
package com.taobao.monitor.view;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.monitor.impl.util.TimeUtil;
import com.taobao.monitor.view.event.WindowCallbackProxy;

public abstract class BaseProcedure<T> implements WindowCallbackProxy.InputListener {

    protected final T target;
    protected final Object parent;
    protected long lastInputTime;
    private ViewDrawWatcher drawWatcher;

    protected BaseProcedure(T target, Object parent) {
        this.target = target;
        this.parent = parent;
    }

    protected void bindDispatcher() {
    }

    protected void attachView(View view) {
        detachView();
        drawWatcher = new ViewDrawWatcher(view, new ViewDrawWatcher.IdleListener() {
            @Override
            public void onIdleCheck(long lastDrawTime) {
            }

            @Override
            public void onIdleTimeout(long endTime) {
            }
        });
        drawWatcher.execute();
    }

    protected void detachView() {
        if (drawWatcher != null) {
            drawWatcher.stop();
            drawWatcher = null;
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        lastInputTime = TimeUtil.currentTimeMillis();
    }

    @Override
    public void onKey(KeyEvent event) {
        lastInputTime = TimeUtil.currentTimeMillis();
    }
}
