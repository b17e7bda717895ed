package com.bravadex.android.ad.utils;

import android.content.Context;
import android.widget.Toast;

import com.bravadex.android.ad.api.AdSdkConfig;

/**
 * The ad layer's UI-thread runner and its debug messages.
 */
public class Utils {

    public static void runOnUiThread(Runnable runnable) {
        UIThreadUtils.runOnUiThread(runnable);
    }

    /** Shows a debug toast about an ad, when the developer setting for ad toasts is on. */
    public static void showMessage(final Context context, final String message) {
        if (!AdSdkConfig.isShowToast() || context == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
