/*
 * Stores each user's chapter catalog in SQLite tables split by user id and by the last character
 * of the book id, and hands out ORMLite DAOs bound to those tables. getDao builds the table name
 * and checks the table through tableIsExist, which also adds any missing columns via updateTable,
 * or creates it. While the single legacy table still exists, getDao copies the book's rows out of
 * it, then caches the DAO in a shared LRU map. dropCatalogs, dropTable, createTable and the
 * migration helpers all work on the writable SQLiteDatabase of the app's database helper, and the
 * static synchronized methods share the class lock.
 */
package com.norveza.database.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LruCache;

import com.bravadex.android.utils.CommonUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.norveza.app.NorvezaApplication;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.AppLog;

import java.util.List;

/**
 * 表名管理类
 */
public class BookCatalogTableManager {
    private static final String TAG = CommonUtils.addSqPrefix(BookCatalogTableManager.class.getSimpleName());
    /**
     * Holds at most 10 DAOs, one per user and book key; an evicted entry is rebuilt on the next
     * getDao, which repeats the table checks and the migration step.
     */
    private static LruCache<String, RuntimeExceptionDao<BookCataLog, Integer>> mCache = new LruCache(10);
    /**
     * 旧表的表名
     */
    private static final String OLD_TABLE_NAME = "book_catalog";

