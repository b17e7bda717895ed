/*
 * Opens the app's SQLite database through an ORMLite connection source at schema version 9.
 * onCreate builds the ten model tables and onUpgrade adds columns to older schemas. getHelper
 * hands every caller one shared instance, created lazily under the class lock, so all DAOs that
 * obtain it share the same connection source.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.database.dao.DatabaseHelper;
import com.norveza.database.dao.SqlTypeEnum;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.CollectionInfo;
import com.norveza.database.model.SearchHistory;
import com.norveza.database.model.UserPrivilegeInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.readhistory.BookReadHistoryInfo;
import com.norveza.service.down.bean.FontInfo;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.AppLog;
import com.norveza.y4.d.db.ChapterDownloadInfo;
import com.norveza.y4.operation.BookOperationInfo;

import java.sql.SQLException;

public class NorvezaDatabaseHelper extends DatabaseHelper {

    private static String TAG = "NorvezaDatabaseHelper";

    private static NorvezaDatabaseHelper mHelper;

    /**
     * Synchronized so two threads making the first call cannot build two helpers; once the
     * instance exists, the context passed on later calls plays no part.
     */
    public static synchronized NorvezaDatabaseHelper getHelper(Context context) {
        if (mHelper == null) {
            mHelper = new NorvezaDatabaseHelper(context);
        }
        return mHelper;
    }

    public NorvezaDatabaseHelper(Context context) {
        // onUpgrade compares oldVersion against this 9, so raising it needs a matching branch
        // there, or older databases keep their current columns.
        super(context, "ishuqi.db", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves an existing table as it is, so a repeated call does
            // not fail on tables already present.
            TableUtils.createTableIfNotExists(connectionSource, BookInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, BookMarkInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, SearchHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, DownloadInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, FontInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, CollectionInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, UserPrivilegeInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ChapterDownloadInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, BookOperationInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, BookReadHistoryInfo.class);
        } catch (SQLException e) {
            // A SQLException skips every table after the failing one and is only logged, so the
            // database can still open with some tables absent.
            AppLog.error(TAG, e.getMessage());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
        AppLog.info("NorvezaDatabaseHelper", "onUpgrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // A negative old version is handled as an error case: debug builds show a toast, and every
        // build returns without migrating.
        if (oldVersion < 0) {
            if (AppConfig.DEBUG) {
                AppLog.debug(TAG, "begin to deal handleDatabaseError in UI");
                ToastHelper.showLongToast(NorvezaApplication.getInstance().getString(R.string.database_error_string));
            }
            return;
        }

        // version 9 adds book_mark_info read_type, bizType, checkup_params and book_info READ_TYPE, CHECKUP_PARAM
        if (oldVersion < 9) {
            // Any old version below 9 runs all five additions, for example upgrading from 8, while
            // a database already at 9 runs none. The book_mark_info integer columns go through the
            // overload with a "0" argument, and the book_info columns go through the one without
            // it.
            alterTableAddColumn(sqLiteDatabase, "book_mark_info", "read_type", "0", SqlTypeEnum.INT);
            alterTableAddColumn(sqLiteDatabase, "book_mark_info", "bizType", "0", SqlTypeEnum.INT);
            alterTableAddColumn(sqLiteDatabase, "book_mark_info", "checkup_params", SqlTypeEnum.TEXT);

            alterTableAddColumn(sqLiteDatabase, "book_info", "READ_TYPE", SqlTypeEnum.INT);
            alterTableAddColumn(sqLiteDatabase, "book_info", "CHECKUP_PARAM", SqlTypeEnum.TEXT);
        }
    }
}
