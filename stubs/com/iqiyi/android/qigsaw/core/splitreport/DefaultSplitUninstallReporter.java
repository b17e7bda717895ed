/*
 * Stand-in for Qigsaw's default uninstall reporter (the Qigsaw library is not served): logs each
 * outcome; the app's UninstallReporter extends it and sends its own events.
 */
package com.iqiyi.android.qigsaw.core.splitreport;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class DefaultSplitUninstallReporter {

    protected final Context context;

    public DefaultSplitUninstallReporter(Context context) {
        this.context = context;
    }

    public void onUninstallOK(List<String> uninstalledSplits, long cost) {
        Log.i("SplitUninstallReporter", "uninstalled " + uninstalledSplits + " in " + cost + "ms");
    }
}
