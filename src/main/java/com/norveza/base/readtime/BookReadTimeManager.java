/*
 * Tracks how long books stay open. Main-reader sessions (type 1) are kept apart from all other
 * reader types in two start-time maps, and each map has its own periodic saver. startRead records
 * a start time and starts the saver; endRead turns the stored start and the current time into a
 * record for ReadTimeDataStore, then lets the saver stop once its map is empty. The restart
 * methods end and reopen a session so the time read so far is saved mid-read, and they are skipped
 * within a minute of the last successful upload. All state lives in one lazily created shared
 * instance.
 */
package com.norveza.base.readtime;

import android.text.TextUtils;

import com.bravadex.android.utils.LazyValue;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.TimeUtils;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录书籍阅读时长
 */
public class BookReadTimeManager {

    private static final String TAG = "BookReadTimeManager";

    private static final boolean DEBUG = AppConfig.DEBUG;
    private ReadTimeDataStore dataStore;
    /**
     * Builds the single instance on the first get(); the constructor is private, so getInstance is
     * the only way to reach it.
     */
    private static LazyValue<BookReadTimeManager> sInstance = new LazyValue<BookReadTimeManager>() {
        @Override
        protected BookReadTimeManager createInstance(Object... objects) {
            return new BookReadTimeManager();
        }
    };

    //主阅读器书籍的开始时间与书籍信息
    private final Map<String, Long> startTimes = new HashMap<>();
    //非主阅读器书籍的开始时间与书籍信息
    private final Map<String, Long> altStartTimes = new HashMap<>();

    /**
     * Book id of the session most recently started in the main reader. It is set to an empty
     * string when a main-reader session ends, which makes restartCurrentRead do nothing for that
     * type.
     */
    private String currentBookId;

    /**
     * Same role as currentBookId, but for every reader type other than 1.
     */
    private String currentAltBookId;

    private ReadTimeTimingSaver saver;
    private ReadTimeTimingSaver altSaver;

    public static BookReadTimeManager getInstance() {
        return sInstance.get();
    }

    /**
     * Both savers share one data store, but each watches only its own map, so stopping one never
     * depends on the books open in the other.
     */
    private BookReadTimeManager() {
        dataStore = new ReadTimeDataStore();
        saver = new ReadTimeTimingSaver(startTimes, dataStore);
        altSaver = new ReadTimeTimingSaver(altStartTimes, dataStore);
    }

    /**
     * 记录书籍开始时间
     * @param readObjType  打开书籍的类型，1-主阅读器打开，其他-非主阅读器打开
     * @param bookId   带打开书籍的bookId
     * @param chapterId 待打开的书籍的当前章节id
     */
    public void startRead(int readObjType, String bookId, String chapterId) {
        doStartRead(readObjType, bookId, chapterId);
    }

    void doStartRead(int readObjType, String bookId, String chapterId) {
        // A null or empty id is stored under "-1", so all such books share one session slot.
        if (TextUtils.isEmpty(bookId)) {
            bookId = "-1";
        }

        // 1为主阅读器
        boolean isAltBook = readObjType != 1;
        if (isAltBook) {
            currentAltBookId = bookId;
            // A repeated start for a book that is already open keeps the earlier start time, so
            // re-entering without endRead does not reset the session; the saver is still started
            // below.
            if (!altStartTimes.containsKey(bookId)) {
                long startTime = TimeUtils.getCurrentTime();
                if (DEBUG) {
                    AppLog.d(TAG, "onStartRead: readObjType=" + readObjType + ", bookId=" + bookId + ",startTime=" + startTime);
                }
                altStartTimes.put(bookId, startTime);
            }
            altSaver.startTiming(readObjType, chapterId);
        } else {
            currentBookId = bookId;
            if (!startTimes.containsKey(bookId)) {
                long startTime = TimeUtils.getCurrentTime();
                if (DEBUG) {
                    AppLog.d(TAG, "onStartRead: readObjType=" + readObjType + ", bookId=" + bookId + ",startTime=" + startTime);
                }
                startTimes.put(bookId, startTime);
            }
            saver.startTiming(readObjType, chapterId);
        }
    }

