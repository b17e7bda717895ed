/*
 * Stand-in for UT's com.ut.mini.UTTracker: merges global properties into each hit, writes the
 * finished hit to the log under the tag "UTAnalytics" and keeps it until UTAnalytics saves and
 * dispatches the cache (there is no UT server here). Only the called members.
 */
package com.ut.mini;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UTTracker {

    public static final String TAG = "UTAnalytics";

    private final Map<String, String> mGlobalProperties = new HashMap<>();
    private final Map<String, Map<String, String>> mPageProperties = new HashMap<>();
    private Map<String, String> mNextPageProperties;
    private final Map<String, Long> mPageStart = new HashMap<>();
    private final List<String> mCache = new ArrayList<>();

    public synchronized void setGlobalProperty(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mGlobalProperties.remove(key);
        } else {
            mGlobalProperties.put(key, value);
        }
    }

    public synchronized void send(Map<String, String> hit) {
        if (hit == null) {
            return;
        }
        Map<String, String> log = new LinkedHashMap<>(mGlobalProperties);
        log.putAll(hit);
        String line = new JSONObject(log).toString();
        mCache.add(line);
        Log.i(TAG, line);
    }

    synchronized List<String> takeCache() {
        List<String> hits = new ArrayList<>(mCache);
        mCache.clear();
        return hits;
    }

    public synchronized void updatePageProperties(Object page, Map<String, String> properties) {
        if (page == null || properties == null) {
            return;
        }
        String name = String.valueOf(page);
        Map<String, String> map = mPageProperties.get(name);
        if (map == null) {
            map = new HashMap<>();
            mPageProperties.put(name, map);
        }
        map.putAll(properties);
    }

    public synchronized void updateNextPageProperties(Map<String, String> properties) {
        mNextPageProperties = properties;
    }

    public synchronized void pageAppear(Object page, String pageName) {
        if (page == null) {
            return;
        }
        String name = pageName != null ? pageName : String.valueOf(page);
        if (mNextPageProperties != null) {
            updatePageProperties(name, mNextPageProperties);
            mNextPageProperties = null;
        }
        mPageStart.put(name, System.currentTimeMillis());
    }

    public synchronized void pageDisAppear(Object page) {
        if (page == null) {
            return;
        }
        String name = String.valueOf(page);
        Long start = mPageStart.remove(name);
        Map<String, String> hit = new LinkedHashMap<>();
        Map<String, String> properties = mPageProperties.remove(name);
        if (properties != null) {
            hit.putAll(properties);
        }
        hit.put("_field_page", name);
        hit.put("_field_event_id", "2001");
        hit.put("_field_arg3", String.valueOf(start == null ? 0 : System.currentTimeMillis() - start));
        send(hit);
    }
}
