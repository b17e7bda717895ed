/*
 * Records app launch milestones in one static, process-wide stage list. markAppStart sets the base
 * time. Each later mark stores the current time and its interval from that base. markAdDisappear
 * and markAppBackground set stopped, which makes every later mark except markAppStart return at
 * once. Uploads go through TrackerManager and are suppressed once cancel has set uploaded.
 */
package com.norveza.app.utils;

import android.util.Log;

import com.norveza.analytics.TrackerManager;
import com.norveza.support.appconfig.AppConfig;

@SuppressWarnings("all")
public class PerfTracker {

    /**
     * Shared by every static method; none of the access is synchronized.
     */
    private static PerfStageList stageList = new PerfStageList();

    /**
     * Base from which recordTimestamp derives every interval.
     */
    private static long startTimestamp;
    /**
     * The most recently marked stage; t7 reports its name as "stack".
     */
    private static volatile PerfStage lastStage;
    /**
     * Set by recordBaseTime and read only by checkTimeout.
     */
    private static long baseTime;
    private static volatile boolean stopped = false;
    /**
     * Set only by cancel; it blocks uploads and further timeout checks.
     */
    private static volatile boolean uploaded = false;

    /**
     * Uses the caller's timestamp rather than the clock, sets interval 0 and clears hotStartDone.
     * It does not check or reset stopped.
     */
    public static void markAppStart(long timestamp) {
        try {
            PerfStage stage = stageList.getStage(0);
            if (stage == null) {
                return;
            }
            Log.d("AppPerfGlobal", "setT1() called");

            startTimestamp = timestamp;

            stage.setTimestamp(timestamp);
            stage.setInterval(0);
            stageList.setHotStartDone(false);
            lastStage = stage;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordBaseTime() {
        baseTime = System.currentTimeMillis();
    }

    public static void checkTimeout() {
        if (!stopped && !uploaded) {
            // Cancels when more than 5000 ms have passed, for example baseTime 1000 and now 7000.
            // Exactly 5000 ms does not cancel. recordBaseTime must run first: with baseTime still
            // 0 the elapsed value is the whole clock, so the check cancels.
            if ((System.currentTimeMillis() - baseTime) > 5 * 1000) {
                cancel();
            }
        }
    }

    public static void markAppInit() {
        try {
            if (stopped) {
                return;
            }

            // There is no isTimeValid guard here, unlike the show and ad marks, so repeated calls
            // overwrite t2.
            PerfStage stage = stageList.getStage(1);
            if (stage == null) {
                return;
            }
            Log.d("AppPerfGlobal", "setT2() called");
            stage.putArg("to", AppConfig.getString("tabName", "bookstore"));
            recordTimestamp(stage);
            lastStage = stage;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markAppShow() {
        try {
            if (stopped) {
                return;
            }
            PerfStage stage = stageList.getStage(2);
            if (stage == null) {
                return;
            }
            // The first call wins; later calls leave t3 unchanged.
            if (stage.isTimeValid()) {
                return;
            }
            Log.d("AppPerfGlobal", "setT3() called");
            recordTimestamp(stage);
            lastStage = stage;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markAdStart() {
        try {
            if (stopped) {
                return;
            }
            PerfStage stage = stageList.getStage(3);
            if (stage == null) {
                return;
            }
            if (stage.isTimeValid()) {
                return;
            }
            Log.d("AppPerfGlobal", "setT4() called");
            recordTimestamp(stage);
            PerfStage adDisappear = stageList.getStage(5);
            // Uploads here only if t6 was already recorded, so that both ends of the ad are
            // present.
            if (stage.isTimeValid() && adDisappear != null && adDisappear.isTimeValid()) {
                uploadHotStartData();
            }
            lastStage = stage;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markAdShow(boolean result) {
        try {
            if (stopped) {
                return;
            }
            PerfStage stage = stageList.getStage(4);
            if (stage == null) {
                return;
            }
            if (stage.isTimeValid()) {
                return;
            }
            Log.d("AppPerfGlobal", "setT5() called");
            // The outcome is stored as "success" or "fail".
            stage.putArg("result", result ? "success" : "fail");
            recordTimestamp(stage);
            lastStage = stage;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markAdDisappear(T6Reason reason) {
        try {
            if (stopped) {
                return;
            }
            PerfStage stage = stageList.getStage(5);
            if (stage == null) {
                return;
            }
            Log.d("AppPerfGlobal", "setT6() called");
            // stopped is set before recording, so every later mark except markAppStart is ignored.
            // lastStage is not updated here.
            stopped = true;
            stage.putArg("reason", reason.toString());
            recordTimestamp(stage);
            // Index 3 is the ad start stage; the upload happens only if both it and t6 hold
            // timestamps.
            if (stageList.getStage(3).isTimeValid() && stage.isTimeValid()) {
                uploadHotStartData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markAppBackground() {
        try {
            if (stopped) {
                return;
            }
            Log.d("AppPerfGlobal", "setT7() called");
            // stopped is set before the null check, so a missing stage still stops tracking.
            stopped = true;

            PerfStage stage = stageList.getStage(6);
            if (stage == null) {
                return;
            }
            recordTimestamp(stage);
            if (lastStage != null) {
                // Records the name of the last stage reached, for example "t3" if the app showed
                // but no ad started.
                stage.putArg("stack", lastStage.getName());
            }
            // Skips the upload if an ad path has already sent the data.
            if (!stageList.isHotStartDone()) {
                uploadHotStartData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: startTimestamp 1000 and a clock of 1450 give an interval of 450. If markAppStart
     * never ran, startTimestamp is 0 and the interval equals the absolute time.
     */
    private static void recordTimestamp(PerfStage stage) {
        stage.setTimestamp(System.currentTimeMillis());
        stage.setInterval(stage.getTimestamp() - startTimestamp);
    }

    private static void uploadHotStartData() {
        if (uploaded) {
            return;
        }
        // The flag is set before sending, so a later markAppBackground does not upload again; the
        // JSON is built twice, once for the log and once for the event.
        stageList.setHotStartDone(true);
        Log.d("AppPerfGlobal", "setHotStartAndUploadPerfData() called" + getPerfJson());
        TrackerManager.OtherEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_virtual_debug").setActionId("app_start")
                .putParam("app", getPerfJson());
        TrackerManager.getInstance().track(event);
    }

    private static String getPerfJson() {
        return stageList.toJsonString();
    }

    // 标记为 准备 抛弃本次数据
    public static void cancel() {
        // Only blocks future uploads and timeout checks; stages already recorded stay as they are.
        uploaded = true;
    }

    /**
     * 7 maps to NO_AD and 5 to TIMEOUT; every other code, including 0, falls back to ERROR.
     */
    public static T6Reason reasonFromCode(int code) {
        T6Reason reason = T6Reason.ERROR;
        if (code == 7) {
            reason = T6Reason.NO_AD;
        } else if (code == 5) {
            reason = T6Reason.TIMEOUT;
        }
        return reason;
    }
}
