package com.brinoro.export;

/**
 * Stand-in for the uploader SDK's service provider interface.
 */
public interface ServiceProvider {
    Logger2 getLogger();

    Tracker getTracker();

    Environment2 getEnvironment();
}
