package com.bravadex.android.downloads;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravadex.android.downloads.api.DownloadConfig;
import com.bravadex.android.downloads.api.DownloadInfo2;
import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.downloads.notification.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载记录的内容提供者，同时执行下载：插入或恢复（状态改为等待）的记录在后台线程中经 HTTP 下载，
 * 断点续传（Range），进度写回记录并通知观察者、DownloadListener2 与通知栏；完成或状态变化时
 * 以本地广播（category 为记录的 notificationclass，data 为记录地址）告知发起方。
 */
public class DownloadProvider extends ContentProvider {

    private static final String TAG = "DownloadProvider";
    private static final String CHANNEL_ID = "download_notification_channel_id";
    private static final long PROGRESS_INTERVAL_MS = 500;

    private static ExecutorService sExecutor;
    /** 正在下载的记录 id；暂停或删除时移除，下载线程随即停止 */
    private static final Map<Long, Thread> sActive = new ConcurrentHashMap<>();

    private SQLiteOpenHelper mHelper;

    public static synchronized void init() {
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(3);
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "bravadex_downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, hint TEXT,"
                        + " _data TEXT, title TEXT, description TEXT, status INTEGER, total_bytes INTEGER DEFAULT -1,"
                        + " current_bytes INTEGER DEFAULT 0, visibility INTEGER, notificationpackage TEXT,"
                        + " notificationclass TEXT, referer TEXT, useragent TEXT, is_public_api INTEGER,"
                        + " allowed_network_types INTEGER, allow_roaming INTEGER, destination INTEGER,"
                        + " no_integrity INTEGER, N_DOWNLOAD_TYPE INTEGER, C_BUSINESS_TYPE TEXT,"
                        + " C_BUSINESS_ID TEXT, createtime INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        init();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where where = new Where(uri, selection, selectionArgs);
        return mHelper.getReadableDatabase().query(Downloads.Table.NAME, projection, where.selection,
                where.args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("status", Downloads.STATUS_PENDING);
        row.put("current_bytes", 0);
        if (!row.containsKey("total_bytes")) {
            row.put("total_bytes", -1);
        }
        row.put("createtime", System.currentTimeMillis());
        long id = mHelper.getWritableDatabase().insert(Downloads.Table.NAME, null, row);
        if (id < 0) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        start(id);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Long> ids = ids(uri, selection, selectionArgs);
        Where where = new Where(uri, selection, selectionArgs);
        int count = mHelper.getWritableDatabase().update(Downloads.Table.NAME, values, where.selection, where.args);
        Integer status = values.getAsInteger("status");
        for (long id : ids) {
            if (status != null && status != Downloads.STATUS_RUNNING) {
                sActive.remove(id);
            }
            if (status != null && status == Downloads.STATUS_PENDING) {
                start(id);
            }
            changed(id);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Long> ids = ids(uri, selection, selectionArgs);
        Where where = new Where(uri, selection, selectionArgs);
        int count = mHelper.getWritableDatabase().delete(Downloads.Table.NAME, where.selection, where.args);
        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (long id : ids) {
            sActive.remove(id);
            nm.cancel((int) id);
            getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, id), null);
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (DownloadService.METHOD_INIT.equals(method) || DownloadService.METHOD_REFRESH_DOWNLOADS.equals(method)) {
            // 进程重启后，记录为等待或下载中而没有线程的任务重新开始
            for (long id : ids(null, "status IN (190, 192)", null)) {
                if (!sActive.containsKey(id)) {
                    start(id);
                }
            }
        } else if (DownloadService.METHOD_REFRESH_STATUS.equals(method)) {
            for (long id : ids(null, null, null)) {
                dispatch(id);
            }
        } else if (DownloadService.METHOD_CLEAN_UP.equals(method)) {
            for (long id : ids(null, "status >= 400", null)) {
                Row row = Row.load(mHelper, id);
                if (row != null && row.path != null) {
                    new File(row.path).delete();
                }
                delete(ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, id), null, null);
            }
        }
        return null;
    }

