package com.norveza.app.utils;

/**
 * Why the splash ad left the screen (t6 of the start-up trace); PerfTracker records its name.
 */
public enum T6Reason {
    AD_CLICKED,
    AD_SKIPPED,
    AD_CLOSE,
    TIME_OVER,
    TIMEOUT,
    NO_AD,
    NO_STRATEGY,
    NO_SUPPORT,
    ERROR
}
