/*
 * Stand-in for Qigsaw's default install reporter (the Qigsaw library is not served): logs each
 * outcome; the app's InstallReporter extends it and sends its own events.
 */
package com.iqiyi.android.qigsaw.core.splitreport;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class DefaultSplitInstallReporter {

    private static final String TAG = "SplitInstallReporter";

    protected final Context context;

    public DefaultSplitInstallReporter(Context context) {
        this.context = context;
    }

    public void onStartInstallOK(List<SplitBriefInfo> installedSplits, long cost) {
        Log.i(TAG, "start install ok " + installedSplits + " in " + cost + "ms");
    }

    public void onStartInstallFailed(List<SplitBriefInfo> installedSplits, SplitInstallError errorInfo, long cost) {
        Log.w(TAG, "start install failed " + errorInfo + " code " + errorInfo.errorCode, errorInfo.cause);
    }

    public void onDeferredInstallOK(List<SplitBriefInfo> installedSplits, long cost) {
        Log.i(TAG, "deferred install ok " + installedSplits + " in " + cost + "ms");
    }

    public void onDeferredInstallFailed(List<SplitBriefInfo> installedSplits, List<SplitInstallError> errorInfos, long cost) {
        Log.w(TAG, "deferred install failed " + errorInfos);
    }
}
