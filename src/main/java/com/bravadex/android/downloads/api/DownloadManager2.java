/*
 * Singleton front end that apps use to queue, pause, resume, cancel and query downloads. New
 * requests are inserted straight into the Downloads content provider, while control calls and
 * queries go through one DownloadService built from the same resolver and package name. Status is
 * read by running a DownloadService query and copying the row into a DownloadState with fillState.
 * registerObserver keeps one ContentObserver per uri that re-reads the row on each change and
 * notifies its listeners, while a separate DownloadListener2 list receives DownloadInfo2 pushes.
 */
package com.bravadex.android.downloads.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bravadex.android.downloads.DownloadPreferences;
import com.bravadex.android.downloads.DownloadService;
import com.bravadex.android.downloads.Downloads;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager2 {

    public static boolean DEBUG = DownloadConfig.isDebug();

    private static DownloadManager2 instance = null;
    private ContentResolver resolver = null;
    private final String mPackageName;

    private DownloadService downloadService;

    /**
     * One observer per download uri, so repeated registrations share a single ContentObserver;
     * only touched inside the synchronized registerObserver.
     */
    private HashMap<Uri, DownloadObserver> observers = new HashMap<>();
    /**
     * Copy-on-write, so dispatchDownload iterates a snapshot and a listener may add or remove
     * listeners during its callback without a ConcurrentModificationException.
     */
    private List<DownloadListener2> listeners = new CopyOnWriteArrayList<DownloadListener2>();

    private DownloadManager2(Context context) {
        mPackageName = context.getPackageName();
        resolver = context.getContentResolver();
        downloadService = new DownloadService(resolver, mPackageName);
    }

    /**
     * 获取DownloadManager实例
     *
     * @param context Context
     * @return 实例对象
     */
    public static DownloadManager2 getInstance(Context context) {
        // Double-checked: the lock is only taken while no instance exists. The context is used
        // only by the first successful call; later calls ignore their argument and return the
        // existing instance.
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(context);
                }
            }
        }
        return instance;
    }

    /**
     * 添加下载任务
     *
     * @param builder 下载请求
     * @return 下载唯一标识uri
     */
    public Uri enqueue(DownloadRequest.Builder builder) {
        DownloadRequest request = builder.build();
        return enqueueRequest(request);
    }

    /**
     * 添加下载任务
     *
     * @param request 下载请求
     * @return 下载唯一标识uri
     */
    public Uri enqueueRequest(DownloadRequest request) {
        Uri uri = null;
        // A null request, or any exception while building values or inserting, yields null, so
        // callers must check the result.
        if (request == null) {
            return uri;
        }
        try {
            ContentValues values = request.toContentValues(mPackageName);
            // The provider returns the new row's uri; its trailing id is what the other methods
            // parse back with ContentUris.parseId.
            uri = resolver.insert(Downloads.Table.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 根据id，暂停下载
     */
    public void pauseDownloads(long... ids) {
        downloadService.pauseDownload(ids);
    }

    /**
     * 根据id，恢复下载
     */
    public void resumeDownloads(long... ids) {
        downloadService.resumeDownload(ids);
    }

    /**
     * 根据id恢复下载
     *
     * @param uri 下载标识
     */
    public void resumeDownload(Uri uri) {
        // A null or non-numeric uri gives -1, which ends the call without touching the service.
        long id = getIdFromUri(uri);
        if (-1 == id) {
            if (DEBUG) Log.e("DownloadAPI", "resumeDownload(id == -1)");
            return;
        }

        if (DEBUG) Log.w("DownloadAPI", "resumeDownload(uri=" + uri + ")");

        downloadService.resumeDownload(id);
    }

    /**
     * 根据id取消下载
     *
     * @param uri 下载标识
     */
    public void cancelDownload(Uri uri) {
        // Cancelling keeps the downloaded file; only removeDownload with true also deletes it.
        removeDownload(uri, false);
    }

    /**
     * Unlike removeDownload, the caller supplies both the id and the file path, so no state query
     * is made before removal.
     */
    public void cancelById(long id, String filePath, boolean isDeleteFile) {
        if (-1 == id) {
            if (DEBUG) Log.e("DownloadAPI", "cancelDownload(id == -1)");
            return;
        }

        if (DEBUG) Log.w("DownloadAPI", "cancelDownload(uri=" + id + ")");
        downloadService.remove(id);

        // Past the id check the record is always removed; the file is deleted only when a path is
        // given and deletion was asked for.
        if (filePath == null || !isDeleteFile) {
            return;
        }

        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("DownloadAPI", e.getMessage());
            }
        }
    }

    /**
     * @param uri          uri
     * @param isDeleteFile 是否同时删除本地文件
     */
    public void removeDownload(Uri uri, boolean isDeleteFile) {
        long id = getIdFromUri(uri);
        if (-1 == id) {
            if (DEBUG) Log.e("DownloadAPI", "cancelDownload(id == -1)");
            return;
        }

        if (DEBUG) Log.w("DownloadAPI", "cancelDownload(uri=" + uri + ")");

        // The path is resolved only when deletion is wanted, and before the remove call, so the
        // lookup runs against the record as it stood; a state that cannot be read leaves the path
        // null and skips file deletion.
        String filePath = null;
        if (isDeleteFile) {
            DownloadState state = getDownloadState(uri);
            if (state != null) {
                filePath = state.getPath();
            }
        }
        downloadService.remove(id);

        if (filePath == null || !isDeleteFile) {
            return;
        }

        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("DownloadAPI", e.getMessage());
            }
        }
    }

    /**
     * 根据相应下载uri获取当前下载状态
     *
     * @param uri 下载标识
     * @return DownloadState，当前下载状态 null 表示获取失败
     */
    public DownloadState getDownloadState(Uri uri) {
        DownloadState state = null;
        // Returns null for a null uri or when the query finds no row, because refreshState has
        // then marked the state invalid.
        if (uri != null) {
            state = new DownloadState(uri);
            refreshState(state);
            if (!state.isValid()) {
                //当前下载所对应的内部id无效
                return null;
            }
        }
        return state;
    }

    /**
     * @param ids 下载id集合
     * @return DownloadState对应的uri。注意：key的值是DownloadState的uri的字符串
     */
    public Map<String, DownloadState> queryStatesByUri(List<Long> ids) {
        // Null, not an empty map, is returned for empty input, for no matching rows and for any
        // exception, so callers must null-check.
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        long[] args = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            args[i] = ids.get(i);
        }

        Cursor cursor = null;
        try {
            cursor = downloadService.query(new DownloadService.DownloadQuery().setFilterById(args));
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                HashMap<String, DownloadState> map = new HashMap<String, DownloadState>(ids.size());
                while (!cursor.isAfterLast()) {
                    // Each row's _id is rebuilt into a uri through the service, and that uri's
                    // string form becomes the map key, so lookups must use toString of a uri in
                    // the same form.
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    Uri uri = downloadService.getDownloadUri(id);
                    DownloadState state = new DownloadState(uri);
                    fillState(state, cursor);
                    map.put(uri.toString(), state);
                    cursor.moveToNext();
                }
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据下载id获取DownloadState集合
     *
     * @param ids 业务下载ID
     * @return 返回以id为key的下载状态对象Map对象
     */
    public Map<Long, DownloadState> queryStatesById(List<Long> ids) {
        // Same query and null rules as queryStatesByUri; only the map key differs, here the row
        // _id.
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        long[] args = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            args[i] = ids.get(i);
        }

        Cursor cursor = null;
        try {
            cursor = downloadService.query(new DownloadService.DownloadQuery().setFilterById(args));
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                HashMap<Long, DownloadState> map = new HashMap<Long, DownloadState>(ids.size());
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    Uri uri = downloadService.getDownloadUri(id);
                    DownloadState state = new DownloadState(uri);
                    fillState(state, cursor);
                    map.put(id, state);
                    cursor.moveToNext();
                }
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 同步下载状态，DownloadState将会内部所保存的下载状态
     *
     * @param state DownloadState 当前下载状态
     */
    private void refreshState(DownloadState state) {
        // A state whose uri had no parsable id is left as it is, with no query made.
        if (-1 == state.getId()) {
            return;
        }
        Cursor cursor = null;

        try {
            cursor = downloadService.query(new DownloadService.DownloadQuery().setFilterById(state.getId()));
            // No matching row resets the state to zero bytes, total -1, NOT_START and invalid,
            // which getDownloadState turns into a null result.
            if (null == cursor || cursor.getCount() == 0 || !cursor.moveToFirst()) {
                state.setCurrentBytes(0);
                state.setTotalBytes(-1);
                state.setValid(false);
                state.setState(DownloadState.State.NOT_START);
                if (DEBUG) Log.w("DownloadAPI", "null == cursor || cursor.getCount() == 0 || !cursor.moveToFirst()");
                return;
            }

            fillState(state, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the early return above as well, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies one cursor row into state and marks it valid. total_size and bytes_so_far must be
     * present or getColumnIndexOrThrow throws; the other columns are looked up with
     * getColumnIndex, which gives -1 when a column is missing.
     */
    private static void fillState(DownloadState state, Cursor cursor) {
        int columnIndexForTotalSize = cursor.getColumnIndexOrThrow("total_size");
        int columnIndexForCurrentBytes = cursor.getColumnIndexOrThrow("bytes_so_far");
        int columnIndexForState = cursor.getColumnIndex("status");
        int columnIndexForData = cursor.getColumnIndex("_data");
        int columnIndexForErrorCode = cursor.getColumnIndex("reason");
        int columnIndexForCreateTime = cursor.getColumnIndex("createtime");
        int columnIndexForDownloadUrl = cursor.getColumnIndex("uri");
        int columnIndexForBusinessType = cursor.getColumnIndex("C_BUSINESS_TYPE");
        int columnIndexForBusinessId = cursor.getColumnIndex("C_BUSINESS_ID");

        long tmpTotalSize = cursor.getLong(columnIndexForTotalSize);
        long tmpCurrentBytes = cursor.getLong(columnIndexForCurrentBytes);
        int tmpStatus = cursor.getInt(columnIndexForState);
        String tmpData = cursor.getString(columnIndexForData);
        long tmpErrorCode = cursor.getLong(columnIndexForErrorCode);
        long tmpCreateTime = cursor.getLong(columnIndexForCreateTime);
        String downUrl = cursor.getString(columnIndexForDownloadUrl);
        String businessType = cursor.getString(columnIndexForBusinessType);
        String businessId = cursor.getString(columnIndexForBusinessId);

        if (DEBUG) Log.d("DownloadAPI", "queryDownloadState(total=" + tmpTotalSize + ", current=" + tmpCurrentBytes + ", status=" + tmpStatus + ")");

        state.setValid(true);
        state.setTotalBytes(tmpTotalSize);
        state.setCurrentBytes(tmpCurrentBytes);
        // The raw status integer goes through State.convert, so only 2, 4, 8 and 16 give a state
        // other than NOT_START.
        state.setState(DownloadState.State.convert(tmpStatus));
        state.setData(tmpData);
        state.setErrorCode(tmpErrorCode);
        state.setDownloadUrl(downUrl);
        state.setCreateTime(tmpCreateTime);
        state.setBusinessType(businessType);
        state.setBusinessId(businessId);
    }

    /**
     * 根据相应下载uri，注册下载状态监听器
     *
     * @param uri      下载标识(由enqueue返回的Uri)
     * @param listener 下载状态变化回调接口
     */
    public synchronized void registerObserver(Uri uri, DownloadStateListener listener) {
        if (uri == null || listener == null) {
            return;
        }
        if (-1 == getIdFromUri(uri)) {
            if (DEBUG) Log.e("DownloadAPI", "registerObserver(id == -1)");
            return;
        }
        // The first registration for a uri creates the observer and registers it with the
        // resolver, descendant uris included; later registrations reuse it.
        DownloadObserver observer = observers.get(uri);
        if (observer == null) {
            observer = new DownloadObserver(uri);
            observers.put(uri, observer);
            resolver.registerContentObserver(uri, true, observer);
        }

        observer.removeListener(listener);
        observer.addListener(listener);
    }

    /**
     * Watches one download uri and turns provider change notifications into DownloadStateListener
     * callbacks, each passing the same DownloadState object, refreshed in place.
     */
    class DownloadObserver extends ContentObserver {
        private final DownloadState state;

        private long lastBytes = 0;
        private long lastNotifyTime = 0;
        private DownloadState.State lastState = DownloadState.State.NOT_START;

        private HashSet<DownloadStateListener> listeners = new HashSet<DownloadStateListener>();

        public DownloadObserver(Uri uri) {
            // Notifications are delivered on the main looper, so the refresh query and every
            // listener callback run on the main thread.
            super(new Handler(Looper.getMainLooper()));
            state = new DownloadState(uri);
            if (DEBUG) Log.i("DownloadAPI", "new DownloadObserver( " + uri + " )");
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshState(state);
            // 检查状态或已下载字节是否发生变化
            long curTime = System.currentTimeMillis();
            // Example: stored as NOT_START with 0 bytes, a change to DOWNLOADING at 4096 bytes
            // notifies and stores both; a later change with the same state and bytes is skipped.
            if (lastState != state.getState() || lastBytes != state.getCurrentBytes()) {
                // A change in the same millisecond as the last notification is dropped without
                // updating the stored values, so the next change carrying new data still notifies.
                if (lastNotifyTime == curTime) {
                    return;
                }
                if (DEBUG) Log.i("DownloadAPI", "DownloadObserver.onChange(" + state + ")");
                lastBytes = state.getCurrentBytes();
                lastState = state.getState();
                lastNotifyTime = curTime;
                // Copies the set to an array under this observer's lock, the same lock addListener
                // and removeListener take, and calls each listener while still holding it.
                synchronized (this) {
                    DownloadStateListener[] listeners = new DownloadStateListener[this.listeners.size()];
                    int length = listeners.length;
                    this.listeners.toArray(listeners);
                    for (int i = 0; i < length; i++) {
                        listeners[i].onStateChanged(state);
                    }
                }
            }
        }

        public synchronized boolean addListener(DownloadStateListener listener) {
            return listeners.add(listener);
        }

        public synchronized boolean removeListener(DownloadStateListener listener) {
            return listeners.remove(listener);
        }
    }

    /**
     * Gives -1 for a null uri or any parse failure such as a non-numeric last segment; callers
     * treat -1 as no download.
     */
    private long getIdFromUri(Uri uri) {
        try {
            if (uri != null) {
                return ContentUris.parseId(uri);
            } else {
                if (DEBUG) {
                    Log.e("DownloadAPI", "getIdFromUri(uri == null)");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Starts the service, then runs cleanUp only when the stored clean-up flag is exactly 1; a
     * missing flag or any other value skips it.
     */
    public void init(Context context) {
        downloadService.init();
        DownloadPreferences pref = new DownloadPreferences(context);
        Integer value = pref.getCleanUpFlag();
        if (value != null && value == 1) {
            cleanUp();
        }
    }

    public synchronized void dispatchDownload(DownloadInfo2 info) {
        for (DownloadListener2 l : listeners) {
            l.download(info);
        }
    }

    public synchronized void addListener(DownloadListener2 listener) {
        // Duplicates are rejected by equals, so a listener added twice is still called once per
        // dispatch.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    public void refreshAll() {
        downloadService.refreshDownloads();
        downloadService.refreshStatus();
    }

    public void cleanUp() {
        downloadService.cleanUp();
    }

}
