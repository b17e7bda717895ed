package com.b.a;

import android.content.Context;

/**
 * Stand-in for Xiaomi's id provider library (a vendor system service the host does not have):
 * answers unsupported, with no id.
 */
public class a_2 {

    public static boolean isSupported() {
        return false;
    }

    public static String getOAID(Context context) {
        return null;
    }
}
