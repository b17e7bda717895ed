/*
 * Extends the library's default uninstall reporter so that, after the default handling, each
 * successfully uninstalled split also sends a split_uninstall analytics event with status "1".
 * Only the success callback is overridden.
 */
package com.norveza.android.qigsaw.report;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitUninstallReporter;
import com.norveza.analytics.TrackerManager;

import java.util.HashMap;
import java.util.List;

/**
 * 用于统计业务卸载情况
 */
public class UninstallReporter extends DefaultSplitUninstallReporter {

    public UninstallReporter(Context context) {
        super(context);
    }

    @Override
    public void onUninstallOK(List<String> uninstalledSplits, long cost) {
        super.onUninstallOK(uninstalledSplits, cost);
        reportUninstalled(uninstalledSplits);
    }

    private void reportUninstalled(List<String> uninstalledSplits) {
        // A null list is skipped without error, and an empty list sends no events.
        if (uninstalledSplits != null) {
            for (String uninstalledSplit : uninstalledSplits) {
                HashMap<String, String> values = new HashMap<>();
                values.put("split", uninstalledSplit);
                values.put("status", "1");

                TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
                otherEvent.setPageId("page_virtual_debug_bundle")
                        .setSpmCnt("page_virtual_debug_bundle")
                        .setActionId("split_uninstall")
                        .putAll(values);
                TrackerManager.getInstance().track(otherEvent);
            }
        }
    }
}
