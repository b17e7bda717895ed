/*
 * Sends debug messages to the Android log only while ReaderConfig.DEBUG is true, and drops them
 * otherwise.
 */
package com.norveza.android.reader.log;

import android.util.Log;

import com.bravadex.android.readsdk.util.Logger;
import com.norveza.android.reader.ReaderConfig;

/**
 * {@link Logger} 的 Android 实现
 */
public class AndroidLogger implements Logger {
    @Override
    public void d(String tag, String msg) {
        if (ReaderConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
