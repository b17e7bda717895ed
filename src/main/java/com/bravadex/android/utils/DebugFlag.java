package com.bravadex.android.utils;

/**
 * Classes that copy DEBUG into a static final keep their load-time value.
 */
public class DebugFlag {
    public static boolean DEBUG = false;

    /**
     * Turn on debugging log with care.
     *
     * @param debug
     *         true or false
     */
    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }
}
