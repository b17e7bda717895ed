/*
 * Connects logging to the pool. Each addLog queues its record on one lazily created LogSaveTask
 * and submits that task. When the task reports a full batch, the shared scanner is submitted.
 */
package com.belnotec.adversdk.stat;

public class StatManager implements LogSaveTask.SaveCallback{
    /**
     * The default config has no context and no filter, so both tasks return early until setConfig
     * supplies a config.
     */
    private StatConfig config = new StatConfig.Builder().build();
    private LogSaveTask saveTask;
    private final LogCacheScanner scanner = new LogCacheScanner();
    public  StatManager(){
        scanner.setConfig(config);
    }

    public void setConfig(StatConfig config){
        if(config == null){
            return;
        }
        this.config = config;
        scanner.setConfig(config);
        if(saveTask!=null){
            saveTask.setConfig(this.config);
        }
    }
    public void addLog(LogInfo log){
        if(log == null){
            return;
        }
        submitLog(log);
    }
    private void submitLog(LogInfo log){
        // The task is created once and reused, so its leftover batch and write count persist
        // across calls. Later configs reach it through setConfig.
        if(saveTask == null){
            saveTask = new LogSaveTask(scanner);
            saveTask.setConfig(config);
            saveTask.setCallback(this);
        }
        saveTask.setLogInfo(log);
        TaskExecutor2.executeTask(saveTask);
    }
    @Override
    public void onBatchFull() {
        // Scans run on the same pool as saves, and the scanner's lock serialises overlapping
        // scans.
        TaskExecutor2.executeTask(scanner);
    }
}
