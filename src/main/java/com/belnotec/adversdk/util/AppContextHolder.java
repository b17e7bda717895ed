/*
 * Keeps the application context, not the one passed in, in a static field.
 */
package com.belnotec.adversdk.util;

import android.content.Context;

public class AppContextHolder {
    private static Context sContext;
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
