/*
 * Gives data access classes two helpers. One runs a Callable inside a single ORMLite transaction
 * on the helper's connection source. The other is a null check that tells whether a table's DAO
 * was set up.
 */
package com.norveza.database.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class BaseDao {

    protected Object openTransactionManager(
            DatabaseHelper databaseHelper, Callable<?> callable) throws SQLException {
        // ORMLite commits when the callable returns and rolls back if it throws, surfacing the
        // failure as SQLException. The callable's result comes back as Object.
        return TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), callable);
    }

    /**
     * 该表是否已初始化
     */
    protected boolean isDaoEnable(RuntimeExceptionDao<? extends EmptyDao, Integer> dao) {
        return dao != null;
    }
}
