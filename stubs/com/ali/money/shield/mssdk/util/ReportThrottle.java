/*
 * Stand-in for the money-shield SDK's report throttle: when a phishing URL was last reported.
 */
package com.ali.money.shield.mssdk.util;

class ReportThrottle {
    static volatile long lastReportTime;
}
