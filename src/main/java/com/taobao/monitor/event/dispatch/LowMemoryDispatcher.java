/*
 * Listens for the platform's low-memory callback and passes it on to registered
 * LowMemoryListeners. It also records the event in the full-trace dump.
 */
package com.taobao.monitor.event.dispatch;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.ali.ha.fulltrace.dump.DumpManager;
import com.taobao.monitor.core.ApmContext;
import com.taobao.monitor.impl.logging.LogUtil;

public class LowMemoryDispatcher extends ListenerDispatcher<LowMemoryDispatcher.LowMemoryListener> implements ComponentCallbacks {

    /**
     * Registers with the application context on construction, so ApmContext must already hold a
     * context before an instance is made.
     */
    public LowMemoryDispatcher()  {
        ApmContext.getInstance().getContext().registerComponentCallbacks(this);
    }

    public void dispatchLowMemory() {
        dispatch(new ListenerCall<LowMemoryListener>() {
            @Override
            public void call(LowMemoryListener lowMemoryListener) {
                lowMemoryListener.onLowMemory();
            }
        });
    }

    /**
     * Configuration changes are received but ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Listeners are notified first, and only after that is the dump record created and submitted.
     */
    @Override
    public void onLowMemory() {
        LogUtil.log("ApplicationLowMemory", "onLowMemory");
        dispatchLowMemory();
        // also record the low-memory event in the full-trace dump
        com.ali.ha.fulltrace.a.m lowMemoryEvent = new com.ali.ha.fulltrace.a.m();
        lowMemoryEvent.adN = 1.0F;
        DumpManager.oO().a(lowMemoryEvent);
    }

    /**
     * Callback with no arguments; listeners get no timestamp.
     */
    public interface LowMemoryListener {
        void onLowMemory();
    }


}
