package com.elravo.sdk.business.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of a source's media view, kept per slot and source.
 */
public class MediaViewConfig {

    private static final Map<String, Integer> sValues = new HashMap<>();

    public static synchronized void put(String slotKey, int adnId, String key, int value) {
        sValues.put(slotKey + "_" + adnId + "_" + key, value);
    }
}
