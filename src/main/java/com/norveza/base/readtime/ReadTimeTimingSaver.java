/*
 * Periodically snapshots the open sessions of one start-time map while books are being read.
 * startTiming posts a task on a Handler that runs every three minutes. When online, the task asks
 * BookReadTimeManager to end and restart the current session, which uploads it; when offline, it
 * writes each open session into the local cache with the current time as its end. stopTiming
 * cancels the task only once the map has no open book. The map belongs to BookReadTimeManager and
 * is only read here.
 */
package com.norveza.base.readtime;

import android.os.Handler;
import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.TimeUtils;
import com.norveza.base.readtime.model.BookReadTimeInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReadTimeTimingSaver {
    private static final String TAG = "TimingSaveReadTimeDataDealer";

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Created on the first startTiming call with the no-argument constructor, so it binds to that
     * thread's Looper and the task runs on that thread.
     */
    private Handler mHandler;

    /**
     * Keeps the task from being posted a second time when startTiming is called for several books
     * or called repeatedly.
     */
    private final AtomicBoolean scheduled = new AtomicBoolean(false);

    private final Map<String, Long> startTimes;

    private final ReadTimeDataStore dataStore;

    /**
     * Reposts itself after each run. It is cleared in stopTiming, so the next start builds a new
     * one with fresh arguments.
     */
    private Runnable periodicTask;

    public ReadTimeTimingSaver(Map<String, Long> startTimes, ReadTimeDataStore dataStore) {
        this.startTimes = startTimes;
        this.dataStore = dataStore;
    }

    /**
     * 定时保存阅读时长数据
     * @param readObjType 阅读时长类型
     * @param chapterId   书籍阅读时的章节id
     */
    public void startTiming(final int readObjType, final String chapterId) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // The runnable is built when the timer starts, so it keeps readObjType and chapterId from
        // that call. Later calls while the timer runs do not update them.
        if (periodicTask == null) {
            periodicTask = new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils.isNetworkConnected()) {
                        //有网时结束并重新开始计时，上传阅读时长
                        BookReadTimeManager.getInstance().restartCurrentRead(readObjType, chapterId);
                    } else {
                        //无网时把阅读时长数据更新到本地
                        saveTimingData(readObjType, chapterId);
                    }
                    //每隔3分钟执行一次
                    if (mHandler != null) {
                        mHandler.postDelayed(periodicTask, 3 * 60 * 1000);
                    }
                }
            };
        }

        // Only the first start after a stop schedules the task; its first run comes three minutes
        // (180 000 ms) later.
        if (!scheduled.get()) {
            scheduled.set(true);
            mHandler.postDelayed(periodicTask, 3 * 60 * 1000);
        }
    }

    /**
     * Reads open sessions but does not remove them, so the final endRead still finds its start
     * time. The record it saves then replaces this snapshot, because both share the book id and
     * start time.
     */
    private void saveTimingData(int readObjType, String chapterId) {
        if (startTimes.isEmpty()) {
            return;
        }
        //获取到还末上传的书籍所有阅读时长数据。
        List<BookReadTimeInfo> localRecords = dataStore.loadLocalRecords();

        long endTime;
        boolean isUpdated;
        for (Map.Entry<String, Long> entry : startTimes.entrySet()) {
            String bookId = entry.getKey();
            long startTime = entry.getValue();
            isUpdated = false;
            endTime = TimeUtils.getCurrentTime();
            if (localRecords != null && !localRecords.isEmpty()) {
                String readObjId;
                long oldBeginTime;
                for (BookReadTimeInfo info : localRecords) {
                    if (info == null) {
                        continue;
                    }
                    readObjId = info.getReadObjId();
                    oldBeginTime = info.getStartTime();
                    // Matching on id and start time updates the snapshot left by an earlier
                    // offline run instead of adding a second one.
                    if (TextUtils.equals(readObjId, bookId) && oldBeginTime == startTime) {
                        info.setEndTime(endTime);
                        if (DEBUG) {
                            AppLog.d(TAG, "timingSaveReadTimeDataToLocal update bookId=" + readObjId + ",startTime=" + startTime + ",endTime=" + endTime);
                        }
                        isUpdated = true;
                    }
                }
            }

            if (!isUpdated) {
                // Each new snapshot uses the reader type and chapter captured when the task was
                // built, even for other books in the map.
                BookReadTimeInfo timeInfo = dataStore.createRecord(readObjType, bookId, chapterId, startTime, endTime);
                if (localRecords == null) {
                    localRecords = new ArrayList<>();
                }
                if (DEBUG) {
                    AppLog.d(TAG, "timingSaveReadTimeDataToLocal add bookId=" + timeInfo.getReadObjId() + ",startTime="
                        + timeInfo.getStartTime() + ",endTime=" + timeInfo.getEndTime());
                }
                localRecords.add(timeInfo);
            }
        }
        // Writes the loaded cache together with every updated or added snapshot in one call.
        dataStore.saveRecordsLocally(localRecords);
    }

    public void stopTiming() {
        if (mHandler == null) {
            return;
        }
        // While this map still has open books the timer keeps running; a null handler means timing
        // never started.
        if (startTimes.isEmpty() && scheduled.get()) {
            mHandler.removeCallbacks(periodicTask);
            periodicTask = null;
            scheduled.set(false);
            if (DEBUG) {
                AppLog.d(TAG, "onEndRead removeCallbacksAndMessages");
            }
        }
    }
}
