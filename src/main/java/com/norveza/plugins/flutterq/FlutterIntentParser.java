package com.norveza.plugins.flutterq;

import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Reads a Flutter page's launch extras: its name, key and parameters (FlutterActionBarActivity), or
 * its url, route and props (FlutterQActivity). A missing extra gives null.
 */
public class FlutterIntentParser {

    public static final String KEY_PAGE_NAME = "pageName";
    public static final String KEY_PAGE_KEY = "pageKey";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_URL = "url";
    public static final String KEY_ROUTE = "route";
    public static final String KEY_PROPS = "props";

    public static String getPageName(Intent intent) {
        return intent.getStringExtra(KEY_PAGE_NAME);
    }

    public static String getPageKey(Intent intent) {
        return intent.getStringExtra(KEY_PAGE_KEY);
    }

    public static HashMap<String, Object> getParams(Intent intent) {
        return getMap(intent, KEY_PARAMS);
    }

    public static String getUrl(Intent intent) {
        return intent.getStringExtra(KEY_URL);
    }

    public static String getRoute(Intent intent) {
        return intent.getStringExtra(KEY_ROUTE);
    }

    public static HashMap<String, Object> getProps(Intent intent) {
        return getMap(intent, KEY_PROPS);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> getMap(Intent intent, String key) {
        Serializable map = intent.getSerializableExtra(key);
        return map instanceof HashMap ? (HashMap<String, Object>) map : null;
    }
}
