/*
 * Opens the SQLite database behind local ad records at version 2 and rebuilds its schema from
 * scratch whenever the stored version differs.
 */
package com.elravo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "AdDBHelper";
    private static final String DB_NAME = "ads-info.db";
    private static final int DB_VERSION = 2;

    public AdDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DbSchema.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ad_local_ac");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reuses the upgrade path, so a downgrade, for example from 3 to 2, also drops ad_local_ac
        // and recreates it empty; the version arguments passed along are never read.
        onUpgrade(db, 2, 2);
    }
}
