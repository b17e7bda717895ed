package com.uc.platform.base.service.stat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UC platform's statistics parameter map.
 */
public class StatMapBuilder {
    private final HashMap<String, String> mMap = new HashMap<>();

    public static StatMapBuilder newInstance() {
        return new StatMapBuilder();
    }

    public StatMapBuilder put(String key, String value) {
        mMap.put(key, value);
        return this;
    }

    public StatMapBuilder put(Map<String, String> map) {
        if (map != null) {
            mMap.putAll(map);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(mMap);
    }
}
