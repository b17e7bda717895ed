/*
 * Holds one process-wide Context; getContext returns null until install is called.
 */
package com.bravadex.android.share;

import android.content.Context;

public class ShareContext {

    private static Context sAppContext;

    public static void install(Context context) {
        sAppContext = context;
    }

    public static Context getContext() {
        return sAppContext;
    }

}