    private List<Long> ids(Uri uri, String selection, String[] selectionArgs) {
        Where where = new Where(uri, selection, selectionArgs);
        List<Long> ids = new ArrayList<>();
        Cursor c = mHelper.getReadableDatabase().query(Downloads.Table.NAME, new String[]{"_id"},
                where.selection, where.args, null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    private void start(final long id) {
        init();
        synchronized (sActive) {
            if (sActive.containsKey(id)) {
                return;
            }
            sActive.put(id, Thread.currentThread());
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Thread me = Thread.currentThread();
                if (sActive.replace(id, me) == null) {
                    return;
                }
                try {
                    download(id);
                } finally {
                    sActive.remove(id, me);
                }
            }
        });
    }

    private boolean isActive(long id) {
        return sActive.get(id) == Thread.currentThread();
    }

    private void download(long id) {
        Row row = Row.load(mHelper, id);
        if (row == null || (row.status != Downloads.STATUS_PENDING && row.status != Downloads.STATUS_RUNNING)
                || !isActive(id)) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            File file = row.path != null ? new File(row.path) : newFile(row);
            ContentValues values = new ContentValues();
            values.put("status", Downloads.STATUS_RUNNING);
            values.put("_data", file.getAbsolutePath());
            write(id, values);
            broadcast(row, DownloadConstants.ACTION_DOWNLOAD_STATUS);

            long current = file.exists() && file.length() == row.current ? row.current : 0;
            conn = (HttpURLConnection) new URL(row.url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (current > 0) {
                conn.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                current = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                fail(row, code >= 400 && code < 600 ? code : Downloads.STATUS_HTTP_DATA_ERROR);
                return;
            }
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : current + length;
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, current > 0);
            long lastUpdate = 0;
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (!isActive(id)) {
                        progress(id, current, total);
                        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                                .cancel((int) id);
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= PROGRESS_INTERVAL_MS) {
                        lastUpdate = now;
                        progress(id, current, total);
                        notifyProgress(Row.load(mHelper, id));
                        dispatch(id);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total >= 0 && current != total) {
                progress(id, current, total);
                fail(row, Downloads.STATUS_HTTP_DATA_ERROR);
                return;
            }
            values = new ContentValues();
            values.put("status", Downloads.STATUS_SUCCESS);
            values.put("current_bytes", current);
            values.put("total_bytes", current);
            if (!isActive(id) || Row.load(mHelper, id) == null) {
                return;
            }
            write(id, values);
            Row done = Row.load(mHelper, id);
            notifyProgress(done);
            dispatch(id);
            broadcast(done, DownloadConstants.ACTION_DOWNLOAD_COMPLETED);
            broadcast(done, DownloadConstants.ACTION_DOWNLOAD_STATUS);
        } catch (IOException e) {
            Log.w(TAG, "download " + id + " failed", e);
            fail(row, Downloads.STATUS_HTTP_DATA_ERROR);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private File newFile(Row row) throws IOException {
        File dir = row.hint != null ? new File(Uri.parse(row.hint).getPath()).getParentFile()
                : new File(Environment.getExternalStorageDirectory(), DownloadConfig.getDownloadPath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                throw new IOException("no download directory");
            }
        }
        String name = row.hint != null ? Uri.parse(row.hint).getLastPathSegment() : Uri.parse(row.url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "downloadfile";
        }
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, i + "-" + name);
        }
        return file;
    }

    private void progress(long id, long current, long total) {
        ContentValues values = new ContentValues();
        values.put("current_bytes", current);
        values.put("total_bytes", total);
        write(id, values);
    }

    private void fail(Row row, int status) {
        if (!isActive(row.id)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("status", status);
        write(row.id, values);
        Row failed = Row.load(mHelper, row.id);
        notifyProgress(failed);
        dispatch(row.id);
        broadcast(failed, DownloadConstants.ACTION_DOWNLOAD_STATUS);
    }

    private void write(long id, ContentValues values) {
        mHelper.getWritableDatabase().update(Downloads.Table.NAME, values, "_id=?", new String[]{String.valueOf(id)});
        changed(id);
    }

    private void changed(long id) {
        getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, id), null);
    }

    private void dispatch(long id) {
        Row row = Row.load(mHelper, id);
        if (row == null || !DownloadConfig.sInit) {
            return;
        }
        DownloadInfo2 info = new DownloadInfo2();
        info.update(row.status, id, row.url, row.path, row.current, row.total, row.businessType, row.businessId);
        DownloadManager2.getInstance(getContext()).dispatchDownload(info);
    }

    private void broadcast(Row row, String action) {
        if (row == null) {
            return;
        }
        Intent intent = new Intent(action, ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, row.id));
        if (!TextUtils.isEmpty(row.notificationClass)) {
            intent.addCategory(row.notificationClass);
        }
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * visibility 为可见的任务：下载中显示进度，完成后显示完成，点击交给 DownloadReceiver。
     */
    private void notifyProgress(Row row) {
        if (row == null || row.visibility != Downloads.VISIBILITY_VISIBLE) {
            return;
        }
        Context context = getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.createChannel(context, nm);
        String title = !TextUtils.isEmpty(row.title) ? row.title : Uri.parse(row.url).getLastPathSegment();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setOnlyAlertOnce(true);
        if (row.status == Downloads.STATUS_SUCCESS) {
            Intent click = new Intent(DownloadConstants.ACTION_NOTIFICATION_CLICKED,
                    ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, row.id));
            click.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
            builder.setSmallIcon(DownloadConfig.getDoneIcon())
                    .setContentText(context.getString(R.string.download_complete))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, (int) row.id, click,
                            PendingIntent.FLAG_IMMUTABLE));
        } else if (Downloads.isStatusError(row.status)) {
            builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setContentText(context.getString(R.string.download_unsuccessful));
        } else {
            int percent = row.total > 0 ? (int) (row.current * 100 / row.total) : 0;
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOngoing(true)
                    .setProgress(100, percent, row.total <= 0);
        }
        nm.notify((int) row.id, builder.build());
    }

    private static final class Where {
        final String selection;
        final String[] args;

        Where(Uri uri, String selection, String[] selectionArgs) {
            long id = -1;
            if (uri != null && !Downloads.Table.CONTENT_URI.equals(uri)) {
                id = ContentUris.parseId(uri);
            }
            if (id < 0) {
                this.selection = selection;
                this.args = selectionArgs;
                return;
            }
            this.selection = TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
            int n = selectionArgs == null ? 0 : selectionArgs.length;
            this.args = new String[n + 1];
            this.args[0] = String.valueOf(id);
            if (n > 0) {
                System.arraycopy(selectionArgs, 0, this.args, 1, n);
            }
        }
    }

    static final class Row {
        long id;
        String url;
        String hint;
        String path;
        String title;
        int status;
        int visibility;
        long current;
        long total;
        String notificationClass;
        String businessType;
        String businessId;

        static Row load(SQLiteOpenHelper helper, long id) {
            Cursor c = helper.getReadableDatabase().query(Downloads.Table.NAME, null, "_id=?",
                    new String[]{String.valueOf(id)}, null, null, null);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                Row row = new Row();
                row.id = id;
                row.url = c.getString(c.getColumnIndexOrThrow("uri"));
                row.hint = c.getString(c.getColumnIndexOrThrow("hint"));
                row.path = c.getString(c.getColumnIndexOrThrow("_data"));
                row.title = c.getString(c.getColumnIndexOrThrow("title"));
                row.status = c.getInt(c.getColumnIndexOrThrow("status"));
                row.visibility = c.getInt(c.getColumnIndexOrThrow("visibility"));
                row.current = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
                row.total = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
                row.notificationClass = c.getString(c.getColumnIndexOrThrow("notificationclass"));
                row.businessType = c.getString(c.getColumnIndexOrThrow("C_BUSINESS_TYPE"));
                row.businessId = c.getString(c.getColumnIndexOrThrow("C_BUSINESS_ID"));
                return row;
            } finally {
                c.close();
            }
        }
    }
}
