/*
 * Appends log lines to a file named after the current date under UserLogManager.LOG_DIR, but only
 * while a runtime switch is on. The switch starts off and toggleLogSwitch flips it. writeLog
 * queues nothing when the switch is off, external storage is not mounted or the text is empty. The
 * writes run on one background thread, so they happen in the order they were submitted.
 */
package com.norveza.base.log2;

import android.text.TextUtils;

import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.support.global.AppLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志输出到本地。
 */
public class FileLogger {
    private static volatile FileLogger instance;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean enabled = false;

    public static synchronized FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    public void toggleLogSwitch() {
        enabled = !enabled;
        AppLog.error("", "changeAndGetLogSwitch: " + enabled);
    }

    public boolean isLogEnabled() {
        return enabled;
    }

    public void writeLog(String log) {
        if (!enabled) {
            return;
        }

        if (!FileUtils2.isExternalStorageMounted() || TextUtils.isEmpty(log)) return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The file name and the timestamp are computed inside the task, so they reflect
                // when the task runs, not when writeLog was called.
                String fileFolder = UserLogManager.LOG_DIR;
                String fileName = getLogFileName() + ".log";
                String time = DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_14);
                FileUtils2.writeStringToFile(new File(fileFolder + fileName), time + "  " + log, true, true);
            }
        });
    }

    private String getLogFileName() {
        return DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_15);
    }
}
