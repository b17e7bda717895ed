/*
 * Sends debug messages through AdLog under one fixed SDK-wide tag.
 */
package com.belnotec.adversdk.config.a;

import com.belnotec.adversdk.util.AdLog;

public class SdkLogger {
    private static final String TAG = "MixedAdSDK";

    public static void log(String s) {
        AdLog.logDebugTagged(TAG, s);
    }
}
