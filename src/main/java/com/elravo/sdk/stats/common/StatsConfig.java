package com.elravo.sdk.stats.common;

/**
 * Settings of one stats channel: where its files live, when they are saved and uploaded, and
 * where to. Intervals are in seconds; the upload switch holds the channel's sample rules (a JSON
 * array of category, action and rate).
 */
public class StatsConfig {

    private String dataDir = "noah_ads/stats";
    private String uploadUrl = "";
    private int deleteFileCount = 20;
    private int uploadMaxLength = 2048;
    private int fileCount = 100;
    private int saveInterval = 60;
    private int days = 7;
    private int uploadInterval = 60;
    private int saveCount = 50;
    private String uploadSwitch = "";
    private int taskTime = 10;

    /**
     * Takes every setting of the other config.
     */
    public synchronized void update(StatsConfig other) {
        dataDir = other.dataDir;
        uploadUrl = other.uploadUrl;
        deleteFileCount = other.deleteFileCount;
        uploadMaxLength = other.uploadMaxLength;
        fileCount = other.fileCount;
        saveInterval = other.saveInterval;
        days = other.days;
        uploadInterval = other.uploadInterval;
        saveCount = other.saveCount;
        uploadSwitch = other.uploadSwitch;
        taskTime = other.taskTime;
    }

    public synchronized String getDataDir() {
        return dataDir;
    }

    public synchronized String getUploadUrl() {
        return uploadUrl;
    }

    public synchronized int getDeleteFileCount() {
        return deleteFileCount;
    }

    public synchronized long getMaxUploadLength() {
        return uploadMaxLength;
    }

    public synchronized int getFileCount() {
        return fileCount;
    }

    public synchronized long getSaveIntervalMillis() {
        return saveInterval * 1000L;
    }

    public synchronized int getDays() {
        return days;
    }

    public synchronized long getUploadIntervalMillis() {
        return uploadInterval * 1000L;
    }

    /**
     * Records held in memory before they are written out.
     */
    public synchronized int getMaxCacheCount() {
        return saveCount;
    }

    public synchronized String getSampleRules() {
        return uploadSwitch;
    }

    public synchronized long getTaskTimeMillis() {
        return taskTime * 1000L;
    }

    public static class Builder {
        private final StatsConfig config = new StatsConfig();

        public Builder setDataDir(String dataDir) {
            config.dataDir = dataDir;
            return this;
        }

        public Builder setUploadUrl(String uploadUrl) {
            config.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setDeleteFileCount(int deleteFileCount) {
            config.deleteFileCount = deleteFileCount;
            return this;
        }

        public Builder setUploadMaxLength(int uploadMaxLength) {
            config.uploadMaxLength = uploadMaxLength;
            return this;
        }

        public Builder setFileCount(int fileCount) {
            config.fileCount = fileCount;
            return this;
        }

        public Builder setSaveInterval(int saveInterval) {
            config.saveInterval = saveInterval;
            return this;
        }

        public Builder setDays(int days) {
            config.days = days;
            return this;
        }

        public Builder setUploadInterval(int uploadInterval) {
            config.uploadInterval = uploadInterval;
            return this;
        }

        public Builder setSaveCount(int saveCount) {
            config.saveCount = saveCount;
            return this;
        }

        public Builder setUploadSwitch(String uploadSwitch) {
            config.uploadSwitch = uploadSwitch;
            return this;
        }

        public Builder setTaskTime(int taskTime) {
            config.taskTime = taskTime;
            return this;
        }

        public StatsConfig build() {
            return config;
        }
    }
}
