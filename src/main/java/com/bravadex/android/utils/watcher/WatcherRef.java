/*
 * Holds a watcher through a weak reference, so registration alone does not keep it alive. The hash
 * is taken once at construction and stays fixed after the watcher is collected, so the ref keeps
 * its place in its HashSet bucket. Equality requires both refs to point to the very same live
 * object.
 */
package com.bravadex.android.utils.watcher;

import java.lang.ref.WeakReference;

/**
 * Weak ref of watcher
 */
class WatcherRef {
    
    /**
     * Captured once, so hashCode stays the same when the referent is cleared.
     */
    int hash;
    
    WeakReference<Object> ref;

    public WatcherRef(Object watcher) {
        this.hash = watcher.hashCode();
        ref = new WeakReference<Object>(watcher);
    }

    /**
     * get the watcher
     * 
     * @return the weak watcher
     */
    public Object getWatcher() {
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof WatcherRef) {
            WatcherRef ref2 = (WatcherRef) o;
            if (hash == ref2.hash) {
                Object watcher1 = getWatcher();
                Object watcher2 = ref2.getWatcher();
                
                // 已被回收的引用彼此不相等
                if (watcher1 != null && watcher1 == watcher2) {
                    ret = true;
                }
            }
        }
        
        return ret;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
