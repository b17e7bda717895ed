/*
 * Extends the library's default load reporter so that, after the default handling, each split in a
 * load outcome also sends a split_load analytics event carrying the process name. Loaded splits
 * are sent with status "1", the time cost and the benchmark. Failed splits are sent with status
 * "0", the error code and an optional cause. A partial failure produces both kinds of event, with
 * the successes sent first.
 */
package com.norveza.android.qigsaw.report;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitLoadReporter;
import com.iqiyi.android.qigsaw.core.splitreport.SplitBriefInfo;
import com.iqiyi.android.qigsaw.core.splitreport.SplitLoadError;
import com.norveza.analytics.TrackerManager;

import java.util.HashMap;
import java.util.List;

/**
 * 用于统计业务加载情况
 */
public class LoadReporter2 extends DefaultSplitLoadReporter {

    public LoadReporter2(Context context) {
        super(context);
    }

    @Override
    public void onLoadOK(String processName, List<SplitBriefInfo> splitBriefInfoList, long cost) {
        super.onLoadOK(processName, splitBriefInfoList, cost);
        reportLoaded(processName, splitBriefInfoList);
    }

    @Override
    public void onLoadFailed(String processName, List<SplitBriefInfo> loadedSplits, List<SplitLoadError> failedList, long cost) {
        super.onLoadFailed(processName, loadedSplits, failedList, cost);
        // Splits that did load in a failed batch are still reported as successes before the
        // failures are reported.
        reportLoaded(processName, loadedSplits);
        reportLoadFailed(processName, failedList);
    }

    /**
     * Unlike the install reporter, load events carry no install_flag or install type but do add
     * the process name.
     */
    private void reportLoaded(String processName, List<SplitBriefInfo> loadedSplits) {
        for (SplitBriefInfo info : loadedSplits) {
            HashMap<String, String> values = new HashMap<>();
            values.put("split", info.splitName);
            values.put("version", info.version);
            values.put("builtin", info.builtIn ? "1" : "0");
            values.put("time_cost", "" + info.getTimeCost());
            values.put("master_md5", info.masterApkMd5);
            values.put("process", processName);
            values.put("benchmark", info.getBenchmark());
            values.put("status", "1");

            TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
            otherEvent.setPageId("page_virtual_debug_bundle")
                    .setSpmCnt("page_virtual_debug_bundle")
                    .setActionId("split_load")
                    .putAll(values);
            TrackerManager.getInstance().track(otherEvent);
        }
    }

    private void reportLoadFailed(String processName, List<SplitLoadError> failedInfos) {
        for (SplitLoadError failedInfo : failedInfos) {
            HashMap<String, String> values = new HashMap<>();
            values.put("split", failedInfo.splitName);
            values.put("version", failedInfo.version);
            values.put("builtin", failedInfo.builtIn ? "1" : "0");
            values.put("master_md5", failedInfo.masterApkMd5);
            values.put("process", processName);
            values.put("error_code", "" + failedInfo.errorCode);
            // The cause is added only when it is non-null, using its toString text.
            if (failedInfo.cause != null) {
                values.put("cause", failedInfo.cause.toString());
            }
            values.put("status", "0");

            TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
            otherEvent.setPageId("page_virtual_debug_bundle")
                    .setSpmCnt("page_virtual_debug_bundle")
                    .setActionId("split_load")
                    .putAll(values);
            TrackerManager.getInstance().track(otherEvent);
        }
    }
}
