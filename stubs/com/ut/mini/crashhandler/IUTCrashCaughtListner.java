/*
 * Stand-in for UT's com.ut.mini.crashhandler.IUTCrashCaughtListner (no member is called).
 */
package com.ut.mini.crashhandler;

public interface IUTCrashCaughtListner {
}
