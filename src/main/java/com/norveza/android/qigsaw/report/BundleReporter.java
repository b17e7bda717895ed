/*
 * Sends bundle lifecycle analytics events through TrackerManager, each tagged with the same page
 * and spm ids and a distinct action id. The install start, result and cancel methods turn a list
 * of split names into one event per split. recordStartTime and onLoadingFinished share the static
 * loadStartTimes map and a per-split first-use flag kept in shared preferences. The first method
 * stamps a start time, and the second turns that stamp into a loading_wait duration and marks the
 * split as reported. The persisted flag is cleared on finish, so later launches no longer stamp a
 * start time for that split.
 */
package com.norveza.android.qigsaw.report;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.android.qigsaw.QigsawManager;
import com.norveza.android.qigsaw.download.DownloadTask;
import com.norveza.analytics.TrackerManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 三方上报的内容，可以根据{@link com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitLoadReporter},增加上报内容
 *
 */
public class BundleReporter {

    /**
     * Start time per split name, in epoch milliseconds. An absent entry or 0 means no timing is in
     * progress, and -1 marks a split whose wait has already been reported.
     */
    private static final Map<String, Long> loadStartTimes = new HashMap<>();

    /**
     * Error code and message are added only when isSuccess is false, so a successful report
     * carries just the split, the status and the preinstall flag.
     */
    public static void reportInstallStart(List<String> splitNames, boolean isSuccess, boolean isPreinstall, int errorCode, String errorMsg) {
        for (String splitName : splitNames) {
            HashMap<String, String> values = new HashMap<>();
            values.put("split", splitName);
            values.put("status", isSuccess ? "1" : "0");
            values.put("is_preinstall", isPreinstall ? "1" : "0");
            if (!isSuccess) {
                values.put("error_code", String.valueOf(errorCode));
                values.put("error_msg", errorMsg);
            }
            TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
            otherEvent.setPageId("page_virtual_debug_bundle")
                    .setSpmCnt("page_virtual_debug_bundle")
                    .setActionId("bundle_install_start")
                    .putAll(values);
            TrackerManager.getInstance().track(otherEvent);
        }
    }

    public static void reportInstallResult(List<String> splitNames, boolean isSuccess, boolean isPreinstall, int errorCode, String errorMsg) {
        for (String splitName : splitNames) {
            HashMap<String, String> values = new HashMap<>();
            values.put("split", splitName);
            values.put("status", isSuccess ? "1" : "0");
            values.put("is_preinstall", isPreinstall ? "1" : "0");
            if (!isSuccess) {
                values.put("error_code", String.valueOf(errorCode));
                values.put("error_msg", errorMsg);
            }
            TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
            otherEvent.setPageId("page_virtual_debug_bundle")
                    .setSpmCnt("page_virtual_debug_bundle")
                    .setActionId("bundle_install_result")
                    .putAll(values);
            TrackerManager.getInstance().track(otherEvent);
        }
    }

    public static void reportInstallCancel(List<String> splitNames, boolean isPreinstall) {
        for (String splitName : splitNames) {
            HashMap<String, String> values = new HashMap<>();
            values.put("split", splitName);
            values.put("is_preinstall", isPreinstall ? "1" : "0");
            TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
            otherEvent.setPageId("page_virtual_debug_bundle")
                    .setSpmCnt("page_virtual_debug_bundle")
                    .setActionId("bundle_install_cancel")
                    .putAll(values);
            TrackerManager.getInstance().track(otherEvent);
        }
    }

    /**
     * install_flag is "2" for a successful load and "1" otherwise, and time_cost is passed through
     * in milliseconds.
     */
    private static void reportLoadingWait(List<String> splitNames, boolean isSuccess, long timeCost) {
        for (String splitName : splitNames) {
            HashMap<String, String> values = new HashMap<>();
            values.put("split", splitName);
            values.put("time_cost", String.valueOf(timeCost));
            values.put("install_flag", (isSuccess ? "2":"1"));
            TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
            otherEvent.setPageId("page_virtual_debug_bundle")
                    .setSpmCnt("page_virtual_debug_bundle")
                    .setActionId("loading_wait")
                    .putAll(values);
            TrackerManager.getInstance().track(otherEvent);
        }
    }

    public static void recordStartTime(List<String> splitNames) {
        for (String splitName : splitNames) {
            // The preference defaults to true, so a split that has never finished counts as first
            // use. onLoadingFinished writes false, and after that the split is skipped here.
            boolean firstUsing = SharedPrefsUtils.getBoolean2("com.norveza.controller_preferences", QigsawManager.QIGSAW_ID + "_" + splitName + "_first", true);
            if (!firstUsing) {
                continue;
            }
            Long startTimes = loadStartTimes.get(splitName);
            // && binds tighter than ||, so a time is stamped for null, 0 or any negative value
            // other than -1. A positive stamp or the -1 marker ends the whole loop, which leaves
            // later splits in the list unstamped.
            if (startTimes == null || startTimes <= 0 && startTimes != -1) {
                long time = System.currentTimeMillis();
                loadStartTimes.put(splitName, time);
            }else {
                break;
            }
        }
    }

    public static void onLoadingFinished(List<String> splitNames, boolean isSuccess) {
        for (String splitName : splitNames) {
            // The first-use flag is cleared before the timing check, so even a split with no
            // recorded start is no longer stamped by later calls to recordStartTime.
            SharedPrefsUtils.putBoolean("com.norveza.controller_preferences", QigsawManager.QIGSAW_ID + "_" + splitName + "_first", false);
            Long startTimes = loadStartTimes.get(splitName);
            // A missing, zero or -1 start ends the loop, so splits after it in the list are not
            // reported and their flags are not cleared.
            if (startTimes == null || startTimes <= 0) {
                break;
            }
            long time = System.currentTimeMillis();
            // Example: a start stamp of 1000 and a current time of 1450 report a time_cost of 450.
            long delta = time - startTimes;
            reportLoadingWait(Collections.singletonList(splitName), isSuccess, delta);
            // Writing -1 instead of removing the entry stops recordStartTime from stamping this
            // split again in the same process.
            loadStartTimes.put(splitName, -1L);
        }
    }

    public static void reportSplitDownload(DownloadTask downloadTask) {
        HashMap<String, String> values = new HashMap<>();
        values.put("file", downloadTask.fileName);
        values.put("url", downloadTask.url);
        values.put("time_cost", "" + downloadTask.getTimeCost());
        values.put("status", "" + downloadTask.status);
        // is_preload is "1" whenever the URL contains the exact substring no_cutpeak=0 anywhere,
        // and "0" otherwise.
        values.put("is_preload", downloadTask.url.contains("no_cutpeak=0") ? "1" : "0");
        // error_msg is sent only when the task carries a non-empty message; time_cost and status
        // are turned into strings by concatenation.
        if (!TextUtils.isEmpty(downloadTask.errorMsg)) {
            values.put("error_msg", downloadTask.errorMsg);
        }

        TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
        otherEvent.setPageId("page_virtual_debug_bundle")
                .setSpmCnt("page_virtual_debug_bundle")
                .setActionId("split_download")
                .putAll(values);
        TrackerManager.getInstance().track(otherEvent);
    }
}
