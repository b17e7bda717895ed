/*
 * Stand-in for the money-shield SDK's com.ali.money.shield.mssdk.report.UrlReporter. The SDK's
 * report server is not here, so a report is never accepted.
 */
package com.ali.money.shield.mssdk.report;

import android.content.Context;

import java.util.List;

public class UrlReporter {

    public UrlReporter(Context context) {
    }

    public boolean report(String url, List urls) {
        return false;
    }
}
