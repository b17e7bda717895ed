package com.heytap.a.a;

import android.content.Context;

/**
 * Stand-in for the OPPO/HeyTap id library (a vendor system service the host does not have):
 * answers unsupported, with no id.
 */
public class a_2 {

    public static void init(Context context) {
    }

    public static boolean isSupported() {
        return false;
    }

    public static String getOAID(Context context) {
        return null;
    }
}
