/*
 * Stand-in for Qigsaw's default update reporter (the Qigsaw library is not served): logs each
 * outcome; the app's SplitReporterProxy extends it.
 */
package com.iqiyi.android.qigsaw.core.splitreport;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class DefaultSplitUpdateReporter {

    private static final String TAG = "SplitUpdateReporter";

    protected final Context context;

    public DefaultSplitUpdateReporter(Context context) {
        this.context = context;
    }

    public void onUpdateOK(String oldSplitInfoVersion, String newSplitInfoVersion, List<String> updateSplits) {
        Log.i(TAG, "updated " + oldSplitInfoVersion + " -> " + newSplitInfoVersion + " " + updateSplits);
    }

    public void onUpdateFailed(String oldSplitInfoVersion, String newSplitInfoVersion, int errorCode) {
        Log.w(TAG, "update failed " + oldSplitInfoVersion + " -> " + newSplitInfoVersion + " code " + errorCode);
    }

    public void onNewSplitInfoVersionLoaded(String newSplitInfoVersion) {
        Log.i(TAG, "split info version " + newSplitInfoVersion + " loaded");
    }
}
