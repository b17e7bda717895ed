/*
 * Stand-in for the UT core's com.alibaba.analytics.AnalyticsMgr: its debug flag.
 */
package com.alibaba.analytics;

public class AnalyticsMgr {
    public static boolean isDebug = false;
}
