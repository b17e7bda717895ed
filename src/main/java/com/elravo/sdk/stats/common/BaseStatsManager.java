package com.elravo.sdk.stats.common;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.util.ThreadUtil;

/**
 * A session stats channel: records gather in memory on the stats thread (type 4), are written to
 * a file when there are too many or the save interval has passed, and the files are uploaded
 * after each save.
 */
public abstract class BaseStatsManager {

    protected static final int STATS_THREAD = 4;

    protected EngineContext engineContext;
    protected StatsConfig statsConfig;
    protected BaseStatsUploader uploader;
    protected String managerTag;
    private boolean saveScheduled;

    private final Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            saveScheduled = false;
            saveSessionData();
        }
    };

    protected BaseStatsManager(EngineContext engineContext, StatsConfig statsConfig) {
        this.engineContext = engineContext;
        this.statsConfig = statsConfig;
        this.managerTag = getManagerName();
    }

    protected abstract BaseStatsUploader getUploader();

    public abstract void initUploader();

    protected abstract boolean exceedsMaxSessions();

    protected abstract void saveSessionData();

    protected abstract String getManagerName();

    /**
     * Runs on the stats thread: saves at once when too many records wait, else once the save
     * interval has passed.
     */
    protected void checkSave() {
        if (exceedsMaxSessions()) {
            ThreadUtil.removeRunnable(saveTask);
            saveScheduled = false;
            saveSessionData();
        } else if (!saveScheduled) {
            saveScheduled = true;
            ThreadUtil.postDelayed(STATS_THREAD, saveTask, statsConfig.getSaveIntervalMillis());
        }
    }

    protected boolean writeToFile(String data) {
        return StatsFiles.write(EngineContext.getApplicationContext(), statsConfig, data);
    }

    protected void onDataSaved() {
        getUploader().upload();
    }
}
