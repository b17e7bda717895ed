/*
 * Stand-in for Qigsaw's default load reporter (the Qigsaw library is not served): logs each
 * outcome; the app's LoadReporter2 extends it and sends its own events.
 */
package com.iqiyi.android.qigsaw.core.splitreport;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class DefaultSplitLoadReporter {

    private static final String TAG = "SplitLoadReporter";

    protected final Context context;

    public DefaultSplitLoadReporter(Context context) {
        this.context = context;
    }

    public void onLoadOK(String processName, List<SplitBriefInfo> loadedSplits, long cost) {
        Log.i(TAG, processName + " loaded " + loadedSplits + " in " + cost + "ms");
    }

    public void onLoadFailed(String processName, List<SplitBriefInfo> loadedSplits, List<SplitLoadError> errors, long cost) {
        Log.w(TAG, processName + " failed to load " + errors);
    }
}
