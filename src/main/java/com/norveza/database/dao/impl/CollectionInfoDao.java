/*
 * Stores per-user collection records through one ORMLite RuntimeExceptionDao, which the private
 * constructor obtains once and the synchronized getInstance singleton shares with every method.
 * The code treats user ID, book ID and N_TYPE together as a record's identity: save inserts or
 * updates on that triple. The N_IS_DELETE column carries a logical delete: setDeleteFlag sets it
 * to 1, getCollectionInfoList filters those rows out, and getAllDeleteType and getDeleteList read
 * them back. Physical deletes by book ID in removeCollections and remove call
 * CollectionUpdate.setCollectionUpdatedValue only when at least one row went away. Query and write
 * failures are logged through AppLog and swallowed, so callers see null, an empty map or no change
 * rather than an exception.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.app.NorvezaApplication;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.CollectionInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.collection.CollectionUpdate;
import com.norveza.support.global.AppLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** 收藏记录数据库操作类 */
public class CollectionInfoDao extends BaseDao {
    private static final String TAG = "CollectionInfoDao";

    /**
     * Created lazily by getInstance and guarded by the class lock, because getInstance is static
     * synchronized.
     */
    private static CollectionInfoDao mInstance;
    /**
     * Stays null if the constructor could not obtain it; every method that uses it checks for null
     * first and then returns without touching the database.
     */
    private RuntimeExceptionDao<CollectionInfo, String> mDao;
    /**
     * One of the five N_TYPE values (1, 3, 4, 6 and this one) that removeCollections,
     * setDeleteFlag and getDeleteList match on.
     */
    public static final int SOURCE_TYPE_MIGU = 8;

