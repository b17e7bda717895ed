/*
 * Opens the SQLite database that holds user account records, as one shared helper per process. A
 * fresh install creates the user table; an existing database below version 9 gets three new
 * columns. It then marks each logged-in account as the current user.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravadex.android.utils.CommonUtils;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norveza.database.dao.DatabaseHelper;
import com.norveza.database.dao.SqlTypeEnum;
import com.norveza.database.model.DbUserInfo;
import com.norveza.support.global.AppLog;

import java.sql.SQLException;

/**
 * Callers get the single instance through getHelper, because the constructor is private.
 */
public class AccountDatabaseHelper extends DatabaseHelper {
    private static final String TAG = CommonUtils.addSqPrefix("AccountDbHelper");

    private static AccountDatabaseHelper mHelper = null;

    /**
     * This is a lazily created singleton guarded by the class lock. Calls after the first one
     * ignore their context argument.
     */
    public static synchronized AccountDatabaseHelper getHelper(Context context) {
        if (mHelper == null) {
            mHelper = new AccountDatabaseHelper(context);
        }
        return mHelper;
    }

    private AccountDatabaseHelper(Context context) {
        // Version 9 is the schema version. The upgrade branch below uses it as the cutoff.
        super(context, "account.db", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // 创建用户信息表
            TableUtils.createTableIfNotExists(connectionSource, DbUserInfo.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 数据库升级
        if (oldVersion < 9) {
            // The columns must exist before updateLoginAccountAddCurrentUserState runs, because
            // its UPDATE writes is_current_user.
            alterTableAddColumn(database, "user_info", "token", "", SqlTypeEnum.TEXT);
            alterTableAddIntColumn(database, "user_info", "is_current_user", 0);
            alterTableAddIntColumn(database, "user_info", "preferenceGender", 0);

            // 把原来的已登陆账号,等同于当前账户
            updateLoginAccountAddCurrentUserState(database);
        }
    }

    /**
     * 将已登陆的用户，标记成当前用户
     *
     * @param database database
     */
    private void updateLoginAccountAddCurrentUserState(SQLiteDatabase database) {
        // Any failure is logged and swallowed, so the upgrade finishes without the current-user
        // marking. Rows whose login_state is not '1' keep the column default of 0.
        try {
            String sql = "update " + "user_info" + " set is_current_user='1' where login_state='1'";
            database.execSQL(sql);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage());
        }
    }
}
