/*
 * Appends timestamped text lines to a log file under the app's external cache directory, doing the
 * disk work on a background thread. The static initializer resolves the directory once, when the
 * class loads. If no directory is available, filePath stays empty and every queued write is
 * dropped. getInstance lazily creates one shared logger, whose file name is fixed when it is
 * constructed and whose single-thread executor runs writes in submission order. release shuts that
 * executor down and clears the instance. Each writeLog task prefixes the current formatted time
 * and hands the line to writeToFile, which creates missing parent directories before opening the
 * file for append.
 */
package com.norveza.controller.network.utils;

import android.text.TextUtils;
import android.util.Log;

import com.norveza.controller.network.constant.NetworkConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogger {
    
    private static FileLogger instance;

    private final String extension = ".log";
    private final String prefix = "sq_net_";
    private String mKey = "";

    public static final String filePath;

    static {
        String cacheDir = getLogDirectory();
        // The trailing slash lets fileName be appended directly; an empty value is the signal
        // writeLog checks to skip writing.
        filePath = TextUtils.isEmpty(cacheDir) ? "" : cacheDir + "/fileMsg/log/";
    }

    private final String placeholder = "0";
    /**
     * SimpleDateFormat keeps mutable state, so every use goes through the class-synchronized
     * formatUnixTime, which keeps concurrent callers from sharing it at once.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);

    private int counter = 0;
    /**
     * With a single worker thread, lines queued from this instance reach the file one at a time
     * and in the order writeLog was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final String fileName;
    private final String time;

    public FileLogger() {
        // The name embeds the formatted date and time down to the second, so a logger built in a
        // different second gets a different file.
        this.fileName = prefix + currentDateString() + extension;
        this.time = currentDateTime();
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each build a logger with
     * its own executor and file.
     */
    public static synchronized FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    /**
     * shutdown lets already queued writes finish but rejects new tasks, so writeLog on a reference
     * kept from before release throws; getInstance afterwards builds a fresh logger and file name.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.executor.shutdown();
            instance = null;
        }
    }

    /**
     * Any exception while reaching the application, for example before NetworkConfig is set up, is
     * caught and yields an empty string rather than failing class loading.
     */
    public static String getLogDirectory() {
        File externalCacheDir = null;
        try {
            externalCacheDir = NetworkConfig.getInstance().getApplication().getExternalCacheDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return externalCacheDir == null ? "" : externalCacheDir.getAbsolutePath();
    }

    /**
     * Returns true once the task is queued; it never reports whether the later write succeeded.
     */
    public boolean writeLog(final String content) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                String fileAbsPath = filePath + fileName;
                // Each entry is the time, two spaces, the content and a CRLF, appended to the end
                // of the file.
                writeToFile(new File(fileAbsPath), currentDateTime() + "  " + content, true, true);
            }
        });
        return true;
    }

    private static String currentDateString() {
        return currentDateTime();
    }

    /**
     * Goes through seconds, giving a 10-digit string for formatUnixTime, so the result never
     * carries milliseconds.
     */
    public static String currentDateTime() {
        return formatUnixTime(String.valueOf(currentUnixSeconds()));
    }

    public static long currentUnixSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Accepts 10-digit seconds or 13-digit milliseconds; other lengths, empty input, "0" or
     * unparsable text return "0".
     */
    public synchronized static String formatUnixTime(String time) {
        if (TextUtils.isEmpty(time) || "0".equals(time) || (time.length() != 10 && time.length() != 13)) {
            return "0";
        }
        String formattedDate = "0";
        // A 13-digit millisecond value keeps only its first 10 digits, which drops the last three
        // digits, the milliseconds, and leaves seconds.
        if (time.length() == 13) {
            time = time.substring(0, 10);
        }

        try {
            long timestamp = Long.parseLong(time);
            formattedDate = dateFormat.format(new Date(timestamp * 1000L));
        } catch (Exception e) {
            Log.e("DateFormatUtils", e.getMessage());
        }

        return formattedDate;
    }

    /**
     * Empty content returns false without touching the file; append chooses adding versus
     * overwriting, and newLine adds a CRLF after the content.
     */
    public static boolean writeToFile(File file, String content, boolean append, boolean newLine) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Only the parent directories need creating here, since FileOutputStream creates the file
        // itself when it is missing.
        if (!file.exists()) {
            file = FileLogger.createParentDirectories(file.getAbsolutePath());
        }

        boolean isWritten = true;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file, append);
            bos = new BufferedOutputStream(fos);
            bos.write(content.getBytes(StandardCharsets.UTF_8));
            if (newLine) {
                bos.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }

            // Pushes the buffered bytes into the file stream before the streams are closed.
            bos.flush();
        } catch (Exception e) {
            NetLog.debug("SendUserLogManager", "catch Exception on write: " + e);
            isWritten = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    NetLog.debug("SendUserLogManager", "catch Exception on close stream: " + e);
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    NetLog.debug("SendUserLogManager", "catch Exception on close stream: " + e);
                }
            }
        }
        return isWritten;
    }

    /**
     * Returns a File for the path when its parent exists or mkdirs succeeds, otherwise null.
     */
    public static File createParentDirectories(String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        boolean ensureDirectory = true;
        if (!parent.exists()) {
            ensureDirectory = parent.mkdirs();
        }
        if (!ensureDirectory) {
            return null;
        }

        return file;
    }
}
