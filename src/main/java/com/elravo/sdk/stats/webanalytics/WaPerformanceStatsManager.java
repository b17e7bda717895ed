/*
 * Performance stats manager that saves queued events to its own directory but never uploads after
 * a save, because isAutoUpload is false. Upload happens only when flush is called, which a
 * business stats manager does from its onFlush once this manager has been registered with
 * addFlushable. Its upload settings come from wa_perf config keys with defaults.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.stats.common.StatsConfig;

/**
 * for performance stats
 */
public class WaPerformanceStatsManager extends WaStatsManager implements StatsFlushable {

    public WaPerformanceStatsManager(EngineContext context, StatsConfig config) {
        super(context, config);
    }

    @Override
    public void flush() {
        upload();
    }

    @Override
    public void configureUpload() {
        StatsConfig.Builder builder = new StatsConfig.Builder();
        builder.setDataDir("noah_ads/wa_perf_data")
               .setUploadUrl(context.getConfig().getString("wa_perf_upload_url", "http://stats.example/sdk_log"))
               .setDeleteFileCount(context.getConfig().getInt("wa_perf_del_file_count", 20))
               .setUploadMaxLength(context.getConfig().getInt("wa_perf_upload_max_length", 2048))
               .setFileCount(context.getConfig().getInt("wa_perf_file_count", 100))
               .setSaveInterval(context.getConfig().getInt("wa_perf_save_interval", 60))
               .setDays(context.getConfig().getInt("wa_perf_days", 7))
               .setUploadInterval(context.getConfig().getInt("wa_perf_upload_interval", 60))
               .setSaveCount(context.getConfig().getInt("wa_perf_save_count", 50))
               .setUploadSwitch(context.getConfig().getString("log_upload_switch", ""))
               .setTaskTime(context.getConfig().getInt("wa_perf_task_time", 10));
        config.update(builder.build());
    }

    /**
     * Makes saveData write the file and stop, leaving the upload to flush.
     */
    @Override
    protected boolean isAutoUpload() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return "WaPerformanceStatsManager";
    }
}