    /**
     * 同步获取一个dao
     *
     * @param userId 用户id
     * @param bookId 图书id
     * @return 对应进行操作的dao
     */
    public static synchronized RuntimeExceptionDao<BookCataLog, Integer> getDao(String userId, String bookId) {
        RuntimeExceptionDao<BookCataLog, Integer> runtimeExceptionDao = null;
        try {
            String currentTableName = extractTableName(userId, bookId);
            // The userId length prefix keeps the split between the two ids unambiguous even when
            // an id contains ':'; e.g. userId "ab" and bookId "123" give "2:ab:123", and a null
            // bookId gives "2:ab#". Many keys map to one table, since the table name keeps only
            // the bookId's last character.
            String key = (userId == null ? -1 : userId.length()) + ":" + userId
                    + (bookId == null ? "#" : ":" + bookId);
            runtimeExceptionDao = mCache.get(key);
            if (runtimeExceptionDao == null) {
                NorvezaDatabaseHelper dbHelper = NorvezaDatabaseHelper.getHelper((NorvezaApplication
                        .getContext()));

                DatabaseTableConfig<BookCataLog> config = new DatabaseTableConfig<>(BookCataLog.class,
                        currentTableName, null);

                // BaseDaoImpl is abstract, so an empty anonymous subclass is needed; the config
                // points the DAO at the per-user table instead of the class's default table.
                BaseDaoImpl daoImpl = new BaseDaoImpl<BookCataLog, Integer>(dbHelper.getConnectionSource(), config) {
                };
                Dao<BookCataLog, Integer> dao = daoImpl;
                runtimeExceptionDao = new RuntimeExceptionDao<>(dao);

                final SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();

                /**
                 * 当表不存在的时候创建新表
                 */
                if (!tableIsExist(sqliteDatabase, currentTableName)) {
                    createTable(sqliteDatabase, currentTableName);
                }
                /**
                 * 旧表还存在时，把该书的目录迁移到分表中
                 */
                if (tableIsExist(sqliteDatabase, OLD_TABLE_NAME)) {
                    moveOneTable(sqliteDatabase, userId, bookId);
                }
                // The DAO is cached only after table setup succeeded, so a failure makes the next
                // call retry the whole setup.
                mCache.put(key, runtimeExceptionDao);
            }
            AppLog.d(TAG, "getDao:" + userId + "    " + bookId);
            return runtimeExceptionDao;
        } catch (Throwable e) {
            AppLog.errorTrace(TAG, e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds "book_catalog_" + userId + "_" + last character of bookId; e.g. ("u1", "10023") gives
     * "book_catalog_u1_3". An empty or null bookId gives "book_catalog_u1", and a null userId is
     * appended as the text "null".
     */
    public static String extractTableName(String userId, String bookId) {
        StringBuilder builder = new StringBuilder();
        builder.append("book_catalog_");
        builder.append(userId);
        if (!TextUtils.isEmpty(bookId)) {
            builder.append("_").append(bookId.charAt(bookId.length() - 1));
        }
        return builder.toString();
    }

    /**
     * Deletes each listed book's rows from its own table in one transaction and returns the list
     * size, or 0 if any statement fails; endTransaction then rolls everything back because
     * setTransactionSuccessful was never reached. An empty list also returns 0.
     */
    public static synchronized int dropCatalogs(List<BookMarkInfo> infoList) {
        AppLog.d(TAG, "dropCatalogs");
        NorvezaDatabaseHelper dbHelper = NorvezaDatabaseHelper.getHelper((NorvezaApplication
                .getContext()));
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            StringBuilder builder = new StringBuilder();
            for (BookMarkInfo bookMarkInfo : infoList) {
                String currentTableName = extractTableName(bookMarkInfo.getUserId(), bookMarkInfo.getBookId());
                // The builder is cleared each round so statements don't run together.
                builder.delete(0, builder.length());
                builder.append("DELETE FROM ")
                        .append(quoteIdentifier(currentTableName))
                        .append(" WHERE book_id=?;");
                db.execSQL(builder.toString(), new Object[]{bookMarkInfo.getBookId()});
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            AppLog.errorTrace(TAG, e);
            return 0;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return infoList.size();
    }

    /**
     * 用于删除一个表
     *
     * @param dropTableName 分表的表名
     */
    public static synchronized void dropTable(SQLiteDatabase db, String dropTableName) {
        // There is no IF EXISTS here, so dropping a missing table throws to the caller.
        db.execSQL("DROP TABLE " + quoteIdentifier(dropTableName) + ";");
    }

    /**
     * Wraps a name in double quotes and doubles any embedded quote, e.g. a"b becomes "a""b", so
     * the name always forms a single SQL identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * @param year         书的id
     * @param loginname    用户id
     */
    public static void moveOneTable(SQLiteDatabase database, String loginname, String year) {

        // Copies one user's rows for one book from the legacy table into its split table, then
        // deletes them from the legacy table; nothing runs when the split table already has rows
        // for this book.
        String newTableName = extractTableName(loginname, year);
        if (isMoved(database, newTableName, year)) {
            return;
        }

        //插入到新表中
        String insertSql = "INSERT INTO " + quoteIdentifier(newTableName) + "(book_id,chapter_content_url,chapter_id," +
                "chapter_name,chapter_price,chapter_source_url,chapter_state,chapter_word_count,delete_flag," +
                "download_state,isNew,comicsUrls,key,picQuality,oid,pay_mode,pay_state," +
                "picCount,N_READ_HEAD_DOWNLOAD,C_READ_HEAD_URL,source_id,upTime,user_id" +
                ",BE_SHELF,UPDATE_TYPE,CHECKUP_PARAM,volOrder,volume_id) SELECT book_id,chapter_content_url,chapter_id," +
                "chapter_name,chapter_price,chapter_source_url,chapter_state,chapter_word_count,delete_flag," +
                "download_state,isNew,comicsUrls,key,picQuality,oid,pay_mode,pay_state," +
                "picCount,N_READ_HEAD_DOWNLOAD,C_READ_HEAD_URL,source_id,upTime,user_id" +
                ",BE_SHELF,UPDATE_TYPE,CHECKUP_PARAM,volOrder,volume_id FROM " + OLD_TABLE_NAME +
                " WHERE user_id=? AND book_id=?;";
        // Columns not listed, such as extend and C_ORIGINAL_PRICE, are left NULL in the copied
        // rows.
        database.execSQL(insertSql, new Object[]{loginname, year});

        /**
         * 从旧表中删除已迁移的记录
         */
        String deleteSql = "DELETE FROM " + OLD_TABLE_NAME +
                " WHERE user_id=? AND book_id IN (SELECT DISTINCT book_id FROM " +
                quoteIdentifier(newTableName) + " WHERE book_id=?);";

        // Runs after the insert and removes only legacy rows whose book_id now appears in the
        // split table, so if the insert copied nothing, nothing is deleted.
        database.execSQL(deleteSql, new Object[]{loginname, year});
    }

    /**
     * 创建新表
     */
    public static synchronized void createTable(SQLiteDatabase db, String newTableName) {
        // The column set already includes every column updateTable checks for, so a table made
        // here needs no upgrade later; IF NOT EXISTS makes a repeated call a no-op for the table.
        String createTable = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(newTableName)
                + " (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`book_id` VARCHAR " +
                ", " +
                " `chapter_content_url` VARCHAR " +
                ", " +
                "`chapter_id` VARCHAR " +
                ", " +
                "`chapter_name` VARCHAR " +
                ", " +
                "`chapter_price` VARCHAR " +
                ", " +
                "`chapter_source_url` VARCHAR " +
                ", " +
                "`chapter_state` INTEGER " +
                ", " +
                "`chapter_word_count` BIGINT " +
                ", " +
                "`delete_flag` INTEGER " +
                ", " +
                "`download_state` INTEGER " +
                ", " +
                "`extend` VARCHAR " +
                ", " +
                "`isNew` SMALLINT " +
                ", " +
                "`comicsUrls` VARCHAR " +
                ", " +
                "`key` VARCHAR " +
                ", " +
                "`picQuality` INTEGER " +
                ", " +
                "`oid` INTEGER " +
                ", " +
                "`pay_mode` INTEGER " +
                ", " +
                "`pay_state` INTEGER " +
                ", " +
                "`picCount` VARCHAR " +
                ", " +
                "`N_READ_HEAD_DOWNLOAD` INTEGER " +
                ", " +
                "`C_READ_HEAD_URL` VARCHAR " +
                ", " +
                "`source_id` VARCHAR " +
                ", " +
                "`upTime` VARCHAR " +
                ", " +
                "`user_id` VARCHAR " +
                ", " +
                "`volOrder` VARCHAR " +
                ", " +
                "`C_ORIGINAL_PRICE` VARCHAR" +
                ", " +
                "`C_AUTHOR_WORDS_URL` VARCHAR" +
                ", " +
                "`N_TRIAL_CHAPTER` INTEGER" +
                ", " +
                "`N_SAMPLE_LENGTH` BIGINT" +
                ", " +
                "`N_CHAPTER_CONTENT_TYPE` INTEGER" +
                ", " +
                "`N_PAY_TYPE` INTEGER" +
                ", " +
                "`BE_SHELF` INTEGER DEFAULT 1" +
                ", " +
                "`UPDATE_TYPE` INTEGER DEFAULT 2" +
                ", " +
                "`CHECKUP_PARAM` VARCHAR" +
                ", " +
                "`volume_id` VARCHAR" +
                " );";

        db.execSQL(createTable);

        // The CREATE INDEX statement has no IF NOT EXISTS, so a repeat call fails once the index
        // exists; that error and any other index error is swallowed and printed only in debug
        // builds.
        try {
            //在book_id,source_id,_id上创建索引
            String createIndex = "CREATE INDEX " + quoteIdentifier(newTableName + "_data_idx")
                    + " on " + quoteIdentifier(newTableName) +
                    " (book_id, source_id, _id)";

            db.execSQL(createIndex);
        } catch (Throwable e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 在新表中book_id是否存在,避免重复插入
     *
     * @param newTableName 新表的name
     * @param year         书的id
     */
    public static boolean isMoved(SQLiteDatabase database, String newTableName, String year) {
        // A null book id counts as not moved.
        if (year == null) {
            return false;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM ").append(quoteIdentifier(newTableName))
                .append(" WHERE book_id=?;");
        Cursor c = null;
        boolean moved;
        try {
            c = database.rawQuery(builder.toString(), new String[]{year});
            if (c != null) {
                if (c.moveToNext()) {
                    int count = c.getInt(0);
                    // A single row with this book_id is enough to skip the whole migration.
                    if (count > 0) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                } else {
                    moved = false;
                }
            } else {
                moved = false;
            }

            return moved;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 判断表是否存在
     *
     * @param newTableName 新表的name
     * @param db           SQLiteDatabase
     */
    public static boolean tableIsExist(SQLiteDatabase db, String newTableName) {
        boolean result;
        Cursor cursor = null;
        try {
            // Looks the table up in sqlite_master; when a CREATE statement is found it delegates
            // to updateTable, so a true result means the schema may also have been altered.
            String sql = "SELECT * FROM sqlite_master WHERE type ='table' AND name =? ";
            cursor = db.rawQuery(sql, new String[]{newTableName});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String tableSql = cursor.getString(cursor.getColumnIndex("sql"));
                    if (!TextUtils.isEmpty(tableSql)) {
                        result = updateTable(db, newTableName, tableSql);
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Tests each newer column by plain substring match on the stored CREATE text and adds each
     * absent one with ALTER TABLE. Returns true for any non-empty text and false otherwise.
     */
    public static boolean updateTable(SQLiteDatabase db, String newTableName, String tableSql) {
        //检测表是否要升级
        if (!TextUtils.isEmpty(tableSql)) {
            // newTableName now holds the quoted form used in the ALTER statements.
            newTableName = quoteIdentifier(newTableName);
            if (!tableSql.contains("C_ORIGINAL_PRICE")) {
                db.execSQL("ALTER TABLE " + newTableName + " ADD C_ORIGINAL_PRICE VARCHAR");
            }
            if (!tableSql.contains("C_AUTHOR_WORDS_URL")) {
                db.execSQL("ALTER TABLE " + newTableName + " ADD C_AUTHOR_WORDS_URL VARCHAR");
            }
            if (!tableSql.contains("N_TRIAL_CHAPTER")) {
                db.execSQL("ALTER TABLE " + newTableName + " ADD N_TRIAL_CHAPTER INTEGER");
            }
            if (!tableSql.contains("N_SAMPLE_LENGTH")) {
                db.execSQL("ALTER TABLE " + newTableName + " ADD N_SAMPLE_LENGTH BIGINT");
            }
            if (!tableSql.contains("N_CHAPTER_CONTENT_TYPE")) {
                db.execSQL("ALTER TABLE " + newTableName + " ADD N_CHAPTER_CONTENT_TYPE INTEGER");
            }
            if (!tableSql.contains("N_PAY_TYPE")) {
                db.execSQL("ALTER TABLE " + newTableName + " ADD N_PAY_TYPE INTEGER");
            }
            if (!tableSql.contains("BE_SHELF")) {
                db.execSQL("ALTER TABLE " + newTableName + " ADD BE_SHELF INTEGER DEFAULT 1");
            }
            if (!tableSql.contains("UPDATE_TYPE")) {
                db.execSQL("ALTER TABLE " + newTableName + " ADD UPDATE_TYPE INTEGER DEFAULT 2");
            }
            if (!tableSql.contains("CHECKUP_PARAM")) {
                db.execSQL("ALTER TABLE " + newTableName + " ADD CHECKUP_PARAM " + "VARCHAR");
            }
            return true;
        }
        return false;
    }
}
