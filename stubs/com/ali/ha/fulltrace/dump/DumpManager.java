/*
 * Stand-in for the full-trace library's com.ali.ha.fulltrace.dump.DumpManager (obfuscated members
 * as imported): takes trace events; here it logs them.
 */
package com.ali.ha.fulltrace.dump;

import android.util.Log;

public class DumpManager {

    private static final DumpManager INSTANCE = new DumpManager();

    public static DumpManager oO() {
        return INSTANCE;
    }

    public void a(com.ali.ha.fulltrace.a.m event) {
        Log.i("FullTrace", "lowMemory " + event.adN);
    }
}
