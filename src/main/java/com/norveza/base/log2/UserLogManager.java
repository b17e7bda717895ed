/*
 * Owns the user log directory and writes, deletes and keys the log files in it. A lazily created
 * singleton fixes a date-based file name at construction. writeLogWithType appends to that file,
 * or to a sibling file with a ".typeN" suffix, on a single writer thread. Deleting the whole
 * directory or a given list runs through MyTask and reports success to a callback.
 * releaseWithLogLevel drops the instance, so the next getInstance builds a new one with a fresh
 * file name.
 */
package com.norveza.base.log2;

import android.text.TextUtils;

import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.storage.StoragePaths;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserLogManager {
    public static final String LOG_DIR = StoragePaths.getFilesPath("fileMsg/log");
    /**
     * File names are appended to this path with no separator added.
     */
    public final static String filePath = LOG_DIR;
    private static UserLogManager instance;
    private final String fileSuffix = ".log";
    private int category = 0;

    private String mKey = "";

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    private final String paddingChar = "0";
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized UserLogManager getInstance() {
        if (instance == null) {
            instance = new UserLogManager();
        }
        return instance;
    }

    private final String fileName;
    private final String time;

    public UserLogManager() {
        // Both values are computed once here, and every write made by this instance uses them.
        fileName = currentDateString() + fileSuffix;
        time = DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_14);
    }

    /**
     * 释放实例并恢复日志等级。这里顺便把调试开关置为否，并把本地输出的日志清理。
     */
    public static synchronized void releaseWithLogLevel(int oldLogLevel) {
        // It acts only when an instance exists, so calling it twice, or before getInstance, leaves
        // the log level and the debug preference untouched.
        if (instance != null) {
            AppLog.setLogLevel(oldLogLevel);
            SharedPrefsUtils.putBoolean("com.norveza.controller_preferences",
                    "norveza_debug_mode", false);
            // Deletion is queued on MyTask, so the files may still exist when this method returns.
            deleteAllLogs();

            instance = null;
        }
    }

    private static String currentDateString() {
        return DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_5);
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getUploadKey() {
        // Only a mask is logged, never the key itself.
        AppLog.debug("SendUserLogManager", " getKey = " + (TextUtils.isEmpty(mKey) ? "" : "******"));
        return this.mKey;
    }

    /**
     * 获取日志上传密钥，不足16位在后面补0。
     */
    public String getKey() {
        // Example: key "abc" is 3 characters long, so it gets 13 zeros and becomes
        // "abc0000000000000". An empty key stays empty, and a key of 16 or more characters is
        // returned unchanged, not truncated.
        StringBuilder pad = new StringBuilder("");
        if (!TextUtils.isEmpty(mKey) && mKey.length() < 16) {
            for (int i = 0; i < (16 - mKey.length()); i++) {
                pad.append(paddingChar);
            }
        }
        return mKey + pad.toString();
    }

    public interface UserLogCallback {
        void onFinish(boolean success);
    }

    /**
     * 删除所有的日志文件，包括类型日志
     */
    public static void deleteAllLogs() {
        // The result is ignored.
        deleteDirectory(new UserLogCallback() {
            @Override
            public void onFinish(boolean success) {

            }
        });
    }

    public void deleteLogs(List<LogFileItem> logFiles) {
        deleteFiles(logFiles, new UserLogCallback() {
            @Override
            public void onFinish(boolean success) {

            }
        });
    }

    /**
     * 删除指定目录里的所有日志文件
     */
    public static void deleteDirectory(final UserLogCallback callback) {

        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                // The callback runs in finally, so it fires even when deletion throws, and it
                // receives false in that case. Exceptions thrown by the callback itself are
                // logged, not rethrown.
                boolean flag = false;
                try {
                    File dir = new File(filePath);
                    flag = FileUtils2.deleteDir(dir);
                } catch (Exception e) {
                    flag = false;
                    AppLog.errorTrace("SendUserLogManager", e);
                } finally {
                    try {
                        callback.onFinish(flag);
                    } catch (Exception e) {
                        AppLog.errorTrace("SendUserLogManager", e);
                    }
                }

            }
        }, true);

    }

    public void deleteFiles(final List<LogFileItem> fileList, final UserLogCallback callback) {
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                // The flag starts true and is ANDed with each delete result, so one failed delete
                // makes the whole result false. Null files are skipped, and an empty list reports
                // true. A null list throws inside the try, so it is logged and reported as false.
                boolean flag = true;
                try {
                    for (LogFileItem item : fileList) {
                        if (item.getFile() != null) {
                            boolean deleteSucced = item.getFile().delete();
                            flag = flag && deleteSucced;
                        }
                    }
                } catch (Exception e) {
                    flag = false;
                    AppLog.errorTrace("SendUserLogManager", e);
                } finally {
                    try {
                        callback.onFinish(flag);
                    } catch (Exception e) {
                        AppLog.errorTrace("SendUserLogManager", e);
                    }
                }
            }
        }, true);
    }

    public boolean writeLog(String log) {
        return writeLogWithType(log, 0);
    }

    public boolean writeLogWithType(final String log, final int logType) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                String logPath = null;
                // Example: with fileName "D.log", type 5 writes to filePath + "D.log.type5" and
                // type 0 writes to the plain file. UserLogSender uses the ".type" marker in the
                // name to tell the two apart.
                if (logType == 0) {
                    logPath = filePath + fileName;
                } else {
                    logPath = filePath + fileName + ".type" + logType;
                }
                FileUtils2.writeStringToFile(new File(logPath), time + "  " + log, true, true);

            }
        });
        // Returns true as soon as the write is queued; the outcome of the write is not reported.
        return true;
    }
}
