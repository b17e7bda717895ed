/*
 * Stand-in for UT's com.ut.mini.IUTApplication: the app's settings for the UT SDK.
 */
package com.ut.mini;

import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

public interface IUTApplication {
    String getUTAppVersion();

    String getUTChannel();

    boolean isUTLogEnable();

    boolean isUTCrashHandlerDisable();

    IUTCrashCaughtListner getUTCrashCraughtListener();

    boolean isAliyunOsSystem();

    IUTRequestAuthentication getUTRequestAuthInstance();
}
