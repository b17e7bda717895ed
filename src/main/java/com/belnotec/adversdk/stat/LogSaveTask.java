/*
 * Appends queued LogInfo records, each written as a JSON object followed by a comma, to a .txt
 * file in the log directory. Any thread may queue records through setLogInfo. Each run polls one
 * record, adds it to a batch guarded by the lock, picks a target file and appends the whole batch.
 * The batch is cleared only when the write succeeds. Successful writes are counted, and the
 * callback is told when the count reaches the configured file count.
 */
package com.belnotec.adversdk.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belnotec.adversdk.util.AdLog;
import com.belnotec.adversdk.util.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @description：日志保存任务
 */
public class LogSaveTask implements Runnable{
    public interface SaveCallback {
        void onBatchFull();
    }
    /**
     * The shared scanner whose pending names mark files this task must not append to.
     */
    private LogCacheScanner scanner_;
    public LogSaveTask(LogCacheScanner scanner){
        scanner_ = scanner;
    }
    private SaveCallback callback;
    public void setCallback(SaveCallback cb){
        callback = cb;
    }
    /**
     * Null records are dropped. The queue is lock-free, so callers never wait on a run that holds
     * the lock.
     */
    public void setLogInfo(LogInfo logInfo){
        if(logInfo != null) {
            incomingLogs.offer(logInfo);
        }
    }
    public void setConfig(StatConfig config){
        this.config = config;
    }
    /**
     * Guarded by the lock. It keeps records whose write failed, so the next run retries them along
     * with its new record.
     */
    private final List<LogInfo> pendingLogs = new ArrayList<>();
    private final ConcurrentLinkedQueue<LogInfo> incomingLogs = new ConcurrentLinkedQueue<>();
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Counts successful writes since this task was created, and is compared with getMaxFileCount
     * in the finally block.
     */
    private AtomicInteger savedBatches = new AtomicInteger(0);
    private StatConfig config = null;
    @Override
    public void run() {
        StatConfig config = this.config;
        if(config == null){
            return;
        }
        Context context = config.getApplicationContext();
        if(context==null){
            return;
        }
        //记录当前批次
        LogInfo logInfo = incomingLogs.poll();
        boolean isBatchFull = false;
        lock.lock();
        try {

            // When there is no new record and no leftover batch, the run writes nothing, but the
            // finally block still checks the count.
            if(logInfo == null&&pendingLogs.isEmpty()) {
                return;
            }
            File cacheRoot = context.getExternalCacheDir();
            if (cacheRoot == null) {
                return;
            }
            String logDir = config.getLogDir();
            if (TextUtils.isEmpty(logDir)) {
                return;
            }
            File tempFile = null;
            String dirPath = cacheRoot.getAbsolutePath() + logDir;
            File dirFile = new File(dirPath);
            // The directory is created on first use. If mkdirs fails, the run ends and the batch
            // is not written.
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                if (!dirFile.mkdirs()) {
                    if (config.isDebug()) {
                        Log.d("SaveLogRunnable", "创建目录失败");
                    }
                    return;
                }
            }
            File[] files = FileUtils2.listFilesSortedByTime(dirFile, false);
            if (files == null||files.length == 0) {
                tempFile = new File(newLogFile(dirPath));
            } else {
                // The first non-null file with a non-empty name, in the helper's order, is reused
                // when it is at most maxFileSize bytes and not claimed. With the default 40960
                // bytes, a 40000-byte file is appended to and a 41000-byte file gets a new file.
                // Size is checked before appending, so a file can grow past the limit.
                File fi = pickFirstFile(files);
                //判断文件是否存在并且大小是否达到最大值
                if (fi != null && fi.length() <= config.getMaxFileSize()) {
                    //如果正在处理该文件就新建
                    if(scanner_.getPendingFiles().contains(fi.getName())) {
                        tempFile = new File(newLogFile(dirPath));
                    }else{
                        tempFile = fi;
                    }
                } else {
                    tempFile = new File(newLogFile(dirPath));
                }
            }
            //把log添加到当前批次
            if(logInfo != null) {
                pendingLogs.add(logInfo);
            }
            //没有写入文件就保留
            if(writeLogs(tempFile, pendingLogs)){
              // Clearing only after success keeps failed records for the next run.
              pendingLogs.clear();
              savedBatches.incrementAndGet();
            }
        }finally {
            lock.unlock();
            // This runs after unlocking, even after an early return. Whenever the cumulative count
            // is at or above getMaxFileCount (default 1), the callback is called outside the lock.
            if(savedBatches.get()>=config.getMaxFileCount()){
                isBatchFull = true;
            }
            //如果达到批次数量通知扫描服务
            if(isBatchFull&&callback!=null){
                callback.onBatchFull();
            }
        }
    }

    private String newLogFile(String rootPath){
        // The name is the current time in milliseconds plus ".txt", which matches the scanner's
        // suffix rule. Two calls in the same millisecond give the same path, and the write then
        // appends to that file.
        return rootPath+File.separator+System.currentTimeMillis()+".txt";
    }

    private File pickFirstFile(File[] list){
        for(File f : list){
            if(f!= null&&!TextUtils.isEmpty(f.getName())){
                return f;
            }
        }
        return null;
    }
    /**
     * Returns true only when the file exists or is created and every record is written. A record
     * whose toString is empty is skipped. Two records are written as {..},{..}, with a trailing
     * comma that the scanner strips.
     */
    static boolean writeLogs(File file , List<LogInfo> entities){
        if(file==null){
            return false;
        }
        boolean isSuccess = false;
        FileOutputStream fos = null;
        try {
            if(!file.exists()){
                if(!file.createNewFile()){
                    return false;
                }
            }
            // Append mode adds to what earlier runs wrote instead of replacing it.
            fos = new FileOutputStream(file, true);
            for(LogInfo cls:entities){
                String content = cls.toString();
                if(!TextUtils.isEmpty(content)){
                    fos.write(content.getBytes("UTF-8"));
                    fos.write(",".getBytes("UTF-8"));
                }
            }
            isSuccess = true;
        } catch (IOException e) {
            AdLog.logErrorTagged("SaveLogRunnable",e.getMessage());
        }finally {
            if(fos!= null){
                try {
                    fos.close();
                } catch (IOException e) {
                    AdLog.logErrorTagged("SaveLogRunnable",e.getMessage());
                }
            }
        }
        return isSuccess;
    }
}
