/*
 * Caches values per key, each held strongly or weakly, and relays process connect and disconnect
 * broadcasts to listeners. The broadcast receiver is registered with the app context when the
 * first listener is added. A DISCONNECT action calls onProcessStop with the intent's "processName"
 * extra, and any other filtered action calls onProcessStart. A throwing listener is logged and the
 * rest are still called. Reads evict entries whose value has gone.
 */
package com.taobao.aranger.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taobao.aranger.AppContextProvider;
import com.taobao.aranger.log.ARangerLogger;
import com.taobao.aranger.intf.ConnectionListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessCache {

    private static final String TAG = ProcessCache.class.getSimpleName();
    private static volatile ProcessCache instance = null;
    private final IntentFilter intentFilter = new IntentFilter();
    private final ConcurrentHashMap<String, ValueRef> valueMap = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets the receiver iterate while addListener appends, without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver processReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null when the extra is absent; listeners receive it unchanged.
            String processName = intent.getStringExtra("processName");
            if ("com.taobao.aranger.DISCONNECT".equals(intent.getAction())) {
                for (ConnectionListener listener : listeners) {
                    try {
                        listener.onProcessStop(processName);
                    } catch (Throwable e) {
                        ARangerLogger.error(TAG, "[onReceive][onProcessStop]", e);
                    }
                }
            } else {
                for (ConnectionListener listener : listeners) {
                    try {
                        listener.onProcessStart(processName);
                    } catch (Throwable e) {
                        ARangerLogger.error(TAG, "[onReceive][onProcessStart]", e);
                    }
                }
            }
        }
    };

    private ProcessCache() {
        intentFilter.addAction("com.taobao.aranger.CONNECT");
        intentFilter.addAction("com.taobao.aranger.DISCONNECT");
    }

    public static ProcessCache getInstance() {
        if (instance == null) {
            synchronized (ProcessCache.class) {
                if (instance == null) {
                    instance = new ProcessCache();
                }
            }
        }
        return instance;
    }


    void put(String key, Object value, boolean weak) {
        // An existing entry wins, even a weak one whose value has been collected. Example: after
        // put("k", a, true), collection of a, and put("k", b, false), b is ignored until get("k")
        // removes the stale entry.
        valueMap.putIfAbsent(key, new ValueRef(weak, value));
    }

    public Object get(String key) {
        ValueRef valueRef = valueMap.get(key);
        if (valueRef == null) {
            return null;
        }
        Object value = valueRef.get();
        // drop entries whose weakly held value has been collected
        if (value == null) {
            valueMap.remove(key);
        }
        return value;
    }

    public void remove(String key) {
        valueMap.remove(key);
    }

    public void addListener(ConnectionListener listener) {
        // The lock makes the empty check and the add one step, so concurrent first callers cannot
        // register the receiver twice.
        synchronized (listeners) {
            if (listeners.isEmpty()) {
                AppContextProvider.getContext().registerReceiver(processReceiver, intentFilter);
            }
            listeners.add(listener);
        }
    }

    /**
     * Holds a value either directly or through a WeakReference, chosen once at construction.
     */
    private static class ValueRef {

        private final Object referent;

        ValueRef(boolean weak, Object value) {
            if (weak) {
                this.referent = new WeakReference<>(value);
            } else {
                this.referent = value;
            }
        }

        Object get() {
            if (referent instanceof WeakReference) {
                return ((WeakReference) referent).get();
            } else {
                return referent;
            }
        }
    }
}