    /**
     * 记录书籍结束时间
     * @param readObjType 待退出的书籍类型，1-主阅读器书籍，其他-非主阅读器书籍
     * @param bookId      待退出的书籍的bookId
     * @param chapterId   待退出的书籍的当前章节id
     */
    public void endRead(int readObjType, String bookId, String chapterId) {
        finishRead(readObjType, bookId, chapterId, null);
    }

    /**
     * Removes the stored start time and saves one record from that start to now. If no start was
     * stored for this book, nothing is saved and the callback gets false. In both cases the saver
     * is asked to stop, which only takes effect when no book remains in that map.
     */
    private void finishRead(int readObjType, String bookId, String chapterId, ResultCallback callback) {
        if (TextUtils.isEmpty(bookId)) {
            bookId = "-1";
        }

        boolean isAltBook = readObjType != 1;
        long startTime;
        long endTime;
        if (isAltBook) {
            if (altStartTimes.containsKey(bookId)) {
                startTime = altStartTimes.get(bookId);
                endTime = computeEndTime(altStartTimes, bookId, startTime);
                currentAltBookId = "";
                dataStore.saveRecord(readObjType, bookId, chapterId, startTime, endTime, callback);
            } else {
                if (callback != null) {
                    callback.onSaveResult(false);
                }
            }
            altSaver.stopTiming();
        } else {
            if (startTimes.containsKey(bookId)) {
                startTime = startTimes.get(bookId);
                endTime = computeEndTime(startTimes, bookId, startTime);
                currentBookId = "";
                dataStore.saveRecord(readObjType, bookId, chapterId, startTime, endTime, callback);
            } else {
                if (callback != null) {
                    callback.onSaveResult(false);
                }
            }
            saver.stopTiming();
        }
    }

    /**
     * Reads the end time, then removes the entry; the removal closes the session, so a later
     * startRead for the same id records a fresh start.
     */
    long computeEndTime(Map<String, Long> map, String bookId, long startTime) {
        long endTime = TimeUtils.getCurrentTime();
        map.remove(bookId);
        if (DEBUG) {
            AppLog.d(TAG, "onEndRead:bookId=" + bookId + ",startTime=" + startTime + ",endTime=" + endTime + ",readingLen=" + (endTime - startTime));
        }
        return endTime;
    }

    /**
     * 退出当前书籍阅读同时重新开启书籍记录计时
     * @param readObjType 待退出再进入书籍的类型，1-主阅读器中书籍，其他-非主阅读器中的书籍
     * @param bookId      待退出再进入书籍的bookId
     * @param chapterId   待退出再进入书籍的当前章节id
     * @param callback    上传回调
     */
    public void finishReadAndRestart(int readObjType, String bookId, String chapterId, ResultCallback callback) {
        // When offline, or within a minute of the last successful upload, the open session is left
        // running untouched and the callback gets false.
        if (dataStore.isUploadThrottled() || !NetworkUtils.isNetworkConnected()) {
            if (callback != null) {
                callback.onSaveResult(false);
            }
            return;
        }

        // The upload inside finishRead is asynchronous, so the new session starts right away at
        // about the end time of the saved one, and almost no reading time falls between the two
        // records.
        finishRead(readObjType, bookId, chapterId, callback);
        startRead(readObjType, bookId, chapterId);
    }

    /**
     * 重新开始计算当前阅读书籍阅读时长
     * @param readObjType 阅读器类型，1-主阅读器开始,其他-非主阅读器开始
     * @param chapterId   阅读的书籍当前章节id
     */
    public void restartCurrentRead(int readObjType, String chapterId) {
        // Unlike finishReadAndRestart this does not check the network; when offline, the ended
        // record goes to the local cache inside saveRecord.
        if (dataStore.isUploadThrottled()) {
            return;
        }
        boolean isAltBook = readObjType != 1;
        String bookId;
        if (isAltBook) {
            bookId = currentAltBookId;
        } else {
            bookId = currentBookId;
        }

        // An empty current id means no session of this type is open, so there is nothing to split.
        if (!TextUtils.isEmpty(bookId)) {
            endRead(readObjType, bookId, chapterId);
            startRead(readObjType, bookId, chapterId);
        }
    }
}
