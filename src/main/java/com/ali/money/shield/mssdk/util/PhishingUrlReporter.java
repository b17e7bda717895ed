/*
 * Runnable that sends one phishing URL and its related URL list through UrlReporter, rate-limited
 * by the shared timestamp in ReportThrottle unless debug logging is on.
 */
package com.ali.money.shield.mssdk.util;

import android.content.Context;

import com.ali.money.shield.mssdk.report.UrlReporter;

import java.util.List;

@SuppressWarnings("rawtypes")
final class PhishingUrlReporter implements Runnable {
    final List urls;
    final String url;
    final Context context;

    PhishingUrlReporter(Context context, String url, List urls) {
    	this.context = context;
        this.url = url;
        this.urls = urls;
    }

    public void run() {
    	UrlReporter reporter = new UrlReporter(context);
        boolean report = false;
        if (SdkLogger.debugEnabled) {
        	report = reporter.report(url, urls);
            if (report) {
            	SdkLogger.logInfo("MS-SDK", "phishing url report success");
            }
            // Debug runs return before touching the shared timestamp.
            return; 
        }
        
        // outside debug mode, reports closer than 3 seconds apart are skipped
        long now = System.currentTimeMillis();
        if (now - ReportThrottle.lastReportTime > 3000) {
        	report = reporter.report(url, urls);
            if (report) {
            	SdkLogger.logInfo("MS-SDK", "phishing url report success");
            }
        }
        // The timestamp advances even when a report is skipped: with last at 10000 and now at
        // 12000 the report is skipped and last becomes 12000, so a run at 14500 is skipped too.
        ReportThrottle.lastReportTime = now;
    }
}
