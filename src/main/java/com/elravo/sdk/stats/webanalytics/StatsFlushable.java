package com.elravo.sdk.stats.webanalytics;

/**
 * A stats channel that is flushed together with another one.
 */
public interface StatsFlushable {

    void flush();
}