    private CollectionInfoDao() {
        try {
            // Failures here, including creating the helper, are caught as Throwable, so the
            // singleton is still built with mDao left null.
            mDao = NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()).getRuntimeExceptionDao(CollectionInfo.class);
        } catch (Throwable throwable) {
            AppLog.errorTrace(TAG, throwable);
        }
    }

    public synchronized static CollectionInfoDao getInstance() {
        // Because getInstance is synchronized, two threads calling it for the first time cannot
        // each build an instance.
        if (mInstance == null) {
            mInstance = new CollectionInfoDao();
        }
        return mInstance;
    }


    /** 添加一组书籍 */
    public void saveCollectionInfos(List<CollectionInfo> infos) {
        // A null or empty list does nothing. Each element goes through save with isReset false, so
        // an existing row keeps its stored N_IS_DELETE value.
        if (infos != null && !infos.isEmpty()) {
            for (CollectionInfo info : infos) {
                save(info, false);
            }
        }
    }

    /**
     * 保存一条收藏记录
     * 
     * @param isReset 是否需要重置收藏删除状态
     */
    public void save(CollectionInfo info, Boolean isReset) {
        // A null info or an empty user ID skips the save without logging anything.
        if (null != info) {
            String userId = info.getUserId();
            String bookId = info.getBookId();
            int type = info.getType();
            if (!TextUtils.isEmpty(userId)) {
                try {
                    if (mDao == null) {
                        return;
                    }
                    QueryBuilder<CollectionInfo, String> queryBuilder = mDao.queryBuilder();
                    // All three conditions must match, so the same book saved under two types
                    // gives two separate rows.
                    Where<CollectionInfo, String> where = queryBuilder.where();
                    where.and(
                            // 账户ID
                            where.eq("C_USER_ID", userId),
                            // bookId
                            where.eq("C_BOOK_ID", bookId),
                            // 类型
                            where.eq("N_TYPE", type));

                    List<CollectionInfo> list = queryBuilder.query();
                    // No row for the triple means info is inserted. Otherwise ORMLite's update
                    // writes the row identified by info's own ID field, not by the triple.
                    if (list.isEmpty()) {
                        // 为空，插入
                        mDao.create(info);
                    } else {// 不为空，更新
                        // With isReset false, the stored N_IS_DELETE value is copied onto info
                        // before writing, so a logically deleted record stays deleted. With
                        // isReset true, info's own flag is written, for example 0 to restore the
                        // record.
                        if (!isReset) {
                            List<CollectionInfo> lists = queryBuilder.query();
                            if (lists != null && !lists.isEmpty()) {
                                // Only the first matching row's flag is copied.
                                info.setIsDelete(lists.get(0).getIsDelete());
                            }
                        }
                        mDao.update(info);
                    }
                } catch (SQLException e) {
                    AppLog.errorTrace(TAG, e);
                } catch (Exception ex) {
                    AppLog.errorTrace(TAG, ex);
                }
            }
        }
    }

    /**
     * 获取收藏列表
     */
    public List<CollectionInfo> getCollectionInfoList(String userId, int... type) {
        // An empty user ID returns null. A missing DAO or a failed query also returns null,
        // because list keeps its initial value.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        List<CollectionInfo> list = null;
        try {
            if(mDao!=null){
                QueryBuilder<CollectionInfo, String> builder = mDao.queryBuilder();
                // Keeps only rows with N_IS_DELETE 0 whose N_TYPE is one of the given types,
                // newest N_COLLECTION_TIME first.
                Where<CollectionInfo, String> where = builder.where();
                where.eq("C_USER_ID", userId);
                where.and().eq("N_IS_DELETE", 0);
                where.and().in("N_TYPE",getTypesList(type));
                // 按收藏时间倒序排列
                builder.orderBy("N_COLLECTION_TIME",false);
                list = builder.query();
            }
        }catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }

        return list;
    }

    /**
     * 获得某一条收藏记录
     */
    public CollectionInfo getCollectionInfo(String userId, String bookId, int type) {
        // Both IDs must be non-empty. Unlike getCollectionInfoList, this lookup ignores
        // N_IS_DELETE, so a logically deleted record is returned too.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return null;
        }
        try {
            if (mDao == null) {
                return null;
            }

            QueryBuilder<CollectionInfo, String> builder = mDao.queryBuilder();
            Where<CollectionInfo, String> where = builder.where();
            where.eq("C_USER_ID", userId);
            where.and().eq("C_BOOK_ID", bookId);
            where.and().eq("N_TYPE", type);
            List<CollectionInfo> list =  builder.query();
            // Returns the first row matching the triple. No match, a missing DAO or a query error
            // all fall through to null.
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /** 根据书籍id删除收藏 */
    public void removeCollections(String userId, Collection bookIds) {
        // Physically removes the user's rows of types 1, 3, 4, 6 and SOURCE_TYPE_MIGU whose book
        // ID is in bookIds; rows of any other type stay.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            if (mDao == null) {
                return;
            }
            DeleteBuilder<CollectionInfo, String> deleteBuilder = mDao.deleteBuilder();
            // 相关书籍
            Where<CollectionInfo, String> where = deleteBuilder.where();
            where.and(
                    where.eq("C_USER_ID", userId),
                    where.or(
                            where.eq("N_TYPE", 1),
                            where.eq("N_TYPE", 3),
                            where.eq("N_TYPE", SOURCE_TYPE_MIGU),
                            where.eq("N_TYPE", 6),
                            where.eq("N_TYPE", 4)),
                    where.in("C_BOOK_ID", bookIds));

            int deleteNum = deleteBuilder.delete();

            // Once anything was deleted, every ID in bookIds is notified, even those that had no
            // row: with 2 IDs of which 1 matched, both get setCollectionUpdatedValue. The cast
            // requires every element to be a String.
            if (deleteNum != 0) {
                for (Object bookId : bookIds) {
                    CollectionUpdate.setCollectionUpdatedValue(userId, (String) bookId);
                }
            }
        }catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /** 根据收藏类型删除当前用户全部收藏 */
    public void removeAllType(String userId, int... type) {
        // Physically deletes all of the user's rows whose N_TYPE is in the given types, whatever
        // their N_IS_DELETE value. It sends no CollectionUpdate notice, unlike removeCollections
        // and remove.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            if (mDao == null) {
                return;
            }
            DeleteBuilder<CollectionInfo, String> deleteBuilder = mDao.deleteBuilder();
            // 相关书籍
            Where<CollectionInfo, String> where = deleteBuilder.where();
            where.eq("C_USER_ID", userId);
            where.and().in("N_TYPE",getTypesList(type));
            deleteBuilder.delete();
        }catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /** 查询所有的逻辑删除列表 */
    public Map<String, CollectionInfo> getAllDeleteType(String userId, int... type) {
        // Only an empty user ID gives null; a missing DAO or a failed query gives the empty map.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        Map<String, CollectionInfo> collectionInfoMap = new HashMap<String, CollectionInfo>(16);
        try {
            if(mDao!=null){
                QueryBuilder<CollectionInfo, String> builder = mDao.queryBuilder();
                Where<CollectionInfo, String> where = builder.where();
                where.eq("C_USER_ID", userId);
                where.and().eq("N_IS_DELETE", 1);
                where.and().in("N_TYPE",getTypesList(type));

                List<CollectionInfo> list =  builder.query();
                if (list != null && !list.isEmpty()) {
                    // Keyed by book ID, so if one book appears under two types, the row that comes
                    // later in the query result replaces the earlier one.
                    for (CollectionInfo info : list) {
                        collectionInfoMap.put(info.getBookId(), info);
                    }
                }
            }
        }catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }

        return collectionInfoMap;
    }

    /** 删除某一个收藏 */
    public void remove(String userId, String bookId, String type) {
        // Physically deletes one record. Here type arrives as a String, unlike the int type used
        // by save and getCollectionInfo.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            if (mDao == null) {
                return;
            }
            DeleteBuilder<CollectionInfo, String> deleteBuilder = mDao.deleteBuilder();
            // 相关书籍
            Where<CollectionInfo, String> where = deleteBuilder.where();
            where.and(
                    // 账户
                    where.eq("C_USER_ID", userId),
                    // 类型
                    where.eq("N_TYPE", type),
                    // bookId
                    where.eq("C_BOOK_ID", bookId));
            int deleteNum = deleteBuilder.delete();

            // Notifies only when a row was actually removed.
            if (deleteNum != 0) {
                CollectionUpdate.setCollectionUpdatedValue(userId, bookId);
            }
        }catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * 设置删除标志
     */
    public void setDeleteFlag(Map<String, String> bookIds){
        // A null or empty map does nothing. Only the map's keys are used, as book IDs. The user is
        // the current account from AccountManagerProvider, not a parameter.
        if ((null != bookIds) && (!bookIds.isEmpty())){
            final DbUserInfo info = AccountManagerProvider.getInstance().getCurrentUserInfo();
            try{
                // The update is wrapped in a Callable and handed to openTransactionManager
                // together with the same database helper that supplied mDao.
                Callable<Void> callable = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (null != mDao) {
                            final UpdateBuilder<CollectionInfo, String> updateBuilder = mDao
                                    .updateBuilder();
                            Where<CollectionInfo, String> where = updateBuilder.where();
                            // 账户ID
                            where.and(where.eq("C_USER_ID", info.getUserId()), // 书本、漫画、购买书本、咪咕
                            where.or(where.eq("N_TYPE",
                                        1), where.eq(
                                        "N_TYPE",
                                        3), where.eq(
                                        "N_TYPE",
                                        SOURCE_TYPE_MIGU),
                                        where.eq("N_TYPE",
                                        6),
                                        where.eq("N_TYPE",
                                        4)),
                                        where.in("C_BOOK_ID", bookIds.keySet())
                                        );

                            // 标记为已删除
                            updateBuilder.updateColumnValue("N_IS_DELETE", 1);
                            // Sets N_IS_DELETE to 1 instead of deleting, so getCollectionInfoList
                            // hides these rows while getDeleteList and getAllDeleteType still
                            // return them.
                            updateBuilder.update();
                        }
                        return null;
                    }
                };

                openTransactionManager(NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()), callable);
            }catch (Exception e){
                AppLog.errorTrace(TAG, e);
            }
        }
    }

    /**
     * 查询当前用户已经逻辑删除的收藏
     */
    public List<CollectionInfo> getDeleteList(){
        // Stays null when the DAO is missing or the query fails.
        List<CollectionInfo> list = null;
        // 当前账户
        final DbUserInfo info = AccountManagerProvider.getInstance().getCurrentUserInfo();
        try{
            if(mDao!=null){
                QueryBuilder<CollectionInfo, String> builder = mDao.queryBuilder();
                // Matches the same five types as setDeleteFlag with N_IS_DELETE 1 for the current
                // account. It reads back what setDeleteFlag marked, and unlike getAllDeleteType it
                // takes no user or type arguments.
                Where<CollectionInfo, String> where = builder.where();

                where.and(where.eq("C_USER_ID", info.getUserId()), // 书本、漫画、购买书本、咪咕
                        where.or(where.eq("N_TYPE",
                                1), where.eq(
                                        "N_TYPE",
                                        3), where.eq(
                                                "N_TYPE",
                                                SOURCE_TYPE_MIGU),
                                                where.eq("N_TYPE",
                                                        6),
                                                        where.eq("N_TYPE",
                                                                4)),
                        where.eq("N_IS_DELETE", 1));

                list = builder.query();
            }
        }catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        }catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }

        return list;
    }

    /**
     * Boxes the varargs into a List<Integer> for ORMLite's in(). For example, (1, 3) becomes [1,
     * 3], and a call with no arguments gives an empty list.
     */
    private List<Integer> getTypesList(int... type){
        List<Integer> types= new ArrayList<Integer>();
        for (int i:type){
            types.add(i);
        }
        return types;
    }

}
