/*
 * Extends the library's default install reporter so that each install callback first runs the
 * default handling and then sends one split_install analytics event per split. Successful splits
 * are sent with status "1" plus timing and benchmark data. Failed splits are sent with status "0",
 * the error code and, when present, the cause. Immediate (start) installs pass isMulti false and
 * are tagged split_install_type "1", while deferred installs are tagged "0".
 */
package com.norveza.android.qigsaw.report;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitInstallReporter;
import com.iqiyi.android.qigsaw.core.splitreport.SplitBriefInfo;
import com.iqiyi.android.qigsaw.core.splitreport.SplitInstallError;
import com.norveza.analytics.TrackerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于统计业务安装情况
 */
public class InstallReporter extends DefaultSplitInstallReporter {

    public InstallReporter(Context context) {
        super(context);
    }

    @Override
    public void onStartInstallOK(List<SplitBriefInfo> pendingSplits, long cost) {
        super.onStartInstallOK(pendingSplits, cost);
        reportInstalled(pendingSplits, false);
    }

    @Override
    public void onStartInstallFailed(List<SplitBriefInfo> installedSplits, SplitInstallError failedInfo, long cost) {
        // Splits installed before the failure are still reported as successes. The single failure
        // is then wrapped in a list so it can use reportInstallFailed, the same path as deferred
        // installs.
        super.onStartInstallFailed(installedSplits, failedInfo, cost);
        reportInstalled(installedSplits, false);

        List<SplitInstallError> failures = new ArrayList<>();
        failures.add(failedInfo);
        reportInstallFailed(failures, false);
    }

    @Override
    public void onDeferredInstallOK(List<SplitBriefInfo> pendingSplits, long cost) {
        super.onDeferredInstallOK(pendingSplits, cost);
        reportInstalled(pendingSplits, true);
    }

    @Override
    public void onDeferredInstallFailed(List<SplitBriefInfo> installedSplits, List<SplitInstallError> failedInfos, long cost) {
        super.onDeferredInstallFailed(installedSplits, failedInfos, cost);
        reportInstalled(installedSplits, true);
        reportInstallFailed(failedInfos, true);
    }

    /**
     * Builds one success event for each entry; an empty list sends nothing.
     */
    private void reportInstalled(List<SplitBriefInfo> pendingSplits, boolean isMulti) {
        for (SplitBriefInfo info : pendingSplits) {
            HashMap<String, String> values = new HashMap<>();
            values.put("split", info.splitName);
            values.put("version", info.version);
            values.put("builtin", info.builtIn ? "1" : "0");
            values.put("time_cost", "" + info.getTimeCost());
            values.put("master_md5", info.masterApkMd5);
            values.put("benchmark", info.getBenchmark());
            // install_flag is sent only for the values 1 or 2; any other value leaves the key out
            // of the event.
            if (info.getInstallFlag() == 2) {
                values.put("install_flag", "2");
            } else if (info.getInstallFlag() == 1) {
                values.put("install_flag", "1");
            }
            values.put("status", "1");
            values.put("split_install_type", isMulti ? "0" : "1");

            TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
            otherEvent.setPageId("page_virtual_debug_bundle")
                    .setSpmCnt("page_virtual_debug_bundle")
                    .setActionId("split_install")
                    .putAll(values);
            TrackerManager.getInstance().track(otherEvent);
        }
    }

    private void reportInstallFailed(List<SplitInstallError> failedInfos, boolean isMulti) {
        for (SplitInstallError failedInfo : failedInfos) {
            HashMap<String, String> values = new HashMap<>();
            values.put("split", failedInfo.splitName);
            values.put("version", failedInfo.version);
            values.put("builtin", failedInfo.builtIn ? "1" : "0");
            values.put("master_md5", failedInfo.masterApkMd5);
            values.put("error_code", "" + failedInfo.errorCode);
            // The cause is included as its toString text only when it is non-null; the other
            // fields are copied as they are.
            if (failedInfo.cause != null) {
                values.put("cause", failedInfo.cause.toString());
            }
            values.put("status", "0");
            values.put("split_install_type", isMulti ? "0" : "1");

            TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
            otherEvent.setPageId("page_virtual_debug_bundle")
                    .setSpmCnt("page_virtual_debug_bundle")
                    .setActionId("split_install")
                    .putAll(values);
            TrackerManager.getInstance().track(otherEvent);
        }
    }
}
