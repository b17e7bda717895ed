/*
 * Contract for the crash data collector CrashManager drives: init callback registration, device
 * info and custom report fields.
 */
package com.norveza.app.crash2;

/**
 * Crash 数据收集器.
 */
public interface CrashStatCollector {

    void registerInitCallback(InitCallback callback);

    void fillDeviceInfo();

    void putCustomInfo(String key, String value);
}
