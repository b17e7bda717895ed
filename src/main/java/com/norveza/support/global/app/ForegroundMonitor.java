/*
 * Process-wide singleton that stores the last foreground state dispatched to it and forwards each
 * dispatch to registered listeners in the order they were added. ActivityForegroundWatcher is the
 * dispatcher shown here. The blocked flag is a separate switch that this class only stores and
 * reports. The listener list is created on the first addListener call.
 */
package com.norveza.support.global.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ForegroundMonitor {

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization makes that creation thread-safe.
         */
        private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();
    }

    public interface ForegroundListener {
        void onForegroundChanged(Activity activity, boolean foreground);
    }

    private List<ForegroundListener> listeners;
    private boolean foreground;
    private boolean blocked;

    private ForegroundMonitor() {
    }

    public static ForegroundMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addListener(ForegroundListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are kept, so a listener added twice is called twice per dispatch.
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    public void dispatchForeground(Activity activity, boolean foreground) {
        // The state is stored before listeners run, so a listener that calls isForeground sees the
        // new value.
        this.foreground = foreground;
        if (listeners != null) {
            for (ForegroundListener listener : listeners) {
                listener.onForegroundChanged(activity, foreground);
            }
        }
    }

    /**
     * @return <tt>true</tt> 处于阻断状态
     */
    public boolean isBlocked() {
        return blocked;
    }

    /**
     * 解除阻断
     */
    public void unblock() {
        blocked = false;
    }

    /**
     * 开启阻断
     */
    public void block() {
        blocked = true;
    }
}
