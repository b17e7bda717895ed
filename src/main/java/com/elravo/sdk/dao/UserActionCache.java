/*
 * Keeps user actions both in an SQLite table and in an in-memory deque ordered newest first and
 * trimmed toward 1000 entries, and answers count and last-time queries from memory. The
 * constructor opens the database and starts a one-time load of the newest stored rows; addAction
 * trims the oldest entry at the cap, writes the row, then prepends a copy in memory. Every access
 * to the deque happens under one lock, which lets the load merge its rows with records added
 * meanwhile.
 */
package com.elravo.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.db.ActionRecord;
import com.elravo.sdk.db.AdDbHelper;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;
import com.elravo.sdk.util.Logger3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserActionCache {

    /**
     * Cap for the in-memory deque and the row limit of the startup load.
     */
    private static final int MAX_RECORDS = 1000;

    private static final String TAG = "LocalCacheManager";

    public static final int DEFAULT_ACTION_FLAG = 0;

    // 更新cache 缓存时使用
    private final Object lock = new Object();
    // 是否已开始初始化
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    // 读数据库
    private SQLiteDatabase readDb;
    // 写数据库
    private SQLiteDatabase writeDb;

    /**
     * 存储最近的用户操作[最新的记录在最前面]
     */
    private final ArrayDeque<ActionRecord> recentActions = new ArrayDeque<>();

    /**
     * Calling ensureLoaded here starts the load at construction; later calls to it do nothing.
     */
    public UserActionCache() {
        AdDbHelper dbHelper = new AdDbHelper(EngineContext.getApplicationContext());
        readDb = dbHelper.getReadableDatabase();
        writeDb = dbHelper.getWritableDatabase();
        ensureLoaded();
    }

    // 新增一条数据
    public void addAction(final ActionRecord record) {
        ensureLoaded();
        // Trimming first makes room: at 1000 entries the oldest is dropped before the new one goes
        // in, so a single caller keeps the count at 1000.
        trimOldActions();

        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("placement_id", record.getPlacementId());
        values.put("slotId", record.getSlotId());
        values.put("time", record.getTime());
        values.put("action_type", record.getActionType());
        values.put("action_hash", record.getActionHash());
        try {
            writeDb.beginTransaction();
            // replace inserts the row or overwrites one that clashes on a unique key; the deque
            // changes only if it does not throw, and endTransaction in finally commits once
            // setTransactionSuccessful has run.
            writeDb.replace("ad_local_ac", null, values);
            writeDb.setTransactionSuccessful();
            // 更新 recentActions
            synchronized (lock) {
                Log.i(TAG, "add record, type = " + record.getActionType() + ", time = " + record.getTime());
                // A new ActionRecord is built from the getters, so the deque holds its own object,
                // not the caller's.
                recentActions.addFirst(new ActionRecord(record.getId(), record.getSlotId(),
                        record.getActionType(), record.getPlacementId(), record.getTime(), record.getActionHash()));
                Logger3.debug(TAG, "save user info success, ad_time = " + values.get("time") + ", total count = " + recentActions.size());
            }
        } catch (Exception ex) {
            Logger3.error(TAG, ex.getMessage());
        } finally {
            writeDb.endTransaction();
        }
    }

    public int[] countActions(int userActionFlag, String type, String placementId, long[] expire) {
        ensureLoaded();
        long maxExpire = maxOf(expire);
        // An empty expire array, or one whose largest window is negative, yields null rather than
        // an array of zeros.
        if (maxExpire < 0) {
            return null;
        }
        int[] results = new int[expire.length];
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (lock) {
            for (int i = 0; i < expire.length; i++) {
                for (final ActionRecord record : recentActions) {
                    // All windows are measured back from one shared current time and include their
                    // bound; e.g. windows {60000, 3600000} with matching records 30 s and 10 min
                    // old give {1, 2}. type must be non-null.
                    if (type.equals(record.getActionType()) && (currentTimeMillis - record.getTime() <= expire[i])) {
                        // -1 表示不过滤
                        boolean flagCheck = userActionFlag == -1 || userActionFlag == record.getActionHash();
                        // A placementId that StringUtils2.isNotEmpty rejects turns the placement
                        // filter off.
                        boolean placementIdCheck = !StringUtils2.isNotEmpty(placementId) || placementId.equals(record.getPlacementId());
                        if (flagCheck && placementIdCheck) {
                            results[i]++;
                        }
                    }
                }
            }
        }
        return results;
    }

    public long getLastActionTime(String type, String placementId) {
        ensureLoaded();
        synchronized (lock) {
            // The deque is newest first, so the first match is the most recently added record of
            // that type and placement; -1 when none matches.
            for (final ActionRecord record : recentActions) {
                if (type.equals(record.getActionType()) && placementId.equals(record.getPlacementId())) {
                    return record.getTime();
                }
            }
        }
        return -1;
    }

    private void ensureLoaded() {
        if (!initialized.getAndSet(true)) {
            Logger3.verbose(TAG, "init ac table first");
            // initialized is set before loading, so a failed load is not retried. Off the main
            // thread the load runs inline; on it the load is posted to ThreadUtil, and queries
            // made before it finishes see only records added since.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                loadFromDb();
            } else {
                ThreadUtil.execute(0, new Runnable() {
                    @Override
                    public void run() {
                        loadFromDb();
                    }
                });
            }
        }
    }

    private void loadFromDb() {
        Cursor cursor = null;
        try {
            List<ActionRecord> records = new ArrayList<>();
            cursor = readDb.query(
                    false, "ad_local_ac", null, null, null, null, null, "time DESC", String.valueOf(MAX_RECORDS));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String slotId = cursor.getString(cursor.getColumnIndex("slotId"));
                    String placementId = cursor.getString(cursor.getColumnIndex("placement_id"));
                    String type = cursor.getString(cursor.getColumnIndex("action_type"));
                    long actionTime = cursor.getLong(cursor.getColumnIndex("time"));
                    int actionHash = cursor.getInt(cursor.getColumnIndex("action_hash"));
                    records.add(new ActionRecord(id, slotId, type, placementId, actionTime, actionHash));
                }
            }
            // Records are read outside the lock, then merged in under one lock, so readers never
            // see a half-filled list. Records added before the load finished stay in front.
            synchronized (lock) {
                Set<Object> ids = new HashSet<>();
                for (ActionRecord existing : recentActions) {
                    ids.add(existing.getId());
                }
                for (ActionRecord loaded : records) {
                    // Records added during the load count toward the cap, so it is loaded rows
                    // that get cut off.
                    if (recentActions.size() >= MAX_RECORDS) {
                        break;
                    }
                    if (!ids.contains(loaded.getId())) {
                        recentActions.addLast(loaded);
                    }
                }
                Logger3.debug(TAG, "init user action table success, count = " + recentActions.size());
            }
        } catch (Throwable e) {
            // Any failure is logged and swallowed, leaving the deque with whatever was added so
            // far.
            Logger3.warn(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void trimOldActions() {
        ActionRecord poll;
        // 检查 recentActions 数量，没有达到 1000，则直接返回
        synchronized (lock) {
            // At most one record, the tail and so the oldest, is removed per call.
            if (recentActions.size() < MAX_RECORDS) {
                return;
            }
            // 移除队尾（最旧的）一条数据
            poll = recentActions.pollLast();
            if (poll == null) {
                return;
            }
            Logger3.debug(TAG, "check and delete user action, poll one. " + " current count = " + recentActions.size());
        }
        // 从数据库删除该条记录
        try {
            writeDb.beginTransaction();
            // The delete runs after the lock is released and matches the id as a string; if it
            // fails, the entry is already gone from memory and the error is only logged.
            int delete = writeDb.delete("ad_local_ac", "id=?", new String[]{String.valueOf(poll.getId())});
            Logger3.debug(TAG, "check and delete user action, delete count = " + delete + ", current count = " + recentActions.size());
            writeDb.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger3.warn(TAG, "check and delete user action exception, message = " + ex.getMessage());
        } finally {
            writeDb.endTransaction();
        }
    }

    private long maxOf(long[] expire) {
        if (expire.length == 0) {
            Logger3.warn(TAG, "select action info failed, invalidate input params");
            return -1;
        }
        // Starts from the first element; e.g. {60000, 3600000} gives 3600000.
        long max = expire[0];
        for (long k : expire) {
            max = max < k ? k : max;
        }
        return max;
    }

}
