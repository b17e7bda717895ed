/*
 * Stand-in for Agoo's Xiaomi channel (obfuscated as imported). The vendor's push service is not on
 * the host, so registering records the keys and does no more.
 */
package org.android.agoo.xiaomi;

import android.content.Context;

public class a_2 {
    static String appId;

    public static void C(Context context, String id, String key) {
        appId = id;
    }

    public static void ho(Context context) {
        appId = null;
    }
}
