package com.bravadex.android.ad.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread.
 */
public class UIThreadUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** Runs now when called on the UI thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }
}
