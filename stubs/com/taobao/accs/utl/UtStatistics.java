/*
 * Stand-in for ACCS's com.taobao.accs.utl.UtStatistics: commits the channel's own statistics as a
 * UT hit.
 */
package com.taobao.accs.utl;

import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.Map;

public class UtStatistics {

    private static final UtStatistics INSTANCE = new UtStatistics();

    public static UtStatistics getInstance() {
        return INSTANCE;
    }

    public void commitEvent(int eventId, String page, Object arg1, Object arg2, Object arg3,
                            Map<String, String> args) {
        UTAnalytics.getInstance().getDefaultTracker().send(new UTOriginalCustomHitBuilder(page, eventId,
                str(arg1), str(arg2), str(arg3), args).build());
    }

    public static String describeEvent(int eventId, Object arg1, Object arg2, Object arg3,
                                       Map<String, String> args) {
        return "eventId:" + eventId + " arg1:" + arg1 + " arg2:" + arg2 + " arg3:" + arg3 + " args:" + args;
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }
}
