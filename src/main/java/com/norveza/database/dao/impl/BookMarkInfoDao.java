/*
 * Keeps bookmark rows in book_mark_info through one shared instance, using ORMLite builders on a
 * RuntimeExceptionDao for single rows and hand-built SQL on the writable SQLiteDatabase for
 * batches. Saves delete the rows that match a key chosen by book_type, then insert, either inside
 * a Callable given to BaseDao.openTransactionManager or inside a raw SQLite transaction.
 * change_type holds sync state: many reads skip BookMarkInfo.getBookShelfChangeType(3), and
 * deleting several types rewrites that column instead of removing the row. After saves,
 * delMoreBookMark drops the oldest rows above BookMarkInfoManager's limit. Most failures are
 * logged and end in -1, null or nothing.
 */
package com.norveza.database.dao.impl;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.base.report.error.ReportContext;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.common.utils.AppPrefs;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class BookMarkInfoDao extends BaseDao {
    /**
     * Log tag shared by most AppLog calls in this class; a few calls pass their own literal tag
     * instead.
     */
    private static final String TAG = CommonUtils.addSqPrefix("BookMarkInfoDao");

    /**
     * Created with the instance from the helper for the application context. Every ORMLite query,
     * update and delete below goes through it, while the raw-SQL batch methods take the writable
     * database from the same helper. Being a RuntimeExceptionDao, its create, delete and updateRaw
     * throw runtime exceptions rather than SQLException on failure.
     */
    private RuntimeExceptionDao<BookMarkInfo, Integer> mDao = NorvezaDatabaseHelper.getHelper(
            AppContextHolder.getApplication()).getRuntimeExceptionDao(BookMarkInfo.class);

    /**
     * Written only inside the synchronized getInstance, so concurrent first callers share one
     * instance.
     */
    private static BookMarkInfoDao mInstance;

    /**
     * syncType codes read by getUpdateBookMarkList: this one selects rows of types 1, 9 and 13,
     * and SYN_TYPE_SHENMA selects type 11.
     */
    public static final int SYN_TYPE_NORVEZA = 100;
    public static final int SYN_TYPE_SHENMA = 200;

    public static final int SYN_TYPE_NORVEZA_AND_WRITER = 300;

    public synchronized static BookMarkInfoDao getInstance() {
        if (null == mInstance) {
            mInstance = new BookMarkInfoDao();
        }
        return mInstance;
    }

    /**
     * Declared to throw Throwable, which is why every raw-SQL method wraps its whole body in catch
     * (Throwable) and ends the transaction in finally.
     */
    private SQLiteDatabase getWritableDatabase() throws Throwable {
        final NorvezaDatabaseHelper helper = NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication());
        return helper.getWritableDatabase();
    }

    /**
     * Turns a Java string into a SQL literal for hand-built statements. Null becomes the keyword
     * NULL. Any other value is quoted by sqlEscapeString with inner quotes doubled, so a'b becomes
     * 'a''b'.
     */
    private static String sqlLiteral(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Called from every raw-SQL finally block. The null, isOpen and inTransaction checks let it
     * run even when getWritableDatabase threw or the failure came before beginTransaction.
     * endTransaction commits only if setTransactionSuccessful was reached; otherwise the work is
     * rolled back. Errors from ending are printed, not rethrown, so they do not replace the one
     * already logged.
     */
    private void endDatabaseTransaction(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fills a missing add time (0) before saving. It looks up the stored bookmark by book id and
     * read type through BookMarkInfoManager. A nonzero stored time is copied and true is returned;
     * otherwise the current time in milliseconds is set and false is returned. A bookmark that
     * already has an add time, or a null argument, is left alone and gives false. Example:
     * incoming addTime 0 with stored addTime 5000 gives addTime 5000 and true.
     */
    private boolean resetBookMarkAddTimeValue(BookMarkInfo bookMarkInfo) {
        if (bookMarkInfo != null && bookMarkInfo.getAddTime() == 0) {
            BookMarkInfo BookMarkInfoDB = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookMarkInfo.getBookId(),
                    bookMarkInfo.getReadType());

            if (BookMarkInfoDB != null && BookMarkInfoDB.getAddTime() != 0) {
                bookMarkInfo.setAddTime(BookMarkInfoDB.getAddTime());
                return true;
            } else {
                bookMarkInfo.setAddTime(System.currentTimeMillis());
            }
        }
        return false;
    }

    /**
     * 添加书签
     */
    public int saveBookMark(BookMarkInfo bookMark) {
        // A null bookmark is rejected with the same -1 the save helpers use for failure.
        if (null == bookMark) {
            return -1;
        }

        int bookType = bookMark.getBookType();

        // True only when the add time was taken from the stored copy, and the bookmark is then
        // given change type getBookShelfChangeType(2). A freshly stamped time leaves changeType as
        // the caller set it.
        if (resetBookMarkAddTimeValue(bookMark)) {
            bookMark.setChangeType(BookMarkInfo.getBookShelfChangeType(2));
        }

        // A local book (type 4) is replaced by its file path, every other type by its book id.
        // The result is the number of rows deleted before the insert, or -1 on failure.
        int ret = bookType == 4 ? saveLocalBookMark(bookMark) : saveNorvezaBookMark(bookMark);

        AppLog.info(
                TAG,
                "book " + bookMark.getBookName() + "  save state : " + ret
                        + "  userid : " + bookMark.getUserId() + " book id" + bookMark.getBookId()
                        + "   author : " + bookMark.getAuthor() + "   changeType : "
                        + bookMark.getChangeType() + " type :  " + bookType);

        // 书签数量超过限制时，删除多余书签
        if (0 == ret) {
            // A result of 0 means the key matched no old row, so the table gained one row; only
            // then can it pass the limit and need trimming. Replacing an existing row (ret above
            // 0) or failing (-1) skips the trim.
            String userId = bookMark.getUserId();
            delMoreBookMark(userId);
        }

        return ret;
    }

    /**
     * 批量保存书签：先删除已有记录，再插入
     */
    public void saveBookMark(String userId, List<BookMarkInfo> bookMarkInfoList) {
        // Null or empty input writes nothing and also skips the trim at the end.
        if (bookMarkInfoList == null || bookMarkInfoList.isEmpty()) {
            return;
        }

        // Bookmarks are grouped by type so that each group can be written with one DELETE and one
        // multi-row INSERT instead of a statement per row.
        List<BookMarkInfo> mNorvezaBookDatas = new ArrayList<BookMarkInfo>();
        List<BookMarkInfo> mWriterDatas = new ArrayList<BookMarkInfo>();
        List<BookMarkInfo> mLocalBookMarks = new ArrayList<BookMarkInfo>();
        List<BookMarkInfo> mBookBagDatas = new ArrayList<BookMarkInfo>();
        List<BookMarkInfo> mShenmaList = new ArrayList();
        List<BookMarkInfo> mNewShenmaList = new ArrayList();

        for (BookMarkInfo bookMark : bookMarkInfoList) {
            int bookType = bookMark.getBookType();
            // Same add-time handling as the single save, done before grouping so the INSERT
            // carries the final addTime and changeType.
            if (resetBookMarkAddTimeValue(bookMark)) {
                bookMark.setChangeType(BookMarkInfo.getBookShelfChangeType(2));
            }

            // Routes each bookmark by book type. Types 1, 7, 9, 13 and 14 share the replace rule
            // of batchSaveNorvezaBookMark; 15, 4 and 3 each have their own key.
            if (bookType == 9
                    || bookType == 1
                    || bookType == 7
                    || bookType == 13
                    || bookType == 14) {
                mNorvezaBookDatas.add(bookMark);

            } else if (bookType == 15) {
                // 作家专区书
                mWriterDatas.add(bookMark);
            } else if (bookType == 4) {
                mLocalBookMarks.add(bookMark);
            } else if (bookType == 3) {
                mBookBagDatas.add(bookMark);
            } else if (bookType == 10 || bookType == 8) {
                // Types 10 and 8 are collected apart but written below by batchSaveWriterBookMark,
                // so they are replaced by book id, type and user like type 15.
                mShenmaList.add(bookMark);
            } else if (bookType == 11 || bookType == 12) {
                // Types 11 and 12 are saved one at a time by saveNewShenMaMark, which replaces by
                // book name and author. A bookmark whose type is not named in this chain lands in
                // no list and is not stored.
                mNewShenmaList.add(bookMark);
            }
        }

        // Each batch call opens and ends its own raw transaction, so a failure in one group is
        // logged and rolled back without stopping the groups after it; empty groups return at
        // once.
        batchSaveNorvezaBookMark(mNorvezaBookDatas);
        batchSaveWriterBookMark(mWriterDatas);
        batchSaveLocalBookMark(mLocalBookMarks);
        batchSaveBookBagMark(mBookBagDatas);
        batchSaveWriterBookMark(mShenmaList);
        // Each of these goes through its own openTransactionManager call, and its return value is
        // not used here.
        for (BookMarkInfo bookMark : mNewShenmaList) {
            saveNewShenMaMark(bookMark);
        }

        //保存完成 删除超出部分
        delMoreBookMark(userId);
    }

    /**
     * Imports bookmarks with a plain multi-row INSERT and no delete step, each first marked with
     * change type getBookShelfChangeType(1); no trim follows.
     */
    public void saveOldBookMarks(List<BookMarkInfo> bookMarks) {
        if (bookMarks == null || bookMarks.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try{
            db = getWritableDatabase();
            for (BookMarkInfo bookMark : bookMarks) {
                AppLog.error("devlog", "导入老书签  uid="+bookMark.getUserId());
                bookMark.setChangeType(BookMarkInfo.getBookShelfChangeType(1));
            }
    
            // The SQL text is built before beginTransaction, so a failure while building it never
            // leaves a transaction open.
            String sql = getSaveBookMarkSql(bookMarks);
    
            db.beginTransaction();
            db.execSQL(sql);
     
            db.setTransactionSuccessful();
        }catch(Throwable e){
            AppLog.errorTrace(TAG, e);
        }finally{
            endDatabaseTransaction(db);
        }
    }

    /**
     * 书签数量超过上限时，按更新时间从早到晚删除多余书签
     */
    private void delMoreBookMark(String userId) {
        // Counts the rows that share the limit and deletes the oldest surplus. Which rows count
        // depends on whether a user id is given; types 13 and 14 are counted in neither case.
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        // Without a user id the count takes types 1, 7, 4 and 3 of every user.
        if (TextUtils.isEmpty(userId)) {
            try {
                Where<BookMarkInfo, Integer> where = builder.where();
                where.or(where.eq("book_type", 1),
                        where.eq("book_type", 7),
                        where.eq("book_type", 4),
                        where.eq("book_type", 3));
                // Ascending update_time puts the oldest rows first, which the delete loop relies
                // on.
                builder.orderBy("update_time", true);
            } catch (SQLException e) {
                AppLog.errorTrace(TAG, e);
            }
        } else {
            // With a user id the count takes that user's rows of types 11, 12, 1, 7, 9, 15, 8 and
            // 10, plus rows of types 4 and 3 whatever their user_id.
            try {
                Where<BookMarkInfo, Integer> where = builder.where();
                where.or(
                        where.and(
                                where.or(where.eq("book_type", 11),
                                where.eq("book_type", 12),
                                where.eq("book_type", 1),
                                where.eq("book_type", 7),
                                where.eq("book_type", 9),
                                where.eq("book_type", 15),
                                where.eq("book_type", 8),
                                where.eq("book_type", 10)),
                                where.eq("user_id", userId)),
                        where.or(where.eq("book_type", 4),
                                where.eq("book_type", 3)));
                 builder.orderBy("update_time", true);
            } catch (SQLException e) {
                AppLog.errorTrace(TAG, e);
            }
        }
        try {
            final List<BookMarkInfo> list = builder.query();
            // The limit is read from BookMarkInfoManager on every call, so a changed limit applies
            // on the next save.
            int limitCount = BookMarkInfoManager.getInstance().getBookMarkLimit();
            if (list != null && list.size() > limitCount) {
                // Example: with a limit of 100 and 103 counted rows, del is 3 and the three rows
                // with the smallest update_time are deleted; at 100 rows or fewer nothing is
                // deleted.
                final int del = list.size()- limitCount;
                try {
                    Callable<Void> task = new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            for (int i = 0; i < del; i++) {
                                BookMarkInfo oldBook = list.get(i);
                                mDao.delete(oldBook);
                            }
                            return null;
                        }
                    };
                    // The deletes are handed as one task to openTransactionManager; an exception
                    // from it is logged, not thrown.
                    openTransactionManager(NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), task);
                } catch (Exception e) {
                    AppLog.errorTrace(TAG, e);
                }
            }
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * 保存书包书签
     */
    private int saveBookBagMark(BookMarkInfo bookMark) {
        // Replaces a row keyed on book id and book type only, without the user id, and returns the
        // number of rows deleted before the create, or -1 for null input or any exception.
        if (bookMark == null) {
            return -1;
        }
        Callable<Integer> callable = new Callable<Integer>() {
            public Integer call() throws Exception {
                DeleteBuilder<BookMarkInfo, Integer> deleteBuilder = mDao.deleteBuilder();
                Where<BookMarkInfo, Integer> where = deleteBuilder.where();
                where.eq("book_id", bookMark.getBookId());
                where.and().eq("book_type", bookMark.getBookType());
                int ret = deleteBuilder.delete();
                // The new row is created after the delete inside the same task, so ret counts only
                // older rows.
                mDao.create(bookMark);
                return ret;
            }
        };
        try {
            // The task's Integer result is cast back from what openTransactionManager returns.
            return (Integer) openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), callable);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        }
    }

    /*
     * 书包书签
     */
    private void batchSaveBookBagMark(List<BookMarkInfo> bookBagMarks) {
        // Replaces a batch of book-bag rows: one DELETE for all keys, then one INSERT for all
        // bookmarks, inside a single SQLite transaction.
        if (bookBagMarks == null || bookBagMarks.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            // Builds one condition per bookmark joined by OR, keyed on book id and type but not
            // user. Example for ids a and b of type 3: DELETE FROM book_mark_info WHERE (book_id =
            // 'a' AND book_type = 3) OR (book_id = 'b' AND book_type = 3);
            StringBuilder deleteSql = new StringBuilder();
            deleteSql.append("DELETE FROM ").append("book_mark_info")
                    .append(" WHERE ");
            int index = 0;
            int totalCount = bookBagMarks.size();
            for (BookMarkInfo bookMark : bookBagMarks) {
                deleteSql.append("(").append("book_id")
                        .append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(bookMark.getBookId())))
                        .append(" AND ").append("book_type")
                        .append(" = ").append(bookMark.getBookType())
                        .append(")");

                // The separator goes after every item except the last, so n items give n-1 ORs and
                // no trailing one.
                if (index < totalCount - 1) {
                    deleteSql.append(" OR ");
                }

                index++;
            }
            deleteSql.append(";");
            String deleteSqlStr = deleteSql.toString();

            String insertSqlStr = getSaveBookMarkSql(bookBagMarks);

            // Both statements run between beginTransaction and setTransactionSuccessful. If the
            // INSERT throws, the catch skips setTransactionSuccessful and endDatabaseTransaction
            // rolls back the DELETE too, so old rows are not lost without their replacements.
            db.beginTransaction();
            // 先批量删除，再进行插入
            db.execSQL(deleteSqlStr);

            db.execSQL(insertSqlStr);

            db.setTransactionSuccessful();
        }catch(Throwable e){
            AppLog.errorTrace(TAG, e);
        }finally{
            endDatabaseTransaction(db);
        }
    }

    /*
     * 本地书
     */
    private int saveLocalBookMark(BookMarkInfo bookMark) {
        // Rejects null, a type other than 4, or an empty file path with -1, because the file path
        // is the key for the replace.
        if (bookMark == null || bookMark.getBookType() != 4
                ||
                TextUtils.isEmpty(bookMark.getFilePath())) {
            return -1;
        }
        Callable<Integer> callable = new Callable<Integer>() {
            public Integer call() throws Exception {
                // The key is file_path with book_type 4, regardless of user id or book id; the
                // count of deleted rows is returned, 0 when the path was new.
                DeleteBuilder<BookMarkInfo, Integer> deleteBuilder = mDao.deleteBuilder();
                Where<BookMarkInfo, Integer> where = deleteBuilder.where();
                where.eq("file_path", bookMark.getFilePath());
                where.and().eq("book_type", 4);
                int ret = deleteBuilder.delete();
                mDao.create(bookMark);
                return ret;
            }
        };
        try {
            return (Integer) openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), callable);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        }
    }

    /*
     * 本地书
     */
    private void batchSaveLocalBookMark(List<BookMarkInfo> localBookMarks) {
        // Batch form of saveLocalBookMark: all paths go into one IN list, followed by one
        // multi-row INSERT in the same transaction.
        if (localBookMarks == null || localBookMarks.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            // Example for paths /a and /b: DELETE FROM book_mark_info WHERE file_path IN
            // ('/a','/b') AND book_type = 4;
            StringBuilder deleteSql = new StringBuilder();
            deleteSql.append("DELETE FROM ").append("book_mark_info")
                    .append(" WHERE ").append("file_path")
                    .append(" IN (");
            int index = 0;
            int totalCount = localBookMarks.size();
            for (BookMarkInfo bookMark : localBookMarks) {
                String filePath = bookMark.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    // Single quotes are doubled by hand here because the path is wrapped in plain
                    // apostrophes rather than passed through sqlEscapeString; a path it's.txt
                    // becomes 'it''s.txt'.
                    filePath = filePath.replaceAll("'", "''");
                }
                deleteSql.append("'").append(filePath).append("'");

                if (index < totalCount - 1) {
                    deleteSql.append(",");
                }

                index++;
            }
            deleteSql.append(")").append(" AND ")
                    .append("book_type")
                    .append(" = ").append(4)
                    .append(";");

            String deleteSqlStr = deleteSql.toString();

            String insertSqlStr = getSaveBookMarkSql(localBookMarks);

            // Same delete-then-insert transaction as batchSaveBookBagMark, so a failed INSERT also
            // undoes the DELETE.
            db.beginTransaction();

            // 先批量删除，再进行插入
            db.execSQL(deleteSqlStr);

            db.execSQL(insertSqlStr);

            db.setTransactionSuccessful();
        }catch(Throwable e){
            AppLog.errorTrace(TAG, e);
        }finally{
            endDatabaseTransaction(db);
        }
    }

    private int saveNewShenMaMark(BookMarkInfo bookMark) {
        // Book name and author form the key for these rows, so if either is empty the method
        // returns -1 without touching the database.
        if (bookMark == null || TextUtils.isEmpty(bookMark.getBookName()) || TextUtils
                .isEmpty(bookMark.getAuthor())) {
            return -1;
        }
        Callable<Integer> callable = new Callable<Integer>() {
            public Integer call() throws Exception {
                DeleteBuilder<BookMarkInfo, Integer> deleteBuilder = mDao.deleteBuilder();
                Where<BookMarkInfo, Integer> where = deleteBuilder.where();
                // getShenMaWhere matches the same name and user with type 11 or 12, and an author
                // that equals this one or is empty, the text null, or NULL, so rows stored without
                // an author are replaced as well.
                getShenMaWhere(where, bookMark.getBookName(), bookMark.getAuthor(),
                        bookMark.getUserId());
                int ret = deleteBuilder.delete();
                // insertDBWithBookId creates the row only when the bookmark has a book id; the
                // delete count is returned either way.
                insertDBWithBookId(mDao, bookMark);
                return ret;
            }
        };
        try {
            return (Integer) openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), callable);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        }
    }

    /**
     * Replaces one bookmark of any type other than 4 passed by saveBookMark, keyed on book type,
     * book id, user id and read type. It returns the number of rows deleted, or -1 on null input
     * or any exception.
     */
    private int saveNorvezaBookMark(final BookMarkInfo bookMark) {
        if (null == bookMark) {
            return -1;
        }

        // AppPrefs.saveTempCatalog runs before the task and outside it, so it is not undone if the
        // replace fails.
        AppPrefs.saveTempCatalog(AppContextHolder.getApplication(), bookMark.getBookId(), bookMark.getUserId(), "",
                bookMark.getBookClass());

        final int bookType = bookMark.getBookType();

        try {
            Callable<Integer> task = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    DeleteBuilder<BookMarkInfo, Integer> deleteBuilder = mDao.deleteBuilder();
                    Where<BookMarkInfo, Integer> where = deleteBuilder.where();

                    // Type 9 clears rows of types 1, 9, 13 and 14 for the same book, user and read
                    // type, so the new type 9 row is the only one left. ORMLite keeps the OR group
                    // together, so the ANDs below apply to all four types. Any other type clears
                    // only rows of its own type.
                    if (bookType == 9) {
                        where.or(where.eq("book_type", 1),
                                where.eq("book_type", 9),
                                where.eq("book_type", 13),
                                where.eq("book_type", 14));
                    } else {
                        where.eq("book_type", bookType);
                    }
                    where.and().eq("book_id", bookMark.getBookId());
                    where.and().eq("user_id", bookMark.getUserId());
                    where.and().eq("read_type", bookMark.getReadType());

                    int ret = deleteBuilder.delete();

                    mDao.create(bookMark);

                    return ret;
                }
            };
            return (Integer) openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), task);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        }
    }

    /**
     * Replaces by book id, user id and book type, with no read type in the key; returns the delete
     * count or -1.
     */
    private int saveWriterMark(final BookMarkInfo bookMark) {
        if (bookMark == null) {
            return -1;
        }
        try {
            Callable<Integer> task = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    DeleteBuilder<BookMarkInfo, Integer> deleteBuilder = mDao.deleteBuilder();
                    Where<BookMarkInfo, Integer> where = deleteBuilder.where();

                    where.eq("book_id", bookMark.getBookId());
                    where.and().eq("user_id", bookMark.getUserId());
                    where.and().eq("book_type", bookMark.getBookType());
                    int ret = deleteBuilder.delete();

                    mDao.create(bookMark);

                    return ret;
                }
            };
            return (Integer) openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), task);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        }
    }

    /*
     * 作家专区书签
     */
    private void batchSaveWriterBookMark(List<BookMarkInfo> writerBookMarks) {
        // Used for type 15 and, through saveBookMark, for types 10 and 8 as well. Each bookmark's
        // old rows are matched on book id, type and user id, then all bookmarks are reinserted in
        // the same transaction.
        if (writerBookMarks == null) {
            return;
        }
        if (writerBookMarks.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            StringBuilder deleteSql = new StringBuilder();
            deleteSql.append("DELETE FROM ").append("book_mark_info").append(" WHERE ");
            int index = 0;
            int totalCount = writerBookMarks.size();
            for (BookMarkInfo bookMark : writerBookMarks) {
                // Example with user u1 and books a (type 15) and b (type 10): WHERE (book_id = 'a'
                // AND book_type = 15 AND user_id = 'u1') OR (book_id = 'b' AND book_type = 10 AND
                // user_id = 'u1'). The book id goes through String.valueOf before escaping, while
                // the user id uses sqlLiteral.
                deleteSql.append("(").append("book_id").append(" = ")
                        .append(DatabaseUtils.sqlEscapeString(String.valueOf(bookMark.getBookId())))
                        .append(" AND ").append("book_type").append(" = ")
                        .append(bookMark.getBookType())
                        .append(" AND ").append("user_id").append(" = ")
                        .append(sqlLiteral(bookMark.getUserId())).append(")");

                if (index < totalCount - 1) {
                    deleteSql.append(" OR ");
                }

                index++;
            }
            deleteSql.append(";");
            String deleteSqlStr = deleteSql.toString();

            String insertSqlStr = getSaveBookMarkSql(writerBookMarks);

            // Delete and insert share one transaction; without setTransactionSuccessful both are
            // rolled back.
            db.beginTransaction();

            db.execSQL(deleteSqlStr);

            db.execSQL(insertSqlStr);

            db.setTransactionSuccessful();
        }catch(Throwable e){
            AppLog.errorTrace(TAG, e);
        }finally{
            endDatabaseTransaction(db);
        }
    }

    /*
     * 批量保存书旗书签
     */
    private void batchSaveNorvezaBookMark(List<BookMarkInfo> norvezaBookMarks) {
        // Batch form of saveNorvezaBookMark for types 1, 7, 9, 13 and 14, built as one OR-joined
        // DELETE and one multi-row INSERT.
        if (norvezaBookMarks == null) {
            return;
        }
        if (norvezaBookMarks.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            StringBuilder deleteSql = new StringBuilder();
            deleteSql.append("DELETE FROM ").append("book_mark_info").append(" WHERE ");
            int index = 0;
            int totalCount = norvezaBookMarks.size();
            for (BookMarkInfo bookMark : norvezaBookMarks) {
                // The prefs write happens while the SQL is still being built and outside the
                // transaction, so it stays even if the DELETE or INSERT later fails.
                AppPrefs.saveTempCatalog(AppContextHolder.getApplication(), bookMark.getBookId(),
                        bookMark.getUserId(), "",
                        bookMark.getBookClass()
                );

                final int bookType = bookMark.getBookType();

                // A type 9 bookmark replaces rows of types 1, 9, 13 and 14 for the same book and
                // user, so only one of them remains. The inner parentheses keep the OR group
                // together, because AND binds tighter than OR. Unlike saveNorvezaBookMark, read_type
                // is not part of this key.
                if (bookType == 9) {
                    deleteSql.append("(").append("(").append("book_type")
                            .append(" = ").append(1)
                            .append(" OR ").append("book_type")
                            .append(" = ").append(9)
                            .append(" OR ").append("book_type")
                            .append(" = ").append(13)
                            .append(" OR ").append("book_type")
                            .append(" = ").append(14)
                            .append(")")
                            .append(" AND ").append("book_id")
                            .append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(bookMark.getBookId())))
                            .append(" AND ").append("user_id")
                            .append(" = ").append(sqlLiteral(bookMark.getUserId()))
                            .append(")");
                } else {
                    // Types other than 9 are matched on book id, their own type and user id.
                    deleteSql.append("(").append("book_id")
                            .append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(bookMark.getBookId())))
                            .append(" AND ").append("book_type")
                            .append(" = ").append(bookType)
                            .append(" AND ").append("user_id")
                            .append(" = ").append(sqlLiteral(bookMark.getUserId()))
                            .append(")");
                }

                if (index < totalCount - 1) {
                    deleteSql.append(" OR ");
                }

                index++;
            }
            deleteSql.append(";");
            String deleteSqlStr = deleteSql.toString();

            // The INSERT carries every bookmark of the batch, including type 9 rows whose DELETE
            // covered four types.
            String insertSqlStr = getSaveBookMarkSql(norvezaBookMarks);

            db.beginTransaction();

            // 先批量删除，再进行插入
            db.execSQL(deleteSqlStr);

            db.execSQL(insertSqlStr);

            db.setTransactionSuccessful();
        }catch(Throwable e){
            AppLog.errorTrace(TAG, e);
        }finally{
            endDatabaseTransaction(db);
        }
    }

    /**
     * Builds one INSERT with one parenthesised value tuple per bookmark, joined by commas. The
     * list is not checked for emptiness here; every caller returns early on an empty list, since
     * no tuple would follow VALUES.
     */
    private String getSaveBookMarkSql(List<BookMarkInfo> bookMarkList) {
        StringBuilder sb = new StringBuilder();
        // The column list and the appended values below must stay in the same order and count, 42
        // each, so adding a column means adding its value at the same position.
        sb.append("INSERT INTO book_mark_info (C_BOOK_FORMAT,N_CATALOG_INDEX,N_CATALOG_UPDATE_NUM,N_IS_END_FLAG,"
                + "change_type,book_id,book_name,percent,source_id,chapter_id,chapter_name,chapter_index,book_type,"
                + "delete_flag,bookcover_img_url,update_time,add_time,file_path,book_read_byte,book_total_byte,"
                + "total_chapter,user_id,update_flag,serialize_flag,download_flag,pay_mode,download_count,author,"
                + "ckey,discount,sdk_bookmark_type,is_catalog_asc,external_id,convert_state,C_MONTHLY_FLAG,"
                + "C_REQUEST_BOOK_CLASS,C_CHAPTER_TEXT_OFFSET,N_INLAY_BOOK,N_READ_CACHE,read_type,checkup_params,"
                + "bizType) VALUES ");

        int index = 0;
        int totalCount = bookMarkList.size();
        for (BookMarkInfo bookMark : bookMarkList) {
            // String fields go through optVal, which quotes them or writes null for empty values,
            // and the chapter name alone uses its quote-stripping mode. Numeric and flag fields
            // are appended as plain numbers, and the catalog sort flag is written as 1 or 0.
            sb.append("(")
                    .append(optVal(bookMark.getFormat(), null))
                    .append(",")
                    .append(bookMark.getCatalogIndex())
                    .append(",")
                    .append(bookMark.getCatalogUpdateNum())
                    .append(",")
                    .append(bookMark.getIsEndFlag())
                    .append(",")
                    .append(bookMark.getChangeType())
                    .append(",")
                    .append(optVal(bookMark.getBookId(), null))
                    .append(",")
                    .append(optVal(bookMark.getBookName(), null))
                    .append(",")
                    .append(bookMark.getPercent())
                    .append(",")
                    .append(optVal(bookMark.getSourceId(), null))
                    .append(",")
                    .append(optVal(bookMark.getChapterId(), null))
                    .append(",")
                    .append(optVal(bookMark.getChapterName(), null, true))
                    .append(",")
                    .append(bookMark.getChapterIndex())
                    .append(",")
                    .append(bookMark.getBookType())
                    .append(",")
                    .append(bookMark.getDeleteFlag())
                    .append(",")
                    .append(optVal(bookMark.getBookCoverImgUrl(), null))
                    .append(",")
                    .append(bookMark.getUpdateTime())
                    .append(",")
                    .append(bookMark.getAddTime())
                    .append(",")
                    .append(optVal(bookMark.getFilePath(), null))
                    .append(",")
                    .append(bookMark.getBookReadByte())
                    .append(",")
                    .append(bookMark.getBookTotalByte())
                    .append(",")
                    .append(bookMark.getTotalChapter())
                    .append(",")
                    .append(optVal(bookMark.getUserId(), null))
                    .append(",")
                    .append(bookMark.getUpdateFlag())
                    .append(",")
                    .append(bookMark.getSerializeFlag())
                    .append(",")
                    .append(bookMark.getDownloadFlag())
                    .append(",")
                    .append(optVal(bookMark.getPayMode(), null))
                    .append(",")
                    .append(bookMark.getDownCount())
                    .append(",")
                    .append(optVal(bookMark.getAuthor(), null))
                    .append(",")
                    .append(optVal(bookMark.getCkey(), null))
                    .append(",")
                    .append(optVal(bookMark.getDiscount(), null))
                    .append(",")
                    .append(bookMark.getSdkBookmarkType())
                    .append(",")
                    .append(bookMark.isCatalogSortAsc() ? 1 : 0)
                    .append(",")
                    .append(optVal(bookMark.getExternalId(), null))
                    .append(",")
                    .append(bookMark.getConvertState())
                    .append(",")
                    .append(optVal(bookMark.getMonthlyFlag(), null))
                    .append(",")
                    .append(optVal(bookMark.getBookClass(), null))
                    .append(",")
                    .append(optVal(bookMark.getOffsetType(), null))
                    .append(",")
                    .append(bookMark.getInlayBook())
                    .append(",")
                    .append(bookMark.getReadCache())
                    .append(",")
                    .append(bookMark.getReadType())
                    .append(",")
                    .append(optVal(bookMark.getCheckupParams(), null))
                    .append(",")
                    .append(bookMark.getBizType())
                    .append(")");

            // Commas go between tuples only, none after the last, as in the DELETE builders.
            if (index < totalCount - 1) {
                sb.append(",");
            }
            index++;
        }

        sb.append(";");

        return sb.toString();
    }

    /**
     * Quotes the value with single quotes doubled; see the three-argument overload.
     */
    private String optVal(String val, String defaultVal) {
        return optVal(val, defaultVal, false);
    }

    /**
     * Returns a SQL literal for a string, or defaultVal when the string is null or empty. Callers
     * pass null as the default, which StringBuilder.append writes as the text null, and SQLite
     * reads that as NULL. With removeSingleQuote, O'Brien becomes 'OBrien'; without it,
     * 'O''Brien'.
     */
    private String optVal(String val, String defaultVal, boolean removeSingleQuote) {
        if (TextUtils.isEmpty(val)) {
            return defaultVal;
        } else {
            if (removeSingleQuote) {
                val = val.replaceAll("'", "");
            } else {
                // 转义单引号，避免拼接SQL出错
                val = val.replace("'", "''");
            }
            return new StringBuilder().append("'").append(val).append("'").toString();
        }
    }

    /**
     * Finds the first row for a book, user and type that is not marked with change type
     * getBookShelfChangeType(3); the source id narrows the match only when given. An empty book or
     * user id gives null without a query.
     */
    private BookMarkInfo getBookMark(String sourceId, String bookId, String userId, int bookType) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(userId)) {
            return null;
        }
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<BookMarkInfo, Integer> where = builder.where();
            where.eq("book_id", bookId);
            if (!TextUtils.isEmpty(sourceId)) {
                where.and().eq("source_id", sourceId);
            }
            where.and().eq("book_type", bookType);
            where.and().eq("user_id", userId);
            where.and().ne("change_type", BookMarkInfo.getBookShelfChangeType(3));

            // When several rows match, the first in query order is returned, since no ordering is
            // set.
            List<BookMarkInfo> bookMarkInfos = builder.query();
            if (bookMarkInfos != null && bookMarkInfos.size() > 0) {
                return bookMarkInfos.get(0);
            }

        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /**
     * 获取书签
     */
    public BookMarkInfo getBookMarkInfo(String userId, String bookId, int readType) {
        // Same lookup with rows marked as deleted left out.
        return getBookMarkInfo(userId, bookId, readType, false);
    }

    /**
     * 获取书签
     *
     * @param isContainDelFlag 是否包含已标记删除的书签
     */
    public BookMarkInfo getBookMarkInfo(String userId, String bookId, int readType, boolean isContainDelFlag) {
        // Book id and user id are both required; if either is empty the method returns null
        // without a query.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(userId)) {
            return null;
        }
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<BookMarkInfo, Integer> where = builder.where();
            where.eq("book_id", bookId);
            where.and().eq("read_type", readType);
            where.and().eq("user_id", userId);
            // Rows whose change_type equals getBookShelfChangeType(3) are skipped unless
            // isContainDelFlag is true. The first match is returned, with no ordering set.
            if (!isContainDelFlag) {
                where.and().ne("change_type",
                        BookMarkInfo.getBookShelfChangeType(3));
            }
            List<BookMarkInfo> bookMarkInfos = builder.query();
            if (bookMarkInfos != null && bookMarkInfos.size() > 0) {
                return bookMarkInfos.get(0);
            }

        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /**
     * 查询神马数据
     */
    public BookMarkInfo getShenMaBookMark(String author, String bookName, String userId) {
        // Looks up a bookmark by author, book name and user, limited to types 11 and 12 and to
        // rows not marked with getBookShelfChangeType(3); any empty argument returns null.
        if (TextUtils.isEmpty(author) || TextUtils.isEmpty(bookName) || TextUtils.isEmpty(userId)) {
            return null;
        }
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        List<BookMarkInfo> bookMarkInfos = null;

        try {
            // All five conditions are combined with AND, the last one being the OR of the two
            // types.
            Where<BookMarkInfo, Integer> where = builder.where();
            where.and(where.eq("author", author),
                    where.eq("book_name", bookName),
                    where.eq("user_id", userId),
                    where.ne("change_type",
                            BookMarkInfo.getBookShelfChangeType(3)),

                    where.or(where.eq("book_type", 11),
                            where.eq("book_type", 12)
                    )
            );

            bookMarkInfos = builder.query();

            if (bookMarkInfos != null && bookMarkInfos.size() > 0) {
                return bookMarkInfos.get(0);
            }
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        } catch (IllegalStateException e) {
            // IllegalStateException and OutOfMemoryError from building or running the query are
            // caught too, so every failure path ends in the null below.
            AppLog.errorTrace(TAG, e);
        } catch (OutOfMemoryError e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /**
     * Finds a type 3 row by book id alone, for any user, skipping rows marked with
     * getBookShelfChangeType(3).
     */
    private BookMarkInfo getBookBagMark(String bookId) {

        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<BookMarkInfo, Integer> where = builder.where();
            where.eq("book_id", bookId);
            where.and().eq("book_type", 3);
            where.and().ne("change_type",
                    BookMarkInfo.getBookShelfChangeType(3));

            List<BookMarkInfo> bookMarkInfos = builder.query();
            if (bookMarkInfos != null && bookMarkInfos.size() > 0) {
                return bookMarkInfos.get(0);
            }
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /**
     * Matches on file path alone, for any type and any user, skipping rows marked with
     * getBookShelfChangeType(3); the first match is returned.
     */
    public BookMarkInfo getLocalBookMarkByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<BookMarkInfo, Integer> where = builder.where();
            where.eq("file_path", filePath);
            where.and().ne("change_type",
                    BookMarkInfo.getBookShelfChangeType(3));

            List<BookMarkInfo> bookMarkInfos = builder.query();
            if (bookMarkInfos != null && bookMarkInfos.size() > 0) {
                return bookMarkInfos.get(0);
            }
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /**
     * 获取需要同步的书架数据
     */
    public List<BookMarkInfo> getSyncBookMarkList(String userId) {
        List<BookMarkInfo> bookMarkList = null;
        // Rows are read only for a non-empty user id other than the fixed value 8000000;
        // otherwise, and on a query error, null is returned instead of a list.
        if (!TextUtils.isEmpty(userId) && !"8000000".equals(userId)) {
            QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();

            try {
                Where<BookMarkInfo, Integer> where = builder.where();

                where.and(where.eq("user_id", userId),
                        where.or(where.eq("book_type", 1),
                                where.eq("book_type", 9),
                                where.eq("book_type", 11),
                                where.eq("book_type", 12),
                                where.eq("book_type", 15),
                                where.eq("book_type", 14)),
                        where.gt("update_time", -1),
                        where.or(where.eq("change_type", 1),
                                where.eq("change_type", 2),
                                where.eq("change_type", 3)));

                // Selects this user's rows of types 1, 9, 11, 12, 15 and 14 with update_time above
                // -1 and change_type 1, 2 or 3, in no particular order.
                bookMarkList = builder.query();

            } catch (SQLException e) {
                AppLog.errorTrace(TAG, e);
            }
        }
        return bookMarkList;
    }

    /**
     * 获取书架书籍书签
     */
    public List<BookMarkInfo> getBookBookMarkList(String userId) {
        List<BookMarkInfo> bookMarkList = null;
        // Same user filter as getSyncBookMarkList, but without the update_time bound and with
        // change_type 0, 1 or 2 instead of 1, 2 or 3.
        if (!TextUtils.isEmpty(userId) && !"8000000".equals(userId)) {
            QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();

            try {
                Where<BookMarkInfo, Integer> where = builder.where();

                where.and(where.eq("user_id", userId),
                        where.or(where.eq("book_type", 1),
                                where.eq("book_type", 9),
                                where.eq("book_type", 11),
                                where.eq("book_type", 12),
                                where.eq("book_type", 15),
                                where.eq("book_type", 14)),
                        where.or(where.eq("change_type", 1),
                                where.eq("change_type", 2),
                                where.eq("change_type", 0)));

                bookMarkList = builder.query();

            } catch (SQLException e) {
                // Errors from this query are printed with printStackTrace instead of AppLog, and
                // null is returned.
                e.printStackTrace();
            }
        }
        return bookMarkList;
    }

    public List<BookMarkInfo> getFlagDeleteList(String userid) {
        // Returns this user's rows with change_type 3 for the listed types. It returns null both
        // when there are none and on error, never an empty list.
        if (TextUtils.isEmpty(userid)) {
            return null;
        }
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        Where<BookMarkInfo, Integer> where = builder.where();
        try {
            where.and(where.eq("user_id", userid),
                    where.eq("change_type", 3),
                    where.or(where.eq("book_type", 1),
                            where.eq("book_type", 9),
                            where.eq("book_type", 15),
                            where.eq("book_type", 11),
                            where.eq("book_type", 12),
                            where.eq("book_type", 8),
                            where.eq("book_type", 14),
                            where.eq("book_type", 10))
            );
            List<BookMarkInfo> bookMarkInfos = builder.query();
            if (bookMarkInfos != null && bookMarkInfos.size() > 0) {
                return bookMarkInfos;
            }
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /**
     * 获取同步的数据
     *
     * @param userid 用户id
     * @param syncType 同步类型
     * @param limit 条数上限，不大于0时不限制
     * @return list
     */
    public List<BookMarkInfo> getUpdateBookMarkList(String userid, int syncType, int limit) {
        // A user id is required. Results are sorted newest first by update_time, and a query error
        // returns null.
        if (TextUtils.isEmpty(userid)) {
            return null;
        }
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        Where<BookMarkInfo, Integer> where = builder.where();

        // Only SYN_TYPE_NORVEZA and SYN_TYPE_SHENMA are handled. Any other syncType,
        // SYN_TYPE_NORVEZA_AND_WRITER included, returns null.
        if (syncType == SYN_TYPE_NORVEZA) {
            try {
                where.and(where.eq("user_id", userid),
                        where.or(where.eq("book_type", 1),
                                where.eq("book_type", 9),
                                where.eq("book_type", 13)),
                        where.ne("change_type",
                                BookMarkInfo.getBookShelfChangeType(3)));

                builder.orderBy("update_time", false);
                // A limit of 0 or less leaves the query unbounded. Example: a limit of 20 returns
                // at most the 20 most recently updated rows.
                if (limit > 0) {
                    builder.limit((long)limit);
                }

                List<BookMarkInfo> bookMarkInfos = builder.query();

                return bookMarkInfos;
            } catch (SQLException e) {
                AppLog.errorTrace(TAG, e);
                return null;
            }
        } else if (syncType == SYN_TYPE_SHENMA) {
            try {
                where.and(where.eq("user_id", userid),
                        where.eq("book_type", 11),
                        where.ne("change_type",
                                BookMarkInfo
                                        .getBookShelfChangeType(3)));

                builder.orderBy("update_time", false);
                if (limit > 0) {
                    builder.limit((long)limit);
                }
                return builder.query();
            } catch (SQLException e) {
                AppLog.errorTrace(TAG, e);
                return null;
            }
        }
        return null;
    }



    /**
     * 获取shenma书籍
     *
     * @param userId 用户id
     * @param limit 要获取的条数
     * @return list
     */
    public List<BookMarkInfo> getConvertShenmaMarkList(String userId, int limit) {
        // Picks this user's rows of types 8, 10, 11 and 12 whose convert_state is -1 or 0 and that
        // are not marked with getBookShelfChangeType(3), newest update_time first.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        Where<BookMarkInfo, Integer> where = builder.where();

        try {
            where.and(where.eq("user_id", userId),
                    where.or(
                            where.eq("convert_state", -1),
                            where.eq("convert_state", 0)),
                    where.or(where.eq("book_type", 8),
                            where.eq("book_type", 10),
                            where.eq("book_type", 11),
                            where.eq("book_type", 12)),
                    where.ne("change_type",
                            BookMarkInfo.getBookShelfChangeType(3)));

            builder.orderBy("update_time", false);
            // Unlike getUpdateBookMarkList, the limit is applied here without first checking that
            // it is positive.
            builder.limit((long)limit);
            return builder.query();

        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
            return null;
        }
    }

    /**
     * 获取指定类型的书签
     * @param userId 用户id
     * @param types 书籍类型
     * @return list
     */
    public List<BookMarkInfo> getBookMarksInTypes(String userId, int... types) {
        // Returns this user's rows whose book_type is in the given types and that are not marked
        // with getBookShelfChangeType(3), newest first, or null on a query error. The user id is
        // not checked for empty.
        QueryBuilder<BookMarkInfo, Integer> queryBuilder = mDao.queryBuilder();
        List<BookMarkInfo> bookMarkInfos = null;
        try {
            Where<BookMarkInfo, Integer> where = queryBuilder.where();
            // The varargs ints are boxed into a List because handing the int array straight to the
            // varargs in would pass it as one value.
            List<Integer> typesList = getTypesList(types);
            where.and(where.eq("user_id", userId),
                    where.in("book_type", typesList),
                    where.ne("change_type",
                            BookMarkInfo.getBookShelfChangeType(3)));

            queryBuilder.orderBy("update_time", false);

            bookMarkInfos = queryBuilder.query();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return bookMarkInfos;
    }

    public void clearDeletedBookMark(String userId) {
        // Physically deletes this user's rows that have change_type 3 and one of the listed types,
        // unlike the marking done by delBookMark. The deleted count is only logged.
        DeleteBuilder<BookMarkInfo, Integer> deleteBuilder = mDao.deleteBuilder();
        Where<BookMarkInfo, Integer> where = deleteBuilder.where();
        try {
            where.and(where.eq("user_id", userId),
                    where.eq("change_type", 3),
                    where.or(where.eq("book_type", 1),
                            where.eq("book_type", 9),
                            where.eq("book_type", 15),
                            where.eq("book_type", 13),
                            where.eq("book_type", 11),
                            where.eq("book_type", 12),
                            where.eq("book_type", 8),
                            where.eq("book_type", 10),
                            where.eq("book_type", 14))
            );

            int num = deleteBuilder.delete();

            AppLog.info("SyncBookMarks", "delte bookMark Num of delete " + num);
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        } catch (SQLiteException e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * 更新或者收藏书签
     */
    public void updateOrSaveBookMark(final String uid, final Collection<BookMarkInfo> bookMarks) {
        // Does nothing for an empty user id, the fixed value 8000000, or a null or empty
        // collection.
        if (TextUtils.isEmpty(uid) || "8000000".equals(uid)
                || bookMarks == null || bookMarks.isEmpty()) {
            return;
        }

        try {

            // The whole pass, including the updates and the final batch save, runs as one task
            // given to openTransactionManager.
            Callable<Void> task = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    final long start = System.currentTimeMillis();

                    UpdateBuilder<BookMarkInfo, Integer> updateBuilder = mDao.updateBuilder();
                    List<BookMarkInfo> bookMarkList = new ArrayList<>();

                    for (BookMarkInfo bookMark : bookMarks) {
                        // The cache is fetched again for each bookmark, and membership uses
                        // List.contains, so BookMarkInfo.equals decides. Cached bookmarks are
                        // updated in place; the rest are collected for saveBookMark.
                        List<BookMarkInfo> cacheBookMarks = BookMarkInfoManager.getInstance()
                                .getCachedValues();
                        // 如果cache中已经存在，判断是更新还是插入新数据
                        if (cacheBookMarks != null && cacheBookMarks.contains(bookMark)) {

                            BookMarkInfo oldBookMark = null;
                            // The stored copy is found by file path for type 4 and by book id and
                            // read type for every other type. It may be null, and the steps below
                            // check for that.
                            if (bookMark.getBookType() == 4) {
                                oldBookMark = BookMarkInfoManager.getInstance().getBookMarkByPath(
                                        bookMark.getFilePath());
                            } else {
                                oldBookMark = BookMarkInfoManager.getInstance()
                                        .getBookMarkInfo2(bookMark.getBookId(),
                                                bookMark.getReadType());
                            }

                            // One UpdateBuilder is reused for every cached book. reset() drops the
                            // previous book's WHERE and SET values; otherwise they would pile up
                            // into the next update.
                            updateBuilder.reset();
                            Where<BookMarkInfo, Integer> where = updateBuilder.where();

                            // Set only when resetBookMarkAddTimeValue reused the stored add time;
                            // it later decides the change_type written.
                            boolean CHANGE_VALUE = false;

                            // With a stored copy, a missing add time is filled first, then an
                            // empty name, author or cover is taken from the stored copy, so the
                            // SET values below do not blank those columns.
                            if (oldBookMark != null) {
                                // NOTE 需要保存原本的书架时间
                                CHANGE_VALUE = resetBookMarkAddTimeValue(bookMark);

                                String bookName = bookMark.getBookName();
                                String author = bookMark.getAuthor();
                                String bookCoverImgUrl = bookMark.getBookCoverImgUrl();

                                // 缺少书名、作者、封面时沿用旧值

                                if (TextUtils.isEmpty(bookName)) {
                                    bookMark.setBookName(oldBookMark.getBookName());
                                }

                                if (TextUtils.isEmpty(author)) {
                                    bookMark.setAuthor(oldBookMark.getAuthor());
                                }

                                if (TextUtils.isEmpty(bookCoverImgUrl)) {
                                    bookMark.setBookCoverImgUrl(oldBookMark.getBookCoverImgUrl());
                                }
                            }

                            // When the stored copy has change_type 5, only add_time and
                            // C_BOOK_FORMAT are set in this branch, and reading progress and title
                            // columns keep their stored values; the columns set after the branch
                            // still apply.
                            if (oldBookMark != null
                                    && oldBookMark.getChangeType() == 5) {
                                if (bookMark.getBookType() == 11
                                        || bookMark.getBookType()
                                        == 12) {
                                    where.eq("book_name", bookMark.getBookName());
                                    where.and().eq("author",
                                            bookMark.getAuthor());
                                } else {
                                    where.eq("book_id", bookMark.getBookId());
                                    where.and().eq("read_type",
                                            bookMark.getReadType());
                                }
                                where.and().eq("user_id", uid);
                                where.and()
                                        .eq("book_type",
                                                bookMark.getBookType());

                                updateBuilder.updateColumnValue("add_time",
                                        bookMark.getAddTime());
                                updateBuilder
                                        .updateColumnValue("C_BOOK_FORMAT",
                                                bookMark.getFormat());
                            } else {
                                // Otherwise the full set of reading and title columns is written.
                                // Types 11 and 12 are matched by name and author instead of book
                                // id and read type, and only they also update ckey.
                                if (bookMark.getBookType() == 11
                                        || bookMark.getBookType()
                                        == 12) {
                                    where.eq("book_name", bookMark.getBookName());
                                    where.and().eq("author",
                                            bookMark.getAuthor());
                                    updateBuilder.updateColumnValue("ckey",
                                            bookMark.getCkey());
                                } else {
                                    where.eq("book_id", bookMark.getBookId());
                                    where.and().eq("read_type",
                                            bookMark.getReadType());
                                }
                                where.and().eq("user_id", uid);
                                where.and()
                                        .eq("book_type",
                                                bookMark.getBookType());

                                updateBuilder
                                        .updateColumnValue("book_name",
                                                bookMark.getBookName());
                                updateBuilder.updateColumnValue(
                                        "chapter_id",
                                        bookMark.getChapterId());
                                updateBuilder.updateColumnValue(
                                        "chapter_name",
                                        bookMark.getChapterName());
                                updateBuilder.updateColumnValue(
                                        "chapter_index",
                                        bookMark.getChapterIndex());
                                updateBuilder.updateColumnValue(
                                        "book_read_byte",
                                        bookMark.getBookReadByte());
                                updateBuilder.updateColumnValue(
                                        "book_total_byte",
                                        bookMark.getBookTotalByte());
                                updateBuilder.updateColumnValue("percent",
                                        bookMark.getPercent());
                                updateBuilder.updateColumnValue(
                                        "total_chapter",
                                        bookMark.getTotalChapter());
                                updateBuilder.updateColumnValue(
                                        "update_time",
                                        bookMark.getUpdateTime());
                                updateBuilder
                                        .updateColumnValue("author",
                                                bookMark.getAuthor());
                                updateBuilder.updateColumnValue("add_time",
                                        bookMark.getAddTime());
                                updateBuilder
                                        .updateColumnValue("C_BOOK_FORMAT",
                                                bookMark.getFormat());

                                // serialize_flag is written only for types 1, 3, 4, 9 and 13.
                                if (bookMark.getBookType() == 1
                                        || bookMark.getBookType()
                                        == 3
                                        || bookMark.getBookType() == 4
                                        || bookMark.getBookType()
                                        == 9
                                        || bookMark.getBookType()
                                        == 13
                                ) {
                                    updateBuilder.updateColumnValue("serialize_flag",
                                            bookMark.getSerializeFlag());
                                }

                                if (!TextUtils.isEmpty(bookMark.getBookCoverImgUrl())) {
                                    // 封面不为空时才替换
                                    updateBuilder.updateColumnValue("bookcover_img_url", bookMark.getBookCoverImgUrl());
                                } else {
                                    AppLog.error("SyncBookMarks", "updateOrSaveBookMark: img null " + bookMark.getBookName());
                                }
                            }

                            // A stored change_type of 1 or 2 is reset to 0 by this update. When
                            // the add time was reused, getBookShelfChangeType(2) is also set for
                            // the same column afterwards.
                            if (oldBookMark != null) {
                                if (oldBookMark.getChangeType() == 1
                                        || oldBookMark.getChangeType() == 2) {
                                    updateBuilder.updateColumnValue("change_type", 0);
                                }

                                if (CHANGE_VALUE) {
                                    updateBuilder.updateColumnValue("change_type",
                                            BookMarkInfo.getBookShelfChangeType(2));
                                }
                            }

                            // 更新书籍类别和章节偏移类型
                            updateBuilder
                                    .updateColumnValue("C_REQUEST_BOOK_CLASS",
                                            bookMark.getBookClass());
                            updateBuilder
                                    .updateColumnValue("C_CHAPTER_TEXT_OFFSET",
                                            bookMark.getOffsetType());

                            // The update count is not checked. If no row matches the WHERE,
                            // nothing is written for this bookmark, and it is not added to the
                            // batch save either.
                            updateBuilder.update();

                        } else {

                            // New bookmarks of any type but 13 get update_time from
                            // CommonUtils.currentTimeSeconds() when their time is negative or
                            // their name is empty.
                            if (13 != bookMark
                                    .getBookType()) {
                                if (bookMark.getUpdateTime() < 0
                                        || TextUtils.isEmpty(bookMark.getBookName())) {
                                    long time = CommonUtils.currentTimeSeconds();
                                    bookMark.setUpdateTime(time);
                                }
                            }

                            // A new bookmark without a name is stored with change type
                            // getBookShelfChangeType(3), so the reads that skip that value do not
                            // return it.
                            if (TextUtils.isEmpty(bookMark.getBookName())) {
                                bookMark.setChangeType(BookMarkInfo
                                        .getBookShelfChangeType(3));
                            }
                            bookMarkList.add(bookMark);
                        }
                    }

                    // 保存
                    if (!bookMarkList.isEmpty()) {
                        // Non-cached bookmarks go through the batch saveBookMark, which routes
                        // them by type, replaces old rows and trims to the limit.
                        saveBookMark(uid, bookMarkList);
                    }

                    final long end = System.currentTimeMillis();
                    AppLog.debug(TAG, "保存或者更新耗时：" + (end - start) + "ms");

                    return null;
                }
            };

            // An exception from the task or from the transaction call is logged, not thrown.
            openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), task);

        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * 删除书签
     */
    public int deleteBookMark(String userId, String bookId, int readType) {
        // Removes rows by user id, book id and read type, for every book type, and returns the
        // deleted count. An empty id or a SQL error gives -1.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(userId)) {
            return -1;
        }
        DeleteBuilder<BookMarkInfo, Integer> builder = mDao.deleteBuilder();
        Where<BookMarkInfo, Integer> where = builder.where();
        try {
            if (!TextUtils.isEmpty(userId)) {
                where.eq("user_id", userId);
            }
            if (!TextUtils.isEmpty(bookId)) {
                where.and().eq("book_id", bookId);
            }
            where.and().eq("read_type", readType);
            return builder.delete();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return -1;
    }

    /**
     * Rewrites change_type on this user's rows: 4 becomes 1, 6 becomes 3 and 5 becomes 2.
     */
    public void resetChangeType(String userId) {
        SQLiteDatabase db = null;
        try{
            db = getWritableDatabase();
            StringBuilder sql = new StringBuilder();
            // The IN (4,6,5) filter limits the UPDATE to the three values the CASE handles, so the
            // CASE never falls through to NULL for a row it touches. Example: a row with
            // change_type 6 ends with 3, while a row with 2 is untouched.
            sql.append("UPDATE ").append("book_mark_info").append(" SET ")
                    .append("change_type").append(" = CASE ")
                    .append("change_type").append(" WHEN ")
                    .append(4).append(" THEN ").append(1)
                    .append(" WHEN ").append(6).append(" THEN ").append(3)
                    .append(" WHEN ").append(5).append(" THEN ").append(2)
                    .append(" END").append(" WHERE ").append("user_id")
                    .append(" = ").append(sqlLiteral(userId)).append(" and ")
                    .append("change_type").append(" IN (")
                    .append(4).append(",").append(6).append(",").append(5).append(")")
                    .append(";");
    
            String tempStr = sql.toString();
    
            db.beginTransaction();
            db.execSQL(tempStr);
            db.setTransactionSuccessful();
        }catch(Throwable e){
            AppLog.errorTrace(TAG, e);
        }finally{
            endDatabaseTransaction(db);
        }
    }

    /**
     * 获取书架所有书籍
     *
     * @param userId 用户id
     * @return list
     */

    public List<BookMarkInfo> getBookshelfBookmarkList(String userId) {
        // Lists bookshelf rows newest first, excluding change_type 3 and 6. Without a user id it
        // takes types 1, 7, 4, 3 and 13 of every user. With one, it takes that user's types 15, 1,
        // 7, 9, 11, 12, 13 and 14, plus types 4 and 3 of any user.
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        Where<BookMarkInfo, Integer> where = builder.where();
        try {
            if (TextUtils.isEmpty(userId)) {
                where.or(where.eq("book_type", 1),
                        where.eq("book_type", 7),
                        where.eq("book_type", 4),
                        where.eq("book_type", 3),
                        where.eq("book_type", 13));
            } else {
                where.or(
                        where.and(
                                where.or(where.eq("book_type", 15),
                                        where.eq("book_type", 1),
                                        where.eq("book_type", 7),
                                        where.eq("book_type", 9),
                                        where.eq("book_type", 11),
                                        where.eq("book_type", 12),
                                        where.eq("book_type", 13),
                                        where.eq("book_type", 14)),
                                where.eq("user_id", userId)),
                        where.or(
                                where.eq("book_type", 4),
                                where.eq("book_type", 3)));
            }

            where.and().ne("change_type", 3);
            where.and().ne("change_type", 6);
            builder.orderBy("update_time", false);

            return builder.query();

        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
            // On a query error, the message and user id are put into a params map on a
            // ReportContext and passed to ExceptionReporter.reportInfo, and null is returned.
            String bookShelfQueryErrorMsg = "查询书签DB异常：" + e;
            ReportContext reportContext = new ReportContext();
            reportContext.setUserId(userId);
            Map<String, String> additionalInfo = new HashMap<>(16);
            reportContext.setParams(additionalInfo);
            additionalInfo.put("userid", userId);
            additionalInfo.put("SQLException", bookShelfQueryErrorMsg);
            ExceptionReporter.reportInfo(reportContext.getParams());
        }
        return null;
    }

    /**
     * 获取指定用户userId所有书架书签
     *
     * @param userId 指定用户id
     * @return list
     */
    public List<BookMarkInfo> getAllBookMarkInfoByUid(String userId) {
        // Returns every row of the user, of any type or change type, newest add_time first. An
        // empty user id, or a query error, leaves the initial empty list rather than null.
        List<BookMarkInfo> bookMarkInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(userId)) {
            return bookMarkInfoList;
        }
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        Where<BookMarkInfo, Integer> where = builder.where();
        try {
            where.eq("user_id", userId);
            builder.orderBy("add_time", false);
            bookMarkInfoList = builder.query();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }

        return bookMarkInfoList;
    }

    /**
     * Sets update_flag to 1 on the type 14 row of this book and user, and returns the updated
     * count, or -1 on a SQL error.
     */
    public int updateBookMarkForMigu(String uid, String bookId) {
        int ret = -1;
        try {
            UpdateBuilder<BookMarkInfo, Integer> builder = mDao.updateBuilder();
            Where<BookMarkInfo, Integer> where = builder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", uid);
            where.and()
                    .eq("book_type", 14);
            builder.updateColumnValue("update_flag", 1);
            ret = builder.update();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return ret;
    }

    /**
     * Deletes one bookmark in one of two ways, chosen by type, and returns the affected count, or
     * -1 on null input or a SQL error.
     */
    private int delBookMark(BookMarkInfo bookMark) {
        if (bookMark == null) {
            return -1;
        }
        UpdateBuilder<BookMarkInfo, Integer> builder = mDao.updateBuilder();
        Where<BookMarkInfo, Integer> where = builder.where();
        final int bookType = bookMark.getBookType();

        // For types 1, 9, 15, 14, 8, 10, 11 and 12 the row is kept and only marked: change_type
        // becomes getBookShelfChangeType(3) and update_time takes the bookmark's value.
        if (bookType == 1
                || bookType == 9
                || bookType == 15
                || bookType == 14
                || bookType == 8
                || bookType == 10
                || bookType == 11
                || bookType == 12) {

            try {
                where.eq("user_id", bookMark.getUserId());
                where.and()
                        .eq("book_type", bookMark.getBookType());

                // Types 11 and 12 are matched by book name and by an author that equals the
                // bookmark's or is NULL, empty, or the text null; the other types are matched by
                // book id.
                if (bookType == 11
                        || bookType == 12) {
                    where.and(
                            where.or(where.eq("author",
                                    bookMark.getAuthor()),
                                    where.isNull("author"),
                                    where.eq("author", ""),
                                    where.eq("author", "null")),
                            where.eq("book_name", bookMark.getBookName())
                    );
                } else {
                    where.and().eq("book_id", bookMark.getBookId());
                }

                builder.updateColumnValue("change_type",
                        BookMarkInfo.getBookShelfChangeType(3));

                builder.updateColumnValue("update_time",
                        bookMark.getUpdateTime());

                return builder.update();
            } catch (SQLException e) {
                AppLog.errorTrace(TAG, e);
            }

        } else {
            // Every other type is physically deleted. book_type is always a condition, and user
            // id, book id, source id and file path are added only when non-empty. Example: a type
            // 4 bookmark with only a file path set deletes type 4 rows with that path for every
            // user.
            DeleteBuilder<BookMarkInfo, Integer> deleteBuilder = mDao.deleteBuilder();
            Where<BookMarkInfo, Integer> deleteWhere = deleteBuilder.where();
            try {
                deleteWhere.eq("book_type", bookMark.getBookType());

                if (!TextUtils.isEmpty(bookMark.getUserId())) {
                    deleteWhere.and().eq("user_id", bookMark.getUserId());
                }

                if (!TextUtils.isEmpty(bookMark.getBookId())) {
                    deleteWhere.and().eq("book_id", bookMark.getBookId());
                }

                if (!TextUtils.isEmpty(bookMark.getSourceId())) {
                    deleteWhere.and()
                            .eq("source_id", bookMark.getSourceId());
                }

                if (!TextUtils.isEmpty(bookMark.getFilePath())) {
                    deleteWhere.and().eq("file_path", bookMark
                            .getFilePath());
                }

                return deleteBuilder.delete();
            } catch (SQLException e) {
                AppLog.errorTrace(TAG, e);
            }
        }

        return -1;
    }

    /**
     * Runs delBookMark for each bookmark inside one task given to openTransactionManager; the
     * per-item counts are dropped.
     */
    public void delBookMarkList(final List<BookMarkInfo> list) {
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (BookMarkInfo bookMark : list) {
                    delBookMark(bookMark);
                }
                return null;
            }
        };
        try {
            openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), task);
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * 批量删除他人书架书籍
     */
    public void batchDelOtherBookShelfMarkList(List<BookMarkInfo> bookMarks) {
        // Marks rows of one user as deleted in a single UPDATE, giving each its own update_time.
        // The user id is taken from the first bookmark and applied to all of them.
        if (bookMarks == null || bookMarks.isEmpty()) {
            return;
        }
        String uid = bookMarks.get(0).getUserId();
        SQLiteDatabase db = null;
        try{
            db = getWritableDatabase();
    
            // Only non-empty book ids go into this list, and its size tells the WHERE loop which
            // kept item is the last.
            List<String> list = new ArrayList<String>();
            for (BookMarkInfo book : bookMarks) {
                String bookId = book.getBookId();
                if (TextUtils.isEmpty(bookId)) {
                    continue;
                }
                list.add(bookId);
            }
            StringBuilder strb = new StringBuilder();
            // Example with books a (read type 0, time 10) and b (read type 1, time 20) for user u:
            // SET change_type to the value of getBookShelfChangeType(3), update_time = CASE
            // book_id WHEN 'a' THEN 10 WHEN 'b' THEN 20 END WHERE user_id = 'u' and _id IN (select
            // _id from book_mark_info where (book_id = 'a' and read_type = 0) or (book_id = 'b'
            // and read_type = 1));
            strb.append("UPDATE ").append("book_mark_info").append(" SET ")
                    .append("change_type").append(" = ")
                    .append(BookMarkInfo.getBookShelfChangeType(3))
                    .append(", ")
                    .append("update_time")
                    .append(" = CASE ").append("book_id").append(" ");
    
            // The CASE gets a WHEN for every bookmark, empty ids included, while the subquery
            // skips empty ids, so only rows matched there are changed.
            for (BookMarkInfo book : bookMarks) {
                strb.append("WHEN ").append(DatabaseUtils.sqlEscapeString(String.valueOf(book.getBookId())))
                        .append(" THEN ").append(book.getUpdateTime()).append(" ");
            }
            strb.append("END ")
                    .append("WHERE ").append("user_id").append(" = ")
                    .append(sqlLiteral(uid))
                    .append(" and ").append("_id").append(" IN (").append(
                    "select ").append("_id").append(" from ").append(
                    "book_mark_info").append(
                    " where ");
    
            int size = list.size();
            int index = 0;
            for (BookMarkInfo book : bookMarks) {
                String bookId = book.getBookId();
                if (TextUtils.isEmpty(bookId)) {
                    continue;
                }
    
                strb.append("(").append("book_id").append(" = ").append(
                        sqlLiteral(bookId))
                        .append(" and ").append("read_type").append(" = ")
                        .append(
                                book.getReadType());
                // The closing parenthesis and or go after each kept item except the last, which is
                // why the count comes from the filtered list rather than from bookMarks.
                if (index < size - 1) {
                    strb.append(") or ");
                } else {
                    strb.append(")");
                }
                index++;
            }
            strb.append(");");
            String sql = strb.toString();
            
            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }catch(Throwable e){
            AppLog.errorTrace(TAG, e);
        }finally{
            endDatabaseTransaction(db);
        }
    }

    /**
     * 删除本地数据
     */
    public void delLocalBookShelfMarkList(List<BookMarkInfo> localBookList) {
        // Physically deletes rows matched per bookmark on book id and file path, whichever are
        // non-empty, across all users and types, in one statement.
        if (localBookList == null || localBookList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try{
            db = getWritableDatabase();
    
            StringBuilder deleteSql = new StringBuilder();
            deleteSql.append("DELETE FROM ").append("book_mark_info").append(" WHERE ");
            int size = localBookList.size();
            int index = 0;
            for (BookMarkInfo bookMarkInfo : localBookList) {
                String filePath = bookMarkInfo.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    filePath = filePath.replaceAll("'", "''");
                }
                // Each bookmark contributes (book_id = 'x' AND file_path = 'p'), or only the part
                // that is present. Example: an item with just the path /a gives (file_path =
                // '/a').
                deleteSql.append("(");
                boolean idFlag = false;
                if (!TextUtils.isEmpty(bookMarkInfo.getBookId())) {
                    deleteSql.append("book_id").append(" = ")
                            .append(sqlLiteral(bookMarkInfo.getBookId()));
                    idFlag = true;
                }
                if (!TextUtils.isEmpty(filePath)) {
                    if (idFlag) {
                        deleteSql.append(" AND ");
                    }
                    deleteSql.append("file_path").append(" = ").append
                            ("'")
                            .append(filePath).append("'");
                }
                deleteSql.append(")");
                if (index < size - 1) {
                    deleteSql.append(" OR ");
                }
                index++;
            }
            deleteSql.append(";");
            String tempStr = deleteSql.toString();
    
            db.beginTransaction();
            db.execSQL(tempStr);
            db.setTransactionSuccessful();
        }catch(Throwable e){
            AppLog.errorTrace(TAG, e);
        }finally{
            endDatabaseTransaction(db);
        }
    }

    /**
     * 将旧类型的神马书签更新为新类型
     */
    public int updateShenMaBookMark() {
        // Converts every row of types 8 and 10, for all users, to type 11 and sets change_type to
        // getBookShelfChangeType(2). It returns the updated count, or -1 on a SQL error.
        UpdateBuilder<BookMarkInfo, Integer> builder = mDao.updateBuilder();
        Where<BookMarkInfo, Integer> where = builder.where();
        try {
            where.or(where.eq("book_type", 8),
                    where.eq("book_type", 10)
            );
            builder.updateColumnValue("book_type",
                    11);
            builder.updateColumnValue("change_type",
                    BookMarkInfo.getBookShelfChangeType(2));

            int num = builder.update();
            return num;
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return -1;
    }

    /**
     * The parameter shadows the field of the same name. The row is created only when the bookmark
     * has a book id; otherwise nothing is written.
     */
    private void insertDBWithBookId(RuntimeExceptionDao<BookMarkInfo, Integer> mDao,
                                    BookMarkInfo oldBook) {
        if (TextUtils.isEmpty(oldBook.getBookId())) {
            return;
        }
        mDao.create(oldBook);
    }

    /**
     * 更新书签时间
     *
     * @param listNeedUpdateAddTime 需要更新的书签
     */
    public void updateBookMarkAddTime(final List<BookMarkInfo> listNeedUpdateAddTime) {
        // Writes add_time, update_time and change type getBookShelfChangeType(2) onto existing
        // rows, one update per bookmark inside one task; no rows are inserted.
        if (listNeedUpdateAddTime == null || listNeedUpdateAddTime.isEmpty()) {
            return;
        }
        try {
            Callable<Void> task = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (BookMarkInfo bookMarkInfo : listNeedUpdateAddTime) {
                        final int bookType = bookMarkInfo.getBookType();
                        UpdateBuilder<BookMarkInfo, Integer> builder = mDao.updateBuilder();
                        Where<BookMarkInfo, Integer> where = builder.where();

                        // The match depends on the type: book id, user and type for types 9, 15,
                        // 14, 1, 7 and 13, where type 9 also matches type 1 rows. Local type 4
                        // rows match on path and type, type 3 on book id and type, types 8 and 10
                        // on book id, user and type 8 or 10, and types 11 and 12 through
                        // getShenMaWhere.
                        if (bookType == 9
                                || bookType == 15
                                || bookType == 14
                                || bookType == 1
                                || bookType == 7
                                || bookType == 13) {
                            if (bookType == 9) {
                                where.or(where.eq("book_type", 1),
                                        where.eq("book_type", 9));
                            } else {
                                where.eq("book_type", bookType);
                            }
                            where.and().eq("book_id",
                                    bookMarkInfo.getBookId());
                            where.and().eq("user_id",
                                    bookMarkInfo.getUserId());

                        } else if (bookType == 4) {
                            where.eq("file_path",
                                    bookMarkInfo.getFilePath());
                            where.and().eq("book_type",
                                    4);

                        } else if (bookType == 3) {
                            where.eq("book_id", bookMarkInfo.getBookId());
                            where.and().eq("book_type",
                                    bookMarkInfo.getBookType());

                        } else if (bookType == 10
                                || bookType == 8) {
                            where.and(where.eq("book_id",
                                    bookMarkInfo.getBookId()),
                                    where.eq("user_id",
                                            bookMarkInfo.getUserId()),
                                    where.or(where.eq("book_type",
                                            8),
                                            where.eq("book_type",
                                                    10)
                                    )

                            );

                        } else if (bookType == 11
                                || bookType == 12) {
                            getShenMaWhere(where, bookMarkInfo.getBookName(),
                                    bookMarkInfo.getAuthor(),
                                    bookMarkInfo.getUserId());
                        }

                        builder.updateColumnValue("add_time",
                                bookMarkInfo.getAddTime());

                        builder.updateColumnValue("update_time",
                                bookMarkInfo.getUpdateTime());

                        builder.updateColumnValue("change_type",
                                BookMarkInfo.getBookShelfChangeType(2));

                        // The update count is ignored, so a bookmark with no stored row is passed
                        // over without error.
                        builder.update();
                    }
                    return null;
                }
            };

            openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), task);
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * Adds to where one AND of the book name, an author that is equal, empty, the text null or
     * NULL, the user id, and type 11 or 12. Both the replace in saveNewShenMaMark and
     * updateBookMarkAddTime use it, so they match the same rows. A SQL error while adding is
     * printed, not thrown.
     */
    private void getShenMaWhere(Where<BookMarkInfo, Integer> where, String bookName, String author,
                                String userId) {
        try {
            where.and(
                    where.eq("book_name", bookName),
                    where.or(where.eq("author", author),
                            where.eq("author", ""),
                            where.eq("author", "null"),
                            where.isNull("author")),
                    where.eq("user_id", userId),
                    where.or(where.eq("book_type", 11),
                            where.eq("book_type", 12)));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化书签的加入时间
     */
    public void initBookMarkInfoAddTime(final List<BookMarkInfo> uncatalogBookMarkList) {
        // Stamps add_time with the current time in milliseconds and change type
        // getBookShelfChangeType(2) on rows not marked with getBookShelfChangeType(3); a null or
        // empty list does nothing. The user id is never part of the match.
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (uncatalogBookMarkList != null && uncatalogBookMarkList.size() > 0) {
                    for (BookMarkInfo bookMarkInfo : uncatalogBookMarkList) {
                        UpdateBuilder<BookMarkInfo, Integer> builder = mDao.updateBuilder();
                        Where<BookMarkInfo, Integer> where = builder.where();
                        // Types 11 and 12 match author, name and their own type. Type 4 matches
                        // the file path alone, and type 3 matches book id and type. Any other type
                        // matches book id, its own type, and the source id when one is given.
                        if (bookMarkInfo.getBookType() == 11) {
                            where.eq("author", bookMarkInfo.getAuthor());
                            where.and()
                                    .eq("book_name",
                                            bookMarkInfo.getBookName());
                            where.and().eq("book_type",
                                    11);
                            where.and().ne("change_type",
                                    BookMarkInfo
                                            .getBookShelfChangeType(
                                                    3));
                        } else if (bookMarkInfo.getBookType()
                                == 12) {
                            where.eq("author", bookMarkInfo.getAuthor());
                            where.and()
                                    .eq("book_name",
                                            bookMarkInfo.getBookName());
                            where.and().eq("book_type",
                                    12);
                            where.and().ne("change_type",
                                    BookMarkInfo
                                            .getBookShelfChangeType(
                                                    3));
                        } else if (bookMarkInfo.getBookType() == 4) {
                            where.eq("file_path",
                                    bookMarkInfo.getFilePath());
                            where.and().ne("change_type",
                                    BookMarkInfo
                                            .getBookShelfChangeType(
                                                    3));
                        } else if (bookMarkInfo.getBookType()
                                == 3) {
                            where.eq("book_id", bookMarkInfo.getBookId());
                            where.and().eq("book_type",
                                    3);
                            where.and().ne("change_type",
                                    BookMarkInfo
                                            .getBookShelfChangeType(
                                                    3));
                        } else {
                            where.eq("book_id", bookMarkInfo.getBookId());
                            if (!TextUtils.isEmpty(bookMarkInfo.getSourceId())) {
                                where.and().eq("source_id",
                                        bookMarkInfo.getSourceId());
                            }
                            where.and().eq("book_type",
                                    bookMarkInfo.getBookType());
                            where.and().ne("change_type",
                                    BookMarkInfo
                                            .getBookShelfChangeType(
                                                    3));
                        }
                        builder.updateColumnValue("add_time",
                                System.currentTimeMillis());
                        builder.updateColumnValue("change_type",
                                BookMarkInfo.getBookShelfChangeType(
                                        2));
                        builder.update();
                    }
                }
                return null;
            }
        };
        try {
            openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), task);
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
    }


    /**
     * 查询出所有符合条件的书架Item  并按照更新时间升序排列
     *
     * @return List
     */
    public List<BookMarkInfo> getinitBookShefBookMarkList() {

        // Returns rows of all users, oldest update_time first, or null on a query error. It takes
        // types 1, 7, 9, 14, 11, 12, 8 and 10 when not marked with getBookShelfChangeType(3), plus
        // every type 4 and type 3 row whatever its change type.
        QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
        List<BookMarkInfo> bookMarkInfos = null;
        try {
            Where<BookMarkInfo, Integer> where = builder.where();

            where.or(
                    where.and(
                            where.or(
                                    where.eq("book_type", 1),
                                    where.eq("book_type", 7),
                                    where.eq("book_type", 9),
                                    where.eq("book_type", 14),
                                    where.eq("book_type", 11),
                                    where.eq("book_type", 12),
                                    where.eq("book_type", 8),
                                    where.eq("book_type", 10)),
                            where.ne("change_type", BookMarkInfo.getBookShelfChangeType(
                                    3))),
                    where.or(
                            where.eq("book_type", 4),
                            where.eq("book_type", 3)));

            builder.orderBy("update_time", true);

            bookMarkInfos = builder.query();

        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return bookMarkInfos;
    }

    /**
     * 修改目录排序标志
     *
     * @param bookType    书籍类型
     * @param isCatalogAsc 目录是否升序
     */
    public int updateCatalogSortAsc(String userId, String bookId, String path, int bookType,
                                    boolean isCatalogAsc) {
        // Needs a user id and at least one of book id or file path; when both are given, the book
        // id is used and the path is ignored.
        if (TextUtils.isEmpty(userId) || (TextUtils.isEmpty(bookId) && TextUtils.isEmpty(path))) {
            return -1;
        }

        AppLog.info("BookMarkInfoDao",
                "bookType=" + bookType + "," + "isCatalogAsc=" + isCatalogAsc + ",bid=" + bookId);

        UpdateBuilder<BookMarkInfo, Integer> builder = mDao.updateBuilder();
        Where<BookMarkInfo, Integer> where = builder.where();
        try {
            where.eq("user_id", userId);

            if (TextUtils.isEmpty(bookId)) {
                where.and().eq("file_path", path);
            } else {
                where.and().eq("book_id", bookId);
            }

            where.and().eq("book_type", bookType);
            // Returns the number of rows whose is_catalog_asc was set, or -1 on error.
            builder.updateColumnValue("is_catalog_asc", isCatalogAsc);

            // 更新目录排序
            return builder.update();
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }

        return -1;
    }

    /**
     * 将13位的更新时间纠正为10位
     */
    public void changeBookMarkInfoUpdateTime() {
        // Divides update_time by 1000 for every row whose value is 13 characters long, so an
        // integer 1234567890123 becomes 1234567890. Shorter values are left as they are, so
        // running it again changes nothing.
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE").append(" ").append("book_mark_info").append(" SET ")
                .append("update_time").append(" = ")
                .append("update_time").append("/1000")
                .append(" WHERE ")
                .append("length(").append("update_time")
                .append(")=13");
        // updateRaw runs the statement directly on the DAO without a transaction, and a failure
        // comes out as a runtime exception rather than being caught here.
        mDao.updateRaw(sb.toString());
    }

    /**
     * 转化神马书结果处理
     *
     * @param convertList    转化成功的书，保存起来
     * @param convertedBids  已转化的书籍id，标记为删除
     */
    public void convertShenmaBookMark(final String uid, final List<BookMarkInfo> convertList, final List<String> convertedBids) {
        // Creates the converted bookmarks and marks the replaced rows, both in one task given to
        // openTransactionManager.
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                int addNum = 0;
                if (convertList != null && convertList.size() > 0) {
                    for (BookMarkInfo bookInfo : convertList) {
                        // Each converted bookmark is inserted as new with change type
                        // getBookShelfChangeType(1), and addNum sums the row counts that create
                        // reports.
                        bookInfo.setChangeType(BookMarkInfo.getBookShelfChangeType(1));
                        addNum += mDao.create(bookInfo);
                    }
                }

                // 将已转化的神马书签标记为删除
                int updateNum = 0;
                if (convertedBids != null && convertedBids.size() > 0) {
                    // This user's old rows whose book id is in convertedBids and whose type is 8,
                    // 10, 11 or 12 are marked with getBookShelfChangeType(3) and given update_time
                    // from CommonUtils.currentTimeSeconds(); they are not removed.
                    UpdateBuilder<BookMarkInfo, Integer> builder = mDao.updateBuilder();
                    Where<BookMarkInfo, Integer> where = builder.where();
                    where.and(where.eq("user_id", uid),
                            where.in("book_id", convertedBids),
                            where.or(where.eq("book_type", 8),
                                    where.eq("book_type", 10),
                                    where.eq("book_type", 11),
                                    where.eq("book_type", 12)));
                    builder.updateColumnValue("change_type",
                            BookMarkInfo.getBookShelfChangeType(3));
                    builder.updateColumnValue("update_time", CommonUtils.currentTimeSeconds());
                    updateNum = builder.update();
                }
                AppLog.error("BookMarkInfoDao", "convertShenmaBookMark() addNum= " + addNum + ", updateNum= " + updateNum);
                return null;
            }
        };
        try {
            openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication()), task);
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * 修改状态为未转化
     */
    public long updateConvertNoneShenmaBookMark(String uid, Collection bids) {
        // Sets convert_state to 0 on this user's rows of types 8, 10, 11 and 12 whose book id is
        // in bids; the updated count is only logged.
        try {
            UpdateBuilder<BookMarkInfo, Integer> builder = mDao.updateBuilder();
            Where<BookMarkInfo, Integer> where = builder.where();
            where.and(where.eq("user_id", uid),
                    where.in("book_id", bids),
                    where.or(where.eq("book_type", 8),
                            where.eq("book_type", 10),
                            where.eq("book_type", 11),
                            where.eq("book_type", 12)));
            builder.updateColumnValue("convert_state", 0);
            int updateNum = builder.update();
            AppLog.error("BookMarkInfoDao", "updateConvertNoneShenmaBookMark() updateNum= " + updateNum);
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }
        return 0;
    }

    /**
     * Boxes the ints into a new list in their given order. Duplicates are kept, and no arguments
     * give an empty list.
     */
    private List<Integer> getTypesList(int... types) {
        List<Integer> list = new ArrayList<>();
        for (int type : types) {
            list.add(type);
        }
        return list;
    }
}
