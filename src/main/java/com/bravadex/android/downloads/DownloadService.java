package com.bravadex.android.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * 下载内容提供者的客户端：查询（列与状态转换为对外的形式）、暂停、恢复、删除与维护操作。
 * 对外状态码：1 等待、2 下载中、4 暂停、8 完成、16 失败。
 */
public class DownloadService {

    public static final String ACTION_LAUNCH_APP = "com.bravadex.android.downloads.LAUNCH_APP";

    static final String METHOD_INIT = "init";
    static final String METHOD_REFRESH_DOWNLOADS = "refresh_downloads";
    static final String METHOD_REFRESH_STATUS = "refresh_status";
    static final String METHOD_CLEAN_UP = "clean_up";

    private static final String[] COLUMNS = {"_id", "uri", "_data", "status", "reason", "total_size",
            "bytes_so_far", "createtime", "C_BUSINESS_TYPE", "C_BUSINESS_ID"};

    private final ContentResolver mResolver;
    private final String mPackageName;

    public DownloadService(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
    }

    /**
     * 内部状态码转为对外状态码。
     */
    public static int translateStatus(int status) {
        if (status == Downloads.STATUS_RUNNING) {
            return 2;
        }
        if (status > Downloads.STATUS_RUNNING && status <= Downloads.STATUS_QUEUED_FOR_WIFI) {
            return 4;
        }
        if (status >= 200 && status < 300) {
            return 8;
        }
        if (Downloads.isStatusError(status)) {
            return 16;
        }
        return 1;
    }

    /**
     * 对外状态码转为内部状态码。
     */
    public static int convertStatus(int status) {
        switch (status) {
            case 2:
                return Downloads.STATUS_RUNNING;
            case 4:
                return Downloads.STATUS_PAUSED_BY_APP;
            case 8:
                return Downloads.STATUS_SUCCESS;
            case 16:
                return Downloads.STATUS_HTTP_DATA_ERROR;
            default:
                return Downloads.STATUS_PENDING;
        }
    }

    public Uri getDownloadUri(long id) {
        return ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, id);
    }

    public Cursor query(DownloadQuery query) {
        String selection = query.selection();
        Cursor cursor = mResolver.query(Downloads.Table.CONTENT_URI, null, selection,
                query.selectionArgs(), "_id");
        if (cursor == null) {
            return null;
        }
        MatrixCursor result = new MatrixCursor(COLUMNS);
        try {
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                result.addRow(new Object[]{
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("uri")),
                        cursor.getString(cursor.getColumnIndexOrThrow("_data")),
                        translateStatus(status),
                        Downloads.isStatusError(status) ? status : 0,
                        cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("createtime")),
                        cursor.getString(cursor.getColumnIndexOrThrow("C_BUSINESS_TYPE")),
                        cursor.getString(cursor.getColumnIndexOrThrow("C_BUSINESS_ID"))});
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * 暂停等待中或下载中的任务。
     */
    public void pauseDownload(long... ids) {
        setStatus(Downloads.STATUS_PAUSED_BY_APP, "status IN (190, 192)", ids);
    }

    /**
     * 恢复暂停或失败的任务，从已下载的位置继续。
     */
    public void resumeDownload(long... ids) {
        setStatus(Downloads.STATUS_PENDING, "(status BETWEEN 193 AND 196 OR status >= 400)", ids);
    }

    public void remove(long... ids) {
        for (long id : ids) {
            mResolver.delete(getDownloadUri(id), null, null);
        }
    }

    public void init() {
        mResolver.call(Downloads.Table.CONTENT_URI, METHOD_INIT, mPackageName, null);
    }

    public void refreshDownloads() {
        mResolver.call(Downloads.Table.CONTENT_URI, METHOD_REFRESH_DOWNLOADS, mPackageName, null);
    }

    public void refreshStatus() {
        mResolver.call(Downloads.Table.CONTENT_URI, METHOD_REFRESH_STATUS, mPackageName, null);
    }

    public void cleanUp() {
        mResolver.call(Downloads.Table.CONTENT_URI, METHOD_CLEAN_UP, mPackageName, null);
    }

    private void setStatus(int status, String condition, long... ids) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        for (long id : ids) {
            mResolver.update(getDownloadUri(id), values, condition, null);
        }
    }

    public static class DownloadQuery {
        private long[] mIds;

        public DownloadQuery setFilterById(long... ids) {
            mIds = ids;
            return this;
        }

        String selection() {
            if (mIds == null || mIds.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder("_id IN (");
            for (int i = 0; i < mIds.length; i++) {
                sb.append(i == 0 ? "?" : ",?");
            }
            return sb.append(')').toString();
        }

        String[] selectionArgs() {
            if (mIds == null || mIds.length == 0) {
                return null;
            }
            String[] args = new String[mIds.length];
            for (int i = 0; i < mIds.length; i++) {
                args[i] = String.valueOf(mIds[i]);
            }
            return args;
        }
    }
}
