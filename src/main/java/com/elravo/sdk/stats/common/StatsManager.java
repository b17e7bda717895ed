package com.elravo.sdk.stats.common;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.util.ThreadUtil;

/**
 * An event stats channel: events gather in memory on the stats thread (type 4), are written to a
 * file when there are too many or the save interval has passed; upload sends the saved files.
 */
public abstract class StatsManager {

    protected static final int STATS_THREAD = 4;

    protected final String TAG = getClass().getSimpleName();
    protected EngineContext context;
    protected StatsConfig config;
    protected StatsUploader uploader;
    private boolean saveScheduled;

    private final Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            saveScheduled = false;
            onFlush();
        }
    };

    protected StatsManager(EngineContext context, StatsConfig config) {
        this.context = context;
        this.config = config;
    }

    public abstract void configureUpload();

    protected abstract StatsUploader getUploader();

    protected abstract void saveData();

    protected abstract String getLogTag();

    protected abstract boolean isFull();

    /**
     * Runs on the stats thread: flushes at once when too many events wait, else once the save
     * interval has passed.
     */
    protected void checkSave() {
        if (isFull()) {
            ThreadUtil.removeRunnable(saveTask);
            saveScheduled = false;
            onFlush();
        } else if (!saveScheduled) {
            saveScheduled = true;
            ThreadUtil.postDelayed(STATS_THREAD, saveTask, config.getSaveIntervalMillis());
        }
    }

    protected void onFlush() {
        saveData();
    }

    protected boolean saveToFile(String data) {
        return StatsFiles.write(EngineContext.getApplicationContext(), config, data);
    }

    public void upload() {
        getUploader().upload();
    }
}
