/*
 * Holds the settings read by both the save task and the scan task, filled in from a Builder. The
 * Builder sets only the context and the filter. The debug flag stays false, and the directory,
 * file count and file size keep their defaults.
 */
package com.belnotec.adversdk.stat;

import android.content.Context;

/**
 * @description：日志配置
 */
public class StatConfig {
    private Context mApplicationContext;
    private boolean mDebug;
    private String logDir;
    private LogFilter logFilter;
    private int maxFileCount;
    private long maxFileSize;
    public StatConfig(Builder b){
        this.mDebug = b.mDebug;
        this.logFilter = b.logFilter;
        this.maxFileCount = b.maxFileCount;
        this.maxFileSize = b.maxFileSize;
        this.mApplicationContext = b.mApplicationContext;
        this.logDir = b.logDir;
    }

    public String getLogDir(){
        return this.logDir;
    }
    public Context getApplicationContext(){
        return mApplicationContext;
    }
    public boolean isDebug(){
        return mDebug;
    }
    public LogFilter getLogFilter(){
        return logFilter;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public static class Builder{
        private boolean mDebug;
        /**
         * The path is relative to the external cache root and is concatenated directly, so it
         * keeps its leading slash.
         */
        private String logDir = "/.mixadver/.stat/";
        /**
         * The number of successful writes after which LogSaveTask asks for a scan.
         */
        private int maxFileCount = 1;
        /**
         * 40 × 1024 = 40960 bytes. A file at or below this size is still chosen for appending.
         */
        private long maxFileSize = 40*1024L;
        private LogFilter logFilter;
        private Context mApplicationContext;
        public Builder setApplicationContext( Context context){
            mApplicationContext = context;
            return this;
        }
        public Builder setLogFilter(LogFilter filter){
            this.logFilter = filter;
            return this;
        }
        public StatConfig build(){
            return new StatConfig(this);
        }
    }
}
