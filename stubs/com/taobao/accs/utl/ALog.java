/*
 * Stand-in for ACCS's logger com.taobao.accs.utl.ALog (obfuscated switch as imported).
 */
package com.taobao.accs.utl;

import android.util.Log;

public class ALog {

    private static boolean sEnabled = true;

    /** Turns the SDK's log on or off. */
    public static void ah(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String msg, Object... keyValues) {
        if (!sEnabled) {
            return;
        }
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        if (keyValues != null) {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                sb.append(' ').append(keyValues[i]).append(':').append(keyValues[i + 1]);
            }
        }
        Log.d(tag, sb.toString());
    }
}
