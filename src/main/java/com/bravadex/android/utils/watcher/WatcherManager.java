/*
 * Keeps a registry from Watcher-derived interfaces to weakly held listeners and hands out one
 * dynamic proxy per interface. A call on a proxy is forwarded by WatcherInvocationHandler to every
 * live watcher registered for that interface. register collects each Watcher-derived interface of
 * the object's class and its superclasses, caches that list per concrete class, and adds a
 * WatcherRef to each interface's set. unregister removes refs by identity. The public methods
 * synchronize on WatcherManager.class, the same lock the handler holds while it reads the
 * registry.
 */
package com.bravadex.android.utils.watcher;

import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WatcherManager {

    final public static String TAG = WatcherManager.class.getSimpleName();
    /**
     * Gates only the log output in this package.
     */
    public static boolean DEBUG = true;

    
    
    /**
     * Sets hold weak refs. A ref whose watcher was collected stays in its set, and invocation
     * skips it.
     */
    @SuppressWarnings("rawtypes")
    private static Map<Class, Set<WatcherRef>> watchersByInterface = new HashMap<Class, Set<WatcherRef>>();
    
    /**
     * One proxy per interface, created on first request and reused after that.
     */
    @SuppressWarnings("rawtypes")
    private static Map<Class, Object> proxies = new HashMap<Class, Object>();
    
    /**
     * Keyed by concrete class, so every instance of a class reuses the same interface list.
     */
    @SuppressWarnings("rawtypes")
    private static Map<Class, ArrayList<Class <? extends Watcher>>> interfacesCache = new HashMap<Class, ArrayList<Class<? extends Watcher>>>();
    
    /**
     * 要注意注册和注销时，传递的watcher必须是同一个
     *
     * @param watcher 注册广播的接收者，所有的监听的接口都需要注册进来
     */
    public static synchronized <T extends Watcher> void register(T watcher) {
        // Registering the same instance twice leaves one ref per interface, because addWatcher
        // skips equal refs.
        for (Class<? extends Watcher> clazz : getInterfaces(watcher)) {
            addWatcher(watcher, clazz);
        }
    }
    
    /**
     * note that , register time should be equals unregister time, please make sure.
     * 
     * @param watcher the watcher to remove
     */
    public static synchronized <T extends Watcher> void unregister(T watcher) {
        // Refs are compared by identity, so only the very instance that was registered is removed.
        for (Class<? extends Watcher> clazz : getInterfaces(watcher)) {
            removeWatcher(watcher, clazz);
        }
    }

    /**
     * @param clazz 接口类，继承自Watcher
     *
     * @return Proxy instance of watchers by given interface
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Watcher> T getProxy(Class<T> clazz) {
         
        T proxy = (T) proxies.get(clazz);
        
        if (proxy == null) {
            // The proxy implements only clazz, and its handler looks up watchers under that same
            // class key.
            proxy = (T) Proxy.newProxyInstance(WatcherManager.class.getClassLoader(),  
                    new Class[]{clazz},   
                    new WatcherInvocationHandler(clazz));
            proxies.put(clazz, proxy);
        }
        return proxy;
        
    }
    
    /**
     * Returns the live map rather than a copy, so readers must hold the WatcherManager class lock,
     * as the handler does.
     */
    static Map<Class, Set<WatcherRef>> getWatchers() {
        return watchersByInterface;
    }
    
    private static <T extends Watcher> void removeWatcher(T watcher, Class<? extends Watcher> interfaceClass) {
        if (watcher == null) {
            throw new IllegalArgumentException("watcher is null..");
        }

        if (interfaceClass == null || !interfaceClass.isInterface()) {
            throw new IllegalArgumentException("interface class is illegal..");
        }

        // This temporary ref exists only for the lookup. It matches a stored ref when the hashes
        // are equal and both point to this same live object.
        WatcherRef ref = new WatcherRef(watcher);
        
        Set<WatcherRef> set = watchersByInterface.get(interfaceClass);
        // No set means nothing was ever registered for this interface.
        if (set == null) {
            return;
        }
        
        boolean ret = set.remove(ref);
        
        if (!ret) {
            if (DEBUG) {
                Log.d(TAG, "this watcher has not been unbind .remove unfind..");
            }
        }
    }

    private static <T extends Watcher> void addWatcher(T watcher, Class<? extends Watcher> interfaceClass) {
        if (watcher == null) {
            throw new IllegalArgumentException("watcher is null..");
        }
        
        if (interfaceClass == null || !interfaceClass.isInterface()) {
            throw new IllegalArgumentException("interface class is illegal..");
        }

        Set<WatcherRef> set = watchersByInterface.get(interfaceClass);

        WatcherRef ref = new WatcherRef(watcher);
        // Sets are created on first registration and are never removed, even after they become
        // empty.
        if (set == null) {
            set = new HashSet<WatcherRef>();
            watchersByInterface.put(interfaceClass, set);
        }

        if (!set.contains(ref)) {
            set.add(ref);
        } else {
            if (DEBUG) {
                Log.w(TAG, "watcher has been registed already, please check..");
            }
        }
    }

    private static <T extends Watcher> ArrayList<Class<? extends Watcher>> getInterfaces(T watcher) {
        if (watcher == null) {
            throw new IllegalArgumentException("watcher is null..");
        }

        @SuppressWarnings("unchecked")
        Class<T> loopClass = (Class<T>) watcher.getClass();

        // On a cache miss the class hierarchy is walked once. Later calls for the same class
        // return the stored list.
        if (interfacesCache.get(loopClass) == null) {
            ArrayList<Class<? extends Watcher>> interfaces = new ArrayList<Class<? extends Watcher>>();
                        
            // The walk stops at Object. For example, if class B extends A and implements X, and A
            // implements Y, the list gets X and its ancestors, then Y and its ancestors.
            while (loopClass != null && loopClass != (Class<?>) Object.class) {
            	
                collectInterfaces(loopClass, interfaces);
                
                loopClass = (Class<T>) loopClass.getSuperclass();
            }
            // The list can hold duplicates when an interface is reached through two paths.
            // addWatcher then only logs a warning for the second occurrence.
            interfacesCache.put(watcher.getClass(), interfaces);
            
            if (DEBUG && interfaces.size() > 5) {
                Log.w(TAG, "too many interface implement in this watcher class: " + 
                        watcher.getClass().getSimpleName() + "@" + watcher.hashCode() + ", the count is " + interfaces.size());
            }
        }
        return interfacesCache.get(watcher.getClass());
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Watcher> void collectInterfaces( Class<?> clazz, ArrayList<Class<? extends Watcher>> be) {
        if (clazz == null) {
            return ;
        }
        Class<?>[] interfaces = clazz.getInterfaces();
        
        if (interfaces == null || interfaces.length <= 0) {
            return ;
        }
        
        for (int i = 0; i < interfaces.length; i++) {
            // For `interface Foo extends Watcher`, Foo is added here, and the recursion then
            // reaches and adds Watcher itself. A class implementing Foo therefore registers under
            // both Foo and Watcher.
            if (isWatcherInterface(interfaces[i])) {
                be.add((Class<T>) interfaces[i]);
            }
            // 递归搜索这个类本身实现的接口有没有间接实现的接口
            collectInterfaces(interfaces[i], be);
        }
    }
    
    private static boolean isWatcherInterface(Class<?> clazz) {
        
        if (clazz == null || !clazz.isInterface() || clazz == Object.class) {
            return false;
        }
        if (clazz == Watcher.class) {
            return true;
        }

        // Searches super-interfaces recursively, and returns true if any ancestor is Watcher.
        Class<?>[] interfaces = clazz.getInterfaces();
        if (interfaces != null) {
            for (Class<?> interfaceClazz : interfaces) {
                if (isWatcherInterface(interfaceClazz)) {
                    return true;
                }
            }
        }
    
        return false;
    }
    
}
