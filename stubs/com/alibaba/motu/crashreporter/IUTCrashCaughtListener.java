/*
 * Stand-in for the maker's crash reporter (Motu) listener: asked for extra information on a crash.
 */
package com.alibaba.motu.crashreporter;

import java.util.Map;

public interface IUTCrashCaughtListener {
    Map<String, Object> onCrashCaught(Thread thread, Throwable throwable);
}
