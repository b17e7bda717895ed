/*
 * Turns finished reading sessions into records, merges them with records cached locally from
 * earlier failed uploads, and sends the whole batch to the server. saveRecord loads the cache,
 * replaces any cached record for the same book and start time with the new one, and uploads. The
 * request runs on a worker thread and its result is handled on the UI thread. On success the cache
 * is cleared and the upload time is stored, which isUploadThrottled uses to hold back further
 * uploads for a minute; on failure or when offline the batch is written back to the cache. Records
 * are checked against the TimeUtils valid range both when created and when read back.
 */
package com.norveza.base.readtime;

import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.TimeUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.base.readtime.model.BookReadTimeInfo;
import com.norveza.base.readtime.storage.ReadTimeStorage;
import com.norveza.base.readtime.upload.ReadTimeUploadRequest;
import com.norveza.controller.network.data.Result;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadTimeDataStore {

    //上次上传成功的时间
    private AtomicLong lastUploadTime = new AtomicLong(0);
    /**
     * 存储阅读时长数据
     * @param readObjType 阅读时长类型，1、主阅读器书籍，其他、非主阅读器书籍
     * @param readObjId   需要存储数据的书籍bookId
     * @param startTime   需要存储数据的书籍的开始时间
     * @param endTime     需要存储数据的书籍的结束时间
     * @param callback    阅读时长上传回调
     */
    public void saveRecord(int readObjType, String readObjId, String chapterId, long startTime, long endTime, ResultCallback callback) {
        //获取到还末上传的书籍所有阅读时长数据。
        List<BookReadTimeInfo> localRecords = loadLocalRecords();
        //本地是否有未上传的阅读时长数据
        boolean hasPendingUpload = localRecords != null && !localRecords.isEmpty();
        // hasPendingUpload is computed before an empty list is substituted, so it reflects only
        // what the cache held and later decides whether the cache must be cleared after a
        // successful upload.
        if (localRecords == null) {
            localRecords = new ArrayList<>();
        }
        appendRecord(readObjType, readObjId, chapterId, startTime, endTime, localRecords);
        uploadRecords(localRecords, hasPendingUpload, callback);
    }

    boolean isUploadThrottled() {
        // True within 60 000 ms of the last successful upload. Math.abs also throttles when the
        // clock has moved back by less than a minute. Starting from 0, the check stays false until
        // the first success.
        return Math.abs(System.currentTimeMillis() - lastUploadTime.get()) < 60 * 1000;
    }

    /**
     * 添加一条阅读记录
     */
    void appendRecord(int readObjType, String readObjId, String chapterId, long startTime, long endTime, List<BookReadTimeInfo> bookReadInfos) {
        BookReadTimeInfo record = createRecord(readObjType, readObjId, chapterId, startTime, endTime);
        if (!isValidRecord(record)) {
            return;
        }

        //如果本地缓存中有未上传的数据，需要先找到同一本书和同一个开始时间的数据删掉
        List<BookReadTimeInfo> filterRecords = findMatchingRecords(record, bookReadInfos);
        // A cached record with the same book and start time is an earlier snapshot of this same
        // session, written by ReadTimeTimingSaver while offline. It is dropped so the session is
        // not counted twice.
        if (filterRecords != null && !filterRecords.isEmpty()) {
            bookReadInfos.removeAll(filterRecords);
        }

        bookReadInfos.add(record);
    }

    /**
     * Collects the entries whose id (compared null-safely) and start time both equal those of src.
     * Returns null when src or the list is null or the list is empty; otherwise it returns a list
     * that may be empty.
     */
    List<BookReadTimeInfo> findMatchingRecords(BookReadTimeInfo src, List<BookReadTimeInfo> references) {
        if (src == null || references == null || references.isEmpty()) {
            return null;
        }

        List<BookReadTimeInfo> newList = new ArrayList<>();
        String readObjId;
        long startTime;
        for (BookReadTimeInfo info : references) {
            if (null == info) {
                continue;
            }
            readObjId = info.getReadObjId();
            startTime = info.getStartTime();
            if (!TextUtils.equals(readObjId, src.getReadObjId()) || startTime != src.getStartTime()) {
                continue;
            }

            newList.add(info);
        }

        return newList;
    }

    /**
     * 创建阅读时长记录
     * @param readObjType 阅读时长类型
     * @param readObjId   书籍bookId
     * @param chapterId   书籍阅读时的章节id
     * @param startTime   书籍开始时间
     * @param endTime     书籍结束时间
     * @return 阅读时长记录
     */
    public BookReadTimeInfo createRecord(int readObjType, String readObjId, String chapterId, long startTime, long endTime) {
        BookReadTimeInfo record = new BookReadTimeInfo();
        record.setReadObjType(readObjType);
        record.setReadObjId(readObjId);
        record.setReadChapterId(chapterId);
        record.setStartTime(startTime);
        record.setEndTime(endTime);
        // 1-阅读书籍 2-其他
        int readTimeType = readObjType != 1 ? 2 : 1;
        record.setReadTimeType(readTimeType);
        return record;
    }

    /**
     * Empty input only reports failure. Input that arrives while offline is cached so that a later
     * batch can send it.
     */
    private void uploadRecords(final List<BookReadTimeInfo> data, final boolean hasPendingUpload, final ResultCallback callback) {
        if (data == null || data.isEmpty()) {
            if (callback != null) {
                callback.onSaveResult(false);
            }
            return ;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            saveRecordsLocally(data);
            if (callback != null) {
                callback.onSaveResult(false);
            }
            return;
        }

        // The first task makes the blocking network request off the UI thread and passes its
        // Result on; the second task reads that Result on the UI thread, so the callback is
        // invoked there.
        TaskManager taskManager = new TaskManager("upload_readtime_data");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                taskResult.setResult(new ReadTimeUploadRequest(data).getNetData());
                return taskResult;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                Result m = (Result) taskResult.getResult();
                AppLog.d("BookReadTimeUploadModel", "result is null="+ (m == null));
                boolean result = false;
                if (m != null) {
                    int code = m.getCode();
                    String msg = m.getMsg();
                    String res = (String) m.getResult();
                    AppLog.d("BookReadTimeUploadModel", "code=" + code
                        + ",msg=" + msg + ",result=" + res);
                    // Either of these two codes counts as success.
                    if (code == 200 || code == 21804) {
                        result = true;
                        //上传成功清空本地缓存的文件
                        if (hasPendingUpload) {
                            // The cache is cleared only when it held records, and all of those
                            // were part of this batch.
                            ReadTimeStorage.saveUnuploaded("");
                        }
                        // Stored only on success, so failed uploads do not throttle the next
                        // attempt.
                        lastUploadTime.set(System.currentTimeMillis());
                    } else {
                        // The whole batch, including the records first loaded from the cache, is
                        // written back for the next attempt.
                        saveRecordsLocally(data);
                    }

                } else {
                    saveRecordsLocally(data);
                }
                if (callback != null) {
                    callback.onSaveResult(result);
                }
                return null;
            }
        }).execute();
    }

    /**
     * Returns false for null records, for zero-length or reversed intervals, and for anything
     * outside the range from getMinValidTime to getMaxValidTime. It may move the record's start
     * time in place.
     */
    boolean isValidRecord(BookReadTimeInfo record) {
        if (record == null) {
            return false;
        }
        long startTime = record.getStartTime();
        long endTime = record.getEndTime();

        if (startTime >= endTime) {
            return false;
        }

        long max = TimeUtils.getMaxValidTime();
        long min = TimeUtils.getMinValidTime();

        //过滤非法数据
        if (startTime > max || endTime > max || endTime < min) {
            return false;
        }
        // A session that starts before min and ends exactly at min has no time inside the valid
        // range.
        if (min > startTime && min >= endTime) {
            return false;
        }

        // Reaching this line with min greater than startTime means endTime is greater than min, so
        // the record is kept and its start is clamped. Example: with min 1000, a record from 900
        // to 1500 becomes 1000 to 1500, while one from 900 to 1000 was rejected above.
        if (min > startTime && endTime - min >= 1) {
            record.setStartTime(min);
            return true;
        }

        return true;
    }

    /**
     * 在本地缓存未上传记录，用于网络条件无法上传阅读时长等情况
     * @param newRecords 需要保存到本地的阅读时长记录
     */
    void saveRecordsLocally(List<BookReadTimeInfo> newRecords) {
        if (newRecords == null || newRecords.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        JSONObject object;
        for (BookReadTimeInfo info : newRecords) {
            if (info == null) {
                continue;
            }
            object = info.toJsonObject();
            if (object == null) {
                continue;
            }
            array.put(object);
        }
        // If every record was null or failed to serialize, no write happens at all.
        if (array.length() > 0) {
            ReadTimeStorage.saveUnuploaded(array.toString());
        }
    }

    /**
     * 从本地读取未上传的记录
     * @return 返回缓存在本地未上传的阅读时长记录，没有则返回null
     */
    public List<BookReadTimeInfo> loadLocalRecords() {
        // Returns null for an empty cache, an empty array or malformed JSON, so callers treat all
        // three as nothing pending. Otherwise, entries that fromJson returns null for, or that
        // fail validation, are dropped, which can leave an empty list.
        String source = ReadTimeStorage.getUnuploaded();
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        try {
            JSONArray timeList = new JSONArray(source);
            int size = timeList.length();
            if (size <= 0) {
                return null;
            }
            BookReadTimeInfo readTimeInfo;
            List<BookReadTimeInfo> result = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                readTimeInfo = BookReadTimeInfo.fromJson(timeList.getJSONObject(i));
                // isValidRecord may clamp the start time of a cached record here.
                if (readTimeInfo != null && isValidRecord(readTimeInfo)) {
                    result.add(readTimeInfo);
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
