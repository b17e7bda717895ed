package com.elravo.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed value store keyed by int (an ad product's fields).
 */
public class ValueStore {

    private final Map<Integer, Object> values = new HashMap<>();

    public static ValueStore obtain() {
        return new ValueStore();
    }

    public synchronized void put(int key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(int key) {
        return values.get(key);
    }

    /**
     * The stored value when present and of the default's type (a null default accepts any value);
     * otherwise the default.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getOrDefault(int key, T defValue) {
        Object value = values.get(key);
        if (value == null) {
            return defValue;
        }
        if (defValue != null && !defValue.getClass().isInstance(value)) {
            return defValue;
        }
        return (T) value;
    }
}
