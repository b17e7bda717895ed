/*
 * Stand-in for Agoo's OPPO channel (obfuscated as imported). The vendor's push service is not on
 * the host, so registering records the key and does no more.
 */
package org.android.agoo.oppo;

import android.content.Context;

public class b {
    static String appKey;

    public static void C(Context context, String key, String secret) {
        appKey = key;
    }
}
