/*
 * Stand-in for Agoo's vivo channel (obfuscated as imported). The vendor's push service is not on
 * the host, so registering is only noted.
 */
package org.android.agoo.vivo;

import android.content.Context;

public class b {
    static boolean registered;

    public static void register(Context context) {
        registered = context != null;
    }

    public static void unregister() {
        registered = false;
    }
}
