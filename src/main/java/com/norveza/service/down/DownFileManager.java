/*
 * Keeps one process-wide registry of file downloads keyed by a unique code. Each DownloadTask runs
 * on a single background thread, so downloads execute one at a time in submission order. Every
 * task reports through the shared stateListener, which passes each state change on to the
 * registered listeners. After that, it drops the task from taskMap once the task reaches success
 * (5) or stop (2), and on success it also records the result through FontInfoDownloadDao. A key
 * can therefore be queued again only after its task has finished or been cancelled.
 */
package com.norveza.service.down;

import android.text.TextUtils;

import com.norveza.database.dao.impl.FontInfoDownloadDao;
import com.norveza.support.global.AppLog;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *   文件下载管理类，负责管理下载文件的任务队列
 */
public class DownFileManager {

    private final String TAG = "DownFileManager";

    /**
     * External listeners, called in registration order for every state change; addListener skips
     * one that is already registered.
     */
    private Vector<DownloadListener2> taskListeners = new Vector<>();
    /**
     * Tracked tasks keyed by unique code; an entry leaves only through cancelDownloadTask, which
     * stateListener also calls on success or stop.
     */
    private Hashtable<String, DownloadTask> taskMap;
    private ExecutorService executor;

    private static volatile DownFileManager instance;

    private DownloadListener2 stateListener;

    private DownFileManager() {
        taskMap = new Hashtable<>();
        executor = Executors.newSingleThreadExecutor();
        stateListener = new DownloadListener2() {
            @Override
            public void onStateChanged(String uniqueKey, DownloadFileState downloadFileState) {
                // Listeners are notified before the task is removed from taskMap, so isDownloading
                // still finds the task during these callbacks.
                int listenerSize = taskListeners.size();
                for (int i = 0; i < listenerSize; i++) {
                    DownloadListener2 taskListener = taskListeners.get(i);
                    taskListener.onStateChanged(uniqueKey, downloadFileState);
                }
                // 5: 下载成功, 2: 下载停止
                if (downloadFileState.state == 5) {
                    // 下载成功后，更新数据库
                    int num = FontInfoDownloadDao.getInstance().updateFontInfoData(uniqueKey, 5);
                    // Removing the finished task frees its key so the same file can be queued
                    // again; cancel() here only sets the flag of a task that has already ended.
                    cancelDownloadTask(uniqueKey);
                    AppLog.e(TAG, "download success, update db downloadType num : " + num);
                } else if (downloadFileState.state == 2) {
                    cancelDownloadTask(uniqueKey);
                }
            }
        };
    }

    /**
     * Lazily creates the single instance with double-checked locking; the volatile field makes
     * other threads see a fully built manager.
     */
    public static DownFileManager getInstance() {
        if (instance == null) {
            synchronized (DownFileManager.class) {
                if (instance == null) {
                    instance = new DownFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * 新增下载文件任务
     *
     * @param uniqueKey 下载文件对应的唯一码
     * @param url       下载文件的完整地址
     * @param fileName  文件名加后缀
     */
    public void addDownloadTask2(String uniqueKey, String url, String saveDir, String fileName) {
        // Input is validated only for new keys, and an empty code, url or file name queues nothing
        // without any notice; setListener runs before submit, so the waiting state (0) is posted
        // before the task can start.
        if (!taskMap.containsKey(uniqueKey)) {
            if (TextUtils.isEmpty(uniqueKey) || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
                return;
            }
            DownloadTask task = new DownloadTask(uniqueKey, url, saveDir, fileName);
            task.setListener(stateListener);
            executor.submit(task);
            taskMap.put(uniqueKey, task);
            return;
        }
        // A duplicate key never starts a second download; if the existing task is still waiting
        // (0), its state is sent again so a new caller sees it, and otherwise only the error is
        // logged.
        DownloadTask task = taskMap.get(uniqueKey);
        DownloadFileState state = task.getDownloadState();
        // 任务仍在等待中，重新通知一次当前状态
        if (state.state == 0) {
            stateListener.onStateChanged(uniqueKey, state);
        }
        AppLog.e(TAG, "addDownloadTask() error, taskMap containsKey : " + uniqueKey);
    }

    /**
     * Only flags the task and forgets it. A running task stops at its next read, and its stop
     * state (2) calls back here and logs a miss. A queued task returns false when the executor
     * reaches it.
     */
    public void cancelDownloadTask(String uniqueKey) {
        if (taskMap.containsKey(uniqueKey)) {
            AppLog.e(TAG, "cancelDownloadTask: " + uniqueKey);
            DownloadTask task = taskMap.get(uniqueKey);
            task.cancel();
            taskMap.remove(uniqueKey);
        } else {
            AppLog.e(TAG, "cancelDownloadTask error: not in TaskMap: " + uniqueKey);
        }
    }

    public boolean isDownloading(String uniqueKey){
        if(taskMap.containsKey(uniqueKey)){
            DownloadFileState state = taskMap.get(uniqueKey).getDownloadState();
            // -100 is the untouched initial state; together with -1 and -2 it counts as not
            // downloading, while any other state of a tracked task, including waiting (0), counts
            // as active.
            if(state.state == -100
                    || state.state == -2
                    || state.state == -1){
                return false;
            }
            return true;
        }
        return false;
    }

    public void addListener(DownloadListener2 listener) {
        if (!taskListeners.contains(listener)) {
            taskListeners.add(listener);
        }
    }

    public void clearListeners(){
        if(taskListeners != null){
            taskListeners.clear();
        }
    }
}
