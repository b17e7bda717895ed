/*
 * Connects this package to LogHub. Debug lines go to file loggers and reported maps become tracker
 * events, while reported events and exceptions are ignored. registerLoggers is called from
 * AppInfo.init.
 */
package com.norveza.base.log;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.log2.FileLogger;
import com.norveza.base.log2.UserLogManager;
import com.norveza.support.global.LogHub;

import java.util.HashMap;

class LogInitializer {

    static void registerLoggers() {
        LogHub.setDebugLogger(new LogCallback());
        LogHub.setReporter(new StatCallback());
    }

    private static class StatCallback implements LogHub.Reporter {
        @Override
        public void reportEvent(String msg, int priority) {
        }

        @Override
        public void reportException(String msg, Throwable cause) {
        }

        @Override
        public void reportMap(HashMap<String, String> params) {
            // Null or empty maps are dropped. Others are sent as one control event with fixed page
            // and action ids, carrying every entry of the map.
            if (null == params || params.isEmpty()) {
                return;
            }

            TrackerManager.CtrlEvent ctrlClick = new TrackerManager.CtrlEvent();
            ctrlClick.setPageId("shuqilite_network").setActionId("shuqilite_network_response").putAll(params);
            TrackerManager.getInstance().track(ctrlClick);
        }
    }

    private static class LogCallback implements LogHub.DebugLogger {
        @Override
        public void writeDebug(String tag, String msg) {
            // The debug-mode preference is read on every call, so changing it takes effect at
            // once. FileLogger receives every line regardless of the setting.
            boolean writeToFile = SharedPrefsUtils.getBoolean2("com.norveza.controller_preferences", "norveza_debug_mode", false);
            if (writeToFile) {
                UserLogManager.getInstance().writeLog(tag + ": " + msg);
            }
            FileLogger.getInstance().writeLog(tag + ": " + msg);
        }
    }
}
