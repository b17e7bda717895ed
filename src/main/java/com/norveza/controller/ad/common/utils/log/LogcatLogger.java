package com.norveza.controller.ad.common.utils.log;

import android.util.Log;

/**
 * Writes the ad log to the Android log.
 */
public class LogcatLogger implements LogDelegate {

    @Override
    public int d(String tag, String msg) {
        return Log.d(tag, String.valueOf(msg));
    }

    @Override
    public int e(String tag, String msg) {
        return Log.e(tag, String.valueOf(msg));
    }
}
