/*
 * Appends text log entries to dated files in a statistics log directory, using a dedicated
 * background thread. A single eager instance starts a HandlerThread in its constructor and binds a
 * Handler to that thread's looper. Messages with what 1 that carry a LogEntry are written one at a
 * time in arrival order, off the sender's thread. Each write picks its file from the current time.
 */
package com.norveza.base.log.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.support.global.storage.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该类主要为了将错误日志统计到StatisticsLog目录中，不用于自动上传
 */
public class StatisticsLogManager {
    public static final String LOG_DIR = StoragePaths.getFilesPath("fileMsg/statisticsLog");

    private static final String logDir = LOG_DIR;

    /**
     * Created when the class loads, so the worker thread is already running before getInstance
     * first returns.
     */
    private static StatisticsLogManager instance = new StatisticsLogManager();

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private StatisticsLogManager() {
        start();
    }

    public void start() {
        mHandlerThread = new HandlerThread("StatisticsLogManager");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any other what value, or a null obj, is ignored. obj must be a LogEntry, or the
                // cast throws.
                if (msg.what == 1 && msg.obj != null) {
                    final LogEntry entry = (LogEntry) msg.obj;
                    writeLog(entry);
                }
            }
        };
    }

    public static StatisticsLogManager getInstance() {
        return instance;
    }

    public void setListener(LogListener listener) {
        this.listener = listener;
    }

    private void writeLog(LogEntry entry) {
        FileUtils2.writeStringToFile(getLogFile(), entry.toString(), true, true);
    }

    private File getLogFile() {
        // The directory and file name are joined by plain string concatenation, so LOG_DIR must
        // already end with a separator for the file to sit inside it.
        return new File(logDir + getLogFileName());
    }

    private String getLogFileName() {
        return DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_5) + ".log";
    }

    private LogListener listener;

    public interface LogListener {
    }

    public static class LogEntry {
        // 四个构成项
        private String source;
        private String time;
        private String type;
        private String content;

        // 日期格式
        private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        /**
         *
         * @param source
         *            来源文件
         * @param time
         *            发生时间
         * @param type
         *            信息类型
         * @param content
         *            日志记录项
         */
        public LogEntry(String source, String time, String type, String content) {
            // Null or empty parts become the text "null", so toString always yields four parts.
            // For example, LogEntry("Reader", "", "E", null) prints Reader>>>null>>>E>>>null.
            this.source = nonEmpty(source);
            this.time = nonEmpty(time);
            this.type = nonEmpty(type);
            this.content = nonEmpty(content);
        }

        public static String currentTime() {
            return dateFormat.format(new Date());
        }

        private String nonEmpty(String str) {
            return TextUtils.isEmpty(str) ? "null" : str;
        }

        @Override
        public String toString() {
            return source + ">>>" + time + ">>>" + type + ">>>" + content;
        }
    }

}
