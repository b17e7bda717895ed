package com.uc.platform.base;

import com.uc.platform.base.service.stat.StatMapBuilder;

/**
 * Stand-in for the UC platform's inner API. Statistics go to the registered IStatService; the
 * security-guard encryption is not available here, so encrypt/decrypt throw.
 */
public class PlatformInnerAPI {
    /** UT's custom event id, under which platform events are sent. */
    private static final String CUSTOM_EVENT_ID = "19999";

    public static void statSdk(String eventCategory, String pageName, String eventAction, boolean isCustomEvent,
                               StatMapBuilder statMap) {
        MobilePlatform platform = MobilePlatform.get();
        if (platform != null && platform.statService != null) {
            platform.statService.statEvent(CUSTOM_EVENT_ID, eventCategory, pageName, eventAction, isCustomEvent,
                    statMap);
        }
    }

    public static byte[] encrypt(byte[] data) {
        throw new UnsupportedOperationException("security guard encryption is not available");
    }

    public static byte[] decrypt(byte[] data) {
        throw new UnsupportedOperationException("security guard decryption is not available");
    }
}
