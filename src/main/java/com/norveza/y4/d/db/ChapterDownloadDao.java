/*
 * Reads and writes chapter_download_info rows for the ChapterDownloadInfo entity through one
 * lazily created instance. Queries and deletes go through an ORMLite RuntimeExceptionDao and
 * filter on user, book, chapter, business type, speaker or download task ID. Where they check
 * arguments, bad input returns null for queries and 0 for deletes; a SQLException is logged and
 * gives null or -1. Saving is an upsert: saveChapters looks up each record with
 * queryExistingChapter, then sends new ones to a single multi-row INSERT and existing ones to a
 * compiled UPDATE keyed by I_ID. Both writes are raw SQL on the helper's writable database, each
 * inside its own transaction.
 */
package com.norveza.y4.d.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadDao extends BaseDao {

    /**
     * Set by the first getInstance call and reused by all later calls.
     */
    private static ChapterDownloadDao instance;
    /**
     * Source of both mDao, used for ORMLite queries and deletes, and the writable SQLiteDatabase
     * used by the raw insert and update paths.
     */
    private NorvezaDatabaseHelper dbHelper;
    private RuntimeExceptionDao<ChapterDownloadInfo, Integer> mDao;
    private static final String TAG = CommonUtils.addSqPrefix("ChapterDownloadDao");

    private ChapterDownloadDao() {
        dbHelper = NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication());

        mDao = dbHelper.getRuntimeExceptionDao(ChapterDownloadInfo.class);
    }

    /**
     * 双重检测单例模式
     */
    public static ChapterDownloadDao getInstance() {
        // The whole body runs under the class lock, so concurrent first calls build only one
        // instance; each later call still takes the lock before returning the cached one.
        synchronized (ChapterDownloadDao.class) {
            if (instance == null) {
                synchronized (ChapterDownloadDao.class) {
                    if (null == instance) {
                        instance = new ChapterDownloadDao();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * 根据用户ID、书籍ID和章节ID查询章节下载信息
     */
    public List<ChapterDownloadInfo> queryChapters(String userId, String bookId, List<String> chapterId, String bussinessType, String speaker) {
        // A missing user or book, or a null or empty chapter list, returns null rather than an
        // empty list, so callers must check for null.
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(bookId)
                || null == chapterId || chapterId.isEmpty()) {
            return null;
        }

        List<ChapterDownloadInfo> downloadInfos = null;
        QueryBuilder<ChapterDownloadInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<ChapterDownloadInfo, Integer> where = builder.where();
            where.eq("C_USER_ID", userId);
            where.and().eq("C_BOOK_ID", bookId);
            // The bussinessType argument is compared with C_DOWNLOAD_TYPE here, not
            // C_BUSINESS_TYPE; an empty value drops this filter.
            if (!TextUtils.isEmpty(bussinessType)) {
                where.and().eq("C_DOWNLOAD_TYPE", bussinessType);
            }
            where.and().in("C_CHAPTER_ID", chapterId);
            // An empty speaker drops the speaker filter, so rows for every speaker of those
            // chapters are returned.
            if (!TextUtils.isEmpty(speaker))
                where.and().eq("C_BOOK_SPEAKER", speaker);

            // C_CHAPTER_ID holds strings, so this ascending order is textual: IDs 9, 10 and 2 come
            // back as 10, 2, 9.
            builder.orderBy("C_CHAPTER_ID", true);
            downloadInfos = builder.query();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        // Null after a logged SQLException; an empty list when no row matches.
        return downloadInfos;
    }

    /**
     * 根据下载任务ID查询章节下载信息
     */
    public ChapterDownloadInfo queryByDownloadId(long downloadId) {
        ChapterDownloadInfo chapterDownloadInfo = null;
        QueryBuilder<ChapterDownloadInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<ChapterDownloadInfo, Integer> where = builder.where();
            where.eq("L_DOWNLOAD_ID", downloadId);
            builder.orderBy("C_CHAPTER_ID", true);
            List<ChapterDownloadInfo> chapters = builder.query();
            // Several rows can share one download ID; only the first in text order of chapter ID
            // is returned, and null means none matched or the query failed.
            if (null != chapters && !chapters.isEmpty()) {
                chapterDownloadInfo = chapters.get(0);
            }
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return chapterDownloadInfo;
    }

    /**
     * 根据用户ID和业务类型列表查询章节下载信息
     */
    public List<ChapterDownloadInfo> queryByUserAndTypes(String userId, List<String> businessTypes) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        List<ChapterDownloadInfo> downloadInfos = null;
        QueryBuilder<ChapterDownloadInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<ChapterDownloadInfo, Integer> where = builder.where();
            where.eq("C_USER_ID", userId);
            // A null or empty type list leaves only the user filter, which returns all of that
            // user's rows.
            if (businessTypes != null && !businessTypes.isEmpty()) {
                where.and().in("C_BUSINESS_TYPE", businessTypes);
            }

            // Adding 0 makes SQLite compare chapter IDs as numbers, so 9, 10 and 2 sort as 2, 9,
            // 10, unlike the text order used by the other queries; an ID without leading digits
            // counts as 0.
            builder.orderByRaw("C_CHAPTER_ID+0 asc");
            downloadInfos = builder.query();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return downloadInfos;
    }

    public List<ChapterDownloadInfo> queryByBookAndBusinessType(String userId, String bookId, String businessType) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return null;
        }

        List<ChapterDownloadInfo> downloadInfos = null;
        QueryBuilder<ChapterDownloadInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<ChapterDownloadInfo, Integer> where = builder.where();
            where.eq("C_USER_ID", userId);
            where.and().eq("C_BOOK_ID", bookId);
            // Only user and book are required; an empty businessType returns the book's rows of
            // every business type.
            if (!TextUtils.isEmpty(businessType)) {
                where.and().eq("C_BUSINESS_TYPE", businessType);
            }

            builder.orderBy("C_CHAPTER_ID", true);
            downloadInfos = builder.query();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return downloadInfos;
    }

    /**
     * 根据下载任务ID列表删除章节下载信息
     */
    public int deleteByDownloadIds(List<Long> downloadIds) {
        if (null == downloadIds || downloadIds.isEmpty()) {
            return 0;
        }
        // Result codes: 0 for a null or empty ID list, -1 after a logged SQLException, otherwise
        // the number of rows deleted.
        int result = -1;
        DeleteBuilder<ChapterDownloadInfo, Integer> builder = mDao.deleteBuilder();
        try {
            builder.where().in("L_DOWNLOAD_ID", downloadIds);
            result = builder.delete();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return result;
    }

    /**
     * 根据用户ID、书籍ID和业务类型删除章节下载信息
     */
    public int deleteByBookAndBusinessType(String userId, String bookId, String businessType) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return 0;
        }

        // Same result codes as deleteByDownloadIds; businessType is always added to the filter,
        // even when empty.
        int result = -1;
        DeleteBuilder<ChapterDownloadInfo, Integer> builder = mDao.deleteBuilder();
        try {
            Where<ChapterDownloadInfo, Integer> where = builder.where();
            where.eq("C_USER_ID", userId);
            where.and().eq("C_BOOK_ID", bookId);
            where.and().eq("C_BUSINESS_TYPE", businessType);
            result = builder.delete();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return result;
    }

    /**
     * 根据用户ID、书籍ID和章节ID查询已存在的章节下载信息
     *
     * @param voiceType 需要区分语音类型
     */
    public List<ChapterDownloadInfo> queryExistingChapter(String userId, String bookId, String chapterId, String bussinessType, String voiceType) {
        // An empty user, book or chapter ID returns null, which saveChapters reads as not stored
        // yet, so that record is inserted.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return null;
        }

        List<ChapterDownloadInfo> downloadInfos = null;
        QueryBuilder<ChapterDownloadInfo, Integer> builder = mDao.queryBuilder();
        try {
            // Every argument becomes an equality filter, so an empty voiceType matches only rows
            // whose C_BOOK_SPEAKER is empty, the entity's default; these five values are the key
            // saveChapters uses to choose between insert and update.
            Where<ChapterDownloadInfo, Integer> where = builder.where();
            where.eq("C_USER_ID", userId);
            where.and().eq("C_BOOK_ID", bookId);
            where.and().eq("C_CHAPTER_ID", chapterId);
            where.and().eq("C_BUSINESS_TYPE", bussinessType);
            where.and().eq("C_BOOK_SPEAKER", voiceType);

            downloadInfos = builder.query();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return downloadInfos;
    }

    /**
     * 保存章节下载信息到数据库
     * 将要添加到下载表中的数据，和该表现有的数据进行对照
     * 如果已存在，执行更新；如果不存在，执行新增
     */
    public void saveChapters(List<ChapterDownloadInfo> infos) {
        if (null != infos && !infos.isEmpty()) {
            List<ChapterDownloadInfo> insertInfoList = new ArrayList<>();
            List<ChapterDownloadInfo> updateInfoList = new ArrayList<>();
            // Each non-null record costs one lookup query before any write, so two records with
            // the same key in one call both land in insertInfoList and are both inserted.
            for (ChapterDownloadInfo info : infos) {
                if (null == info) {
                    continue;
                }
                List<ChapterDownloadInfo> existInfoList = queryExistingChapter(info.getUserId(), info.getBookId(), info.getChapterId(), info.getBusinessType(),info.getSpeaker());
                if (null == existInfoList || existInfoList.isEmpty()) {
                    insertInfoList.add(info);
                } else {
                    // The existing row's I_ID is written into the caller's object, which
                    // updateChapters then uses in its WHERE clause; if several rows match, only
                    // the first is updated.
                    info.setId(existInfoList.get(0).getId());
                    updateInfoList.add(info);
                }
            }
            // Inserts and updates run as two separate transactions, so a failure in updateChapters
            // does not undo rows already inserted.
            if (!insertInfoList.isEmpty()) {
                insertChapters(insertInfoList);
            }
            if (!updateInfoList.isEmpty()) {
                updateChapters(updateInfoList);
            }
        }
    }

    /**
     * 更新章节下载信息
     */
    private void updateChapters(List<ChapterDownloadInfo> infos) {
        SQLiteDatabase db = null;
        SQLiteStatement stat = null;
        try {
            db = dbHelper.getWritableDatabase();
            // All thirteen data columns are overwritten, including L_CREATE_TIME, so an update
            // replaces the stored creation time with the value on the incoming record.
            String sql = "update chapter_download_info set C_USER_ID = ? ,C_BOOK_ID = ? ,C_BOOK_NAME = ? ,C_CHAPTER_ID = ? ,C_BOOK_DETAIL = ? ,L_DOWNLOAD_ID = ? ,C_DOWNLOAD_URL = ? ,L_TOTAL_SIZE = ? ,C_DOWNLOAD_TYPE = ? ,C_BUSINESS_TYPE = ? ,C_BUSINESS_ID = ? ,L_CREATE_TIME = ? ,C_BOOK_SPEAKER = ?  where I_ID = ? ";
            stat = db.compileStatement(sql);

            // The statement is compiled once and rebound for each record inside one transaction;
            // indexes 1 to 14 are all bound again for every record.
            db.beginTransaction();
            for (ChapterDownloadInfo info : infos) {
                stat.bindString(1, info.getUserId());
                stat.bindString(2, info.getBookId());
                stat.bindString(3, info.getBookName());
                stat.bindString(4, info.getChapterId());
                stat.bindString(5, info.getDetail());
                stat.bindLong(6, info.getDownloadId());
                stat.bindString(7, info.getDownloadUrl());
                stat.bindLong(8, info.getTotalSize());
                stat.bindString(9, info.getDownloadType());
                stat.bindString(10, info.getBusinessType());
                stat.bindString(11, info.getBusinessId());
                stat.bindLong(12, info.getCreateTime());
                stat.bindString(13, info.getSpeaker());

                // I_ID is bound as text from the int id that saveChapters copied from the existing
                // row.
                stat.bindString(14, String.valueOf(info.getId()));
                long rowId = stat.executeUpdateDelete();

                if (rowId < 0) {
                    break;
                }
            }
            // Reached only if no record threw; an exception skips this line, so endTransaction
            // rolls back every update in the batch and the error is only logged.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        } finally {
            if (null != stat) {
                stat.close();
            }
            if (null != db) {
                try {
                    // Commits if setTransactionSuccessful ran, otherwise rolls back; an error here
                    // is printed, not rethrown.
                    db.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 插入章节下载信息
     */
    private void insertChapters(List<ChapterDownloadInfo> infos) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // All records go into one INSERT statement, each value quoted by toSqlValue; for two
            // records the text ends as VALUES (...),(...);
            StringBuilder insertString = new StringBuilder();
            insertString.append("INSERT INTO chapter_download_info(C_USER_ID,C_BOOK_ID,C_BOOK_NAME,C_CHAPTER_ID,C_BOOK_DETAIL,L_DOWNLOAD_ID,C_DOWNLOAD_URL,L_TOTAL_SIZE,C_DOWNLOAD_TYPE,C_BUSINESS_TYPE,C_BUSINESS_ID,L_CREATE_TIME,C_BOOK_SPEAKER) VALUES ");

            int i = 0;
            for (ChapterDownloadInfo info : infos) {
                insertString.append("(");
                insertString.append(toSqlValue(info.getUserId()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getBookId()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getBookName()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getChapterId()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getDetail()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getDownloadId()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getDownloadUrl()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getTotalSize()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getDownloadType()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getBusinessType()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getBusinessId()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getCreateTime()));
                insertString.append(",");
                insertString.append(toSqlValue(info.getSpeaker()));
                insertString.append(")");

                // A comma separates rows but is not appended after the last one: with three
                // records, commas follow rows with i at 0 and 1, and none follows the row with i
                // at 2.
                if (i < infos.size() - 1) {
                    insertString.append(",");
                }
                i++;
            }
            insertString.append(";");

            // The single execSQL inserts all rows or, if it throws, none; new I_ID values are not
            // read back, so the inserted objects keep their in-memory id.
            db.beginTransaction();
            db.execSQL(insertString.toString());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        } finally {
            if (null != db) {
                try {
                    db.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 转为SQL字符串字面量，内部单引号转义
     */
    private static String toSqlValue(Object value) {
        // Each value becomes a quoted SQL text literal with single quotes doubled, so it's becomes
        // 'it''s' and the number 42 becomes '42'; a null field becomes the text 'null' rather than
        // SQL NULL.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public List<ChapterDownloadInfo> queryByBusiness(String businessType, String businessId) {
        // Both business type and business ID are required; either one empty returns null.
        if (TextUtils.isEmpty(businessType) || TextUtils.isEmpty(businessId)) {
            return null;
        }

        List<ChapterDownloadInfo> downloadInfos = null;
        QueryBuilder<ChapterDownloadInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<ChapterDownloadInfo, Integer> where = builder.where();
            where.eq("C_BUSINESS_TYPE", businessType);
            where.and().eq("C_BUSINESS_ID", businessId);

            downloadInfos = builder.query();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return downloadInfos;
    }
}
