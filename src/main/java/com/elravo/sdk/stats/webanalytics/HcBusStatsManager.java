/*
 * Variant of the business stats manager that keeps its files in a separate directory and uploads
 * them through the HC uploader. configureUpload reads the same kinds of settings as the parent but
 * from hc_bus keys, takes its upload switch from hc_log_upload_switch, and writes them into the
 * shared config. Because it inherits onFlush, flushables registered with it are flushed too.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.stats.common.StatsConfig;

public class HcBusStatsManager extends WaBusinessStatsManager {
    private static final String DATA_DIR = "noah_ads/hc_bus_data";

    public HcBusStatsManager(EngineContext context, StatsConfig config) {
        super(context, config);
    }

    @Override
    public void configureUpload() {
        StatsConfig.Builder builder = new StatsConfig.Builder();
        builder.setDataDir(getDataDir())
               .setUploadUrl(context.getConfig().getString("hc_bus_upload_url", "https://ads.example/redirect/mobads_sdk"))
               .setDeleteFileCount(context.getConfig().getInt("hc_bus_del_file_count", 20))
               .setUploadMaxLength(context.getConfig().getInt("hc_bus_upload_max_length", 2048))
               .setFileCount(context.getConfig().getInt("hc_bus_file_count", 100))
               .setSaveInterval(context.getConfig().getInt("hc_bus_save_interval", 60))
               .setDays(context.getConfig().getInt("hc_bus_days", 7))
               .setUploadInterval(context.getConfig().getInt("hc_bus_upload_interval", 60))
               .setSaveCount(context.getConfig().getInt("hc_bus_save_count", 50))
               .setUploadSwitch(context.getConfig().getString("hc_log_upload_switch", ""))
               .setTaskTime(context.getConfig().getInt("hc_bus_task_time", 10));
        config.update(builder.build());
    }

    @Override
    protected com.elravo.sdk.stats.common.StatsUploader getUploader() {
        // Created lazily on first use and reused, so every upload from this manager goes through
        // one HC uploader instance.
        if (uploader == null) {
            uploader = new HcStatsDataUploader(context, config);
        }
        return uploader;
    }

    @Override
    protected String getDataDir() {
        return DATA_DIR;
    }
}
