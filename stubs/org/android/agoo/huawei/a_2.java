/*
 * Stand-in for Agoo's Huawei channel (obfuscated as imported). The vendor's push service is not on
 * the host, so registering does nothing more than note it.
 */
package org.android.agoo.huawei;

import android.app.Application;

public class a_2 {
    static boolean registered;

    public static void k(Application application) {
        registered = application != null;
    }
}
