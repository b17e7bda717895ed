/*
 * Persists book operation entries in the app database through ORMLite, matching rows on the book,
 * source, user, type and subtype columns. save looks up an existing row with findOperation. It
 * then either inserts the new info, or applies it to the loaded row and updates that row. Queries
 * and deletes treat a null or empty sourceId as "" so they match rows written by save. Each method
 * returns early, or returns null, when userId or bookId is empty. SQLExceptions from the query and
 * delete builders are caught and printed, so callers see null, or nothing deleted, instead of an
 * exception.
 */
package com.norveza.y4.operation.data;

import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.Singleton;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.operation.BookOperationInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * 书籍活动信息dao类
 */
public class BookOperationDao extends BaseDao {
    /**
     * Gates the debug logs of the insert, update and delete counts.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "BookOperationDao";

    private static Singleton<BookOperationDao> sInstance = new Singleton<BookOperationDao>() {
        @Override
        protected BookOperationDao newInstance(final Object... args) {
            return new BookOperationDao();
        }
    };

    /**
     * RuntimeExceptionDao wraps ORMLite's checked SQLExceptions in runtime exceptions, so the
     * create and update calls in save are not caught in this class, unlike the builder queries.
     */
    private final RuntimeExceptionDao<BookOperationInfo, Integer> dao;

    private BookOperationDao() {
        dao = NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication())
                .getRuntimeExceptionDao(BookOperationInfo.class);
    }

    public static BookOperationDao getInstance() {
        return sInstance.get();
    }

    /**
     * 保存或更新活动数据
     */
    public void save(final BookOperationInfo info) {
        if (info == null) {
            return;
        }

        //从数据库中查询老的数据
        BookOperationInfo oldBookOperationInfo = findOperation(info.getUserId(), info.getSourceId(), info.getBookId()
                , info.getOperationType(), info.getOperationSubType());
        // No existing row means an insert. A null or empty sourceId is stored as "", so later
        // lookups, which also turn an empty sourceId into "", find this row.
        if (oldBookOperationInfo == null) {
            //数据库中没有老数据说明是新数据需要向数据库插入数据
            if (TextUtils.isEmpty(info.getSourceId())) {
                info.setSourceId("");
            }
            int num = dao.create(info);
            if (DEBUG) {
                LogUtils.d(TAG, "insert num=" + num);
            }
        } else {
            //更新老数据，并保存到数据库中
            info.updateBookOperationInfo(oldBookOperationInfo);
            // The loaded row is written back rather than info, because ORMLite's update locates
            // the row by its id, which the row read from the database carries.
            int num = dao.update(oldBookOperationInfo);
            if (DEBUG) {
                LogUtils.d(TAG, "update num=" + num);
            }
        }
    }

    /**
     * 根据条件查询指定的数据，过滤条件：书籍ID，来源ID，userID，opType，opSubType
     *
     * @param userId       user ID
     * @param sourceId     source ID
     * @param bookId       book ID
     * @param opType       opType
     * @param opSubType    opSubType
     */
    private BookOperationInfo findOperation(String userId, String sourceId, String bookId, int opType, int opSubType) {
        // Returns null without querying when userId or bookId is empty.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return null;
        }
        QueryBuilder<BookOperationInfo, Integer> queryBuilder = dao.queryBuilder();
        try {
            Where<BookOperationInfo, Integer> where = queryBuilder.where();
            where.eq("C_BOOK_ID", bookId);
            // Turning an empty sourceId into "" keeps this filter consistent with how save stores
            // the column.
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = "";
            }
            where.and().eq("C_SOURCE_ID", sourceId);
            where.and().eq("C_USER_ID", userId);
            where.and().eq("C_OPER_TYPE", opType);
            where.and().eq("C_OPER_SUB_TYPE", opSubType);
            List<BookOperationInfo> infoList = queryBuilder.query();
            if (infoList != null && !infoList.isEmpty()) {
                // All five columns are filtered, so at most one row is expected. If several rows
                // match, only the first one returned is used.
                return infoList.get(0);
            }
        } catch (SQLException e) {
            // A failed query falls through to return null, which save reads as "no existing row".
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据条件查询指定的数据，过滤条件：书籍ID，来源ID，userID
     *
     * @param userId       user ID
     * @param sourceId    source ID
     * @param bookId       book ID
     */
    public List<BookOperationInfo> queryOperations(String userId, String sourceId, String bookId) {
        // Unlike the cache, this returns null rather than an empty list when no row matches or the
        // query fails.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return null;
        }
        QueryBuilder<BookOperationInfo, Integer> queryBuilder = dao.queryBuilder();
        try {
            Where<BookOperationInfo, Integer> where = queryBuilder.where();
            where.eq("C_BOOK_ID", bookId);
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = "";
            }
            where.and().eq("C_SOURCE_ID", sourceId);
            where.and().eq("C_USER_ID", userId);
            List<BookOperationInfo> infoList = queryBuilder.query();
            if (infoList != null && !infoList.isEmpty()) {
                return infoList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据用户ID，一本书的书籍ID删除活动数据
     *
     * @param bookId  book ID
     * @param userId  user ID
     * @param sourceId source ID
     */
    void deleteBookOperations(String userId, String sourceId, String bookId) {
        // -1 fails the opType > 0 test in deleteOperations, so rows of every type for this user,
        // source and book are deleted.
        deleteOperations(userId, sourceId, bookId, -1);
    }

    /**
     * 根据用户ID，一本书的书籍ID和活动的type删除活动数据
     *
     * @param bookId       book ID
     * @param userId       user ID
     * @param sourceId     source ID
     * @param opType       type of operation
     */
    void deleteOperations(String userId, String sourceId, String bookId, int opType) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return;
        }
        DeleteBuilder<BookOperationInfo, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            Where<BookOperationInfo, Integer> where = deleteBuilder.where();
            where.eq("C_BOOK_ID", bookId);
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = "";
            }
            where.and().eq("C_SOURCE_ID", sourceId);
            where.and().eq("C_USER_ID", userId);
            // An opType of zero or less leaves the type column unfiltered, which widens the delete
            // to all types.
            if (opType > 0) {
                where.and().eq("C_OPER_TYPE", opType);
            }
            int num = deleteBuilder.delete();
            if (DEBUG) {
                LogUtils.d(TAG, "delBookOperationInfo:num=" + num);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据用户ID，一本书的书籍ID和活动的subType删除活动数据
     *
     * @param bookId       book ID
     * @param userId       user ID
     * @param sourceId    source ID
     * @param opType       type of operation
     * @param opSubType    sub type of operation
     */
    void deleteOperationsBySubType(String userId, String sourceId, String bookId, int opType, int opSubType) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return;
        }
        DeleteBuilder<BookOperationInfo, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            Where<BookOperationInfo, Integer> where = deleteBuilder.where();
            where.eq("C_BOOK_ID", bookId);
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = "";
            }
            where.and().eq("C_SOURCE_ID", sourceId);
            where.and().eq("C_USER_ID", userId);
            // The subtype filter is always applied, but type is filtered only when it is positive.
            // With type 0, every row with this subtype for the book, source and user is removed.
            if (opType > 0) {
                where.and().eq("C_OPER_TYPE", opType);
            }
            where.and().eq("C_OPER_SUB_TYPE", opSubType);
            int num = deleteBuilder.delete();
            if (DEBUG) {
                LogUtils.d(TAG, "delBookOperationInfo:num=" + num);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
