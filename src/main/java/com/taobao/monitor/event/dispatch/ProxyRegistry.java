/*
 * A static registry that maps names to ListenerManagers. Lookups that fail return a shared
 * placeholder instead of null.
 */
package com.taobao.monitor.event.dispatch;

import java.util.HashMap;
import java.util.Map;

public class ProxyRegistry {

    private static Map<String,ListenerManager> proxies = new HashMap<>();

    /**
     * Replaces any manager already stored under the same name. The underlying map is a plain
     * HashMap with no locking.
     */
    public static void register(String name, ListenerManager listenerManager) {
        proxies.put(name,listenerManager);
    }

    /**
     * Never returns null. For an unknown name it returns NullDispatcher.EMPTY, which
     * isNullOrDefault can detect.
     */
    public static ListenerManager getProxy(String name) {
        ListenerManager listenerManager = proxies.get(name);
        if(listenerManager==null) {
            return NullDispatcher.EMPTY;
        }
        return listenerManager;
    }

    public static boolean isNullOrDefault(ListenerManager listenerManager) {

        // Compares by identity, so a NullDispatcher other than EMPTY would not match; the private
        // constructor rules that case out.
        return listenerManager==null || listenerManager==NullDispatcher.EMPTY;
    }

}
