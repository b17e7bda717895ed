/*
 * Update reporter whose three overrides only forward to the library's default update reporter.
 * Update outcomes are handled exactly as in the base class, and no analytics events are sent here.
 */
package com.norveza.android.qigsaw.report;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitUpdateReporter;

import java.util.List;

public class SplitReporterProxy extends DefaultSplitUpdateReporter {

    public SplitReporterProxy(Context context) {
        super(context);
    }

    @Override
    public void onUpdateOK(String extra, String current, List<String> loadedSplits) {
        super.onUpdateOK(extra, current, loadedSplits);
    }

    @Override
    public void onUpdateFailed(String loadedOldSplits, String extra, int errorCode) {
        super.onUpdateFailed(loadedOldSplits, extra, errorCode);
    }

    @Override
    public void onNewSplitInfoVersionLoaded(String loadedSplitNames) {
        super.onNewSplitInfoVersionLoaded(loadedSplitNames);
    }
}
