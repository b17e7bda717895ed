/*
 * Stand-in for the Taobao APM's obfuscated debug switch com.taobao.monitor.b.c.c.
 */
package com.taobao.monitor.b.c;

import com.taobao.monitor.core.ApmSwitches;

public class c {
    public static void setDebug(boolean debug) {
        ApmSwitches.enableDebug = debug;
    }
}
