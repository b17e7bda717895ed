package com.bravadex.android.utils.watcher;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Set;

class WatcherInvocationHandler implements InvocationHandler {

    Class<?> interfaceClass;
    
    /**
     * Each handler serves one interface and reads its watcher set at call time.
     */
    WatcherInvocationHandler(Class<?> clazz) {
        interfaceClass = clazz;
    }
    
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Shares the manager's class lock with register and unregister; a callback that registers
        // or unregisters on this thread changes the set, so the loop walks a copy of it.
        synchronized (WatcherManager.class) {
            Set<WatcherRef> set = WatcherManager.getWatchers().get(interfaceClass);
            if (set == null) {
                if (WatcherManager.DEBUG) {
                    Log.w(WatcherManager.TAG, "invoke watchers == null");
                }
                return null;
            }
            for (WatcherRef ref : set.toArray(new WatcherRef[0])) {
                Object watcher = ref.getWatcher();
                if (watcher != null) {
                    method.invoke(watcher, args);
                }
            }
            // Every call returns null, so watcher interface methods are expected to return void.
            return null;
        }
    }
}
