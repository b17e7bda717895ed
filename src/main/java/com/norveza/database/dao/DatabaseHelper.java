/*
 * Extends ORMLite's Android open helper with migration helpers that add or drop a column only
 * after checking the live table for it. A repeated migration step therefore does nothing the
 * second time. onCreate and onUpgrade do nothing here. The protected helpers are for subclasses
 * that override them. Column presence is read from an empty query's cursor, and a failing query
 * counts as the column being absent.
 */
package com.norveza.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.StringUtils2;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.norveza.support.global.AppLog;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = CommonUtils.addSqPrefix("OrmBaseDatabaseHelper");

    /**
     * 构造方法
     * @param context       上下文
     * @param databaseName  数据库名
     * @param factory       游标工厂
     * @param databaseVersion 版本号
     */
    public DatabaseHelper(
            Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
            int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(
            SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {

    }


    /**
     * 新增表字段
     *
     * @param db           数据库
     * @param tableName    表名
     * @param columnName   字段名
     * @param columnDef    字段默认值
     * @param sqlTypeEnum  类型
     */
    protected void alterTableAddColumn(
            SQLiteDatabase db, String tableName, String columnName, String columnDef,
            SqlTypeEnum sqlTypeEnum) {
        // Skipping when the column exists keeps ALTER from failing on a duplicate column name.
        if (!checkColumnExist(db, tableName, columnName)) {
            StringBuilder sb = new StringBuilder();
            // Builds, for example, "alter table book add price <type> default 0;" from table book,
            // column price and default "0". Names are concatenated unquoted, and the default is
            // appended raw, so a text default must carry its own quotes.
            sb.append("alter table ").append(tableName).append(" add ").append(columnName)
                    .append(" ").append(sqlTypeEnum.getType());
            // An empty default leaves out the default clause entirely. The four-argument overload
            // relies on this by passing "".
            if (!StringUtils2.isEmpty(columnDef)) {
                sb.append(" default ").append(columnDef);
            }
            sb.append(";");
            db.execSQL(sb.toString());
        }
    }

    protected void alterTableAddIntColumn(
            SQLiteDatabase db, String tableName, String columnName, int defaultNum) {
        if (!checkColumnExist(db, tableName, columnName)) {
            StringBuilder sb = new StringBuilder();
            sb.append("alter table ").append(tableName).append(" add ").append(columnName)
                    .append(" ").append(SqlTypeEnum.INT).append(" default ").append(defaultNum).append(";");
            db.execSQL(sb.toString());
        }
    }

    /**
     * 新增表字段
     *
     * @param db           数据库
     * @param tableName    表名
     * @param columnName   字段名
     * @param sqlTypeEnum  类型
     */
    protected void alterTableAddColumn(SQLiteDatabase db, String tableName, String columnName, SqlTypeEnum sqlTypeEnum) {
       alterTableAddColumn(db, tableName,columnName,"",sqlTypeEnum);
    }


    /**
     * 删除列
     *
     * @param db           数据库
     * @param tableName    表名
     * @param columnName   字段名
     */
    protected void alterTableDropColumn(SQLiteDatabase db, String tableName, String columnName) {
        if (checkColumnExist(db, tableName, columnName)) {
            StringBuilder sb = new StringBuilder();
            // Here the column name is wrapped in single quotes, unlike the add helpers.
            sb.append("alter table ").append(tableName).append(" drop column '")
                    .append(columnName).append("';");
            db.execSQL(sb.toString());
        }
    }

    /**
     * 查询列名是否存在
     *
     * @param db           数据库
     * @param tableName    表名
     * @param columnName   字段名
     * @return boolean     存在则返回true
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            // LIMIT 0 returns no rows, but the cursor still carries the column names, so only the
            // schema is read.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = (cursor != null && cursor.getColumnIndex(columnName) != -1);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage());
        } finally {
            // Closing in finally releases the cursor on both the success and the failure path.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
