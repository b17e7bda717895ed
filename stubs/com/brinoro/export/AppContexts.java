package com.brinoro.export;

import android.content.Context;

/**
 * Stand-in for the uploader SDK's context holder.
 */
public class AppContexts {
    private static volatile Context sContext;

    static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
