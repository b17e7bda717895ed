/*
 * Read-only app details: Application context, name, version, channel, IDs, debug flag and key.
 */
package com.norveza.controller.account;

import android.app.Application;

public interface AppEnvironment {

    Application getAppContext();

    String getAppName();

    String getVersionName();

    String getChannelId();

    String getUuid();

    String getDeviceId();

    boolean isDebugMode();

    String getAppKey();
}
