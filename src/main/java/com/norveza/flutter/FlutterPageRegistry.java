package com.norveza.flutter;

import java.util.HashSet;
import java.util.Set;

/**
 * The keys of the Flutter pages that are open: a page's key is registered while its activity lives.
 */
public class FlutterPageRegistry {

    private static final Set<String> sPageKeys = new HashSet<>();

    public static synchronized void register(String pageKey) {
        sPageKeys.add(pageKey);
    }

    public static synchronized void unregister(String pageKey) {
        sPageKeys.remove(pageKey);
    }
}
