/*
 * Business stats manager that saves queued events under its own data directory and, on each flush,
 * also flushes every manager registered with it. configureUpload reads each upload and retention
 * setting from the engine config under wa_bus keys, falls back to built-in defaults, and pushes
 * the result into the shared config. Subclasses change where data goes by overriding getDataDir.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.stats.common.StatsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * for business stats
 */
public class WaBusinessStatsManager extends WaStatsManager {
    private static final String DATA_DIR = "noah_ads/wa_bus_data";
    /**
     * Filled by addFlushable and walked in order by onFlush. There is no duplicate check, so a
     * manager added twice is flushed twice.
     */
    private List<StatsFlushable> pendingStats = new ArrayList<>();

    public WaBusinessStatsManager(EngineContext context, StatsConfig config) {
        super(context, config);
    }

    public void addFlushable(StatsFlushable stats) {
        pendingStats.add(stats);
    }

    @Override
    public void configureUpload() {
        StatsConfig.Builder builder = new StatsConfig.Builder();
        // getDataDir is called instead of the constant so that a subclass's directory is used.
        builder.setDataDir(getDataDir())
               .setUploadUrl(context.getConfig().getString("wa_bus_upload_url", "http://stats.example/sdk_log"))
               .setDeleteFileCount(context.getConfig().getInt("wa_bus_del_file_count", 20))
               .setUploadMaxLength(context.getConfig().getInt("wa_bus_upload_max_length", 2048))
               .setFileCount(context.getConfig().getInt("wa_bus_file_count", 100))
               .setSaveInterval(context.getConfig().getInt("wa_bus_save_interval", 60))
               .setDays(context.getConfig().getInt("wa_bus_days", 7))
               .setUploadInterval(context.getConfig().getInt("wa_bus_upload_interval", 60))
               .setSaveCount(context.getConfig().getInt("wa_bus_save_count", 50))
               .setUploadSwitch(context.getConfig().getString("log_upload_switch", ""))
               .setTaskTime(context.getConfig().getInt("wa_bus_task_time", 10));
        config.update(builder.build());
    }

    @Override
    protected void onFlush() {
        // The parent flush runs first, then each registered manager; for a performance manager,
        // that flush is what triggers its upload.
        super.onFlush();
        for (StatsFlushable stats : pendingStats) {
            stats.flush();
        }
    }

    @Override
    protected String getLogTag() {
        return "WaBusinessStatsManager";
    }

    protected String getDataDir() {
        return DATA_DIR;
    }
}
