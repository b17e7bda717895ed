/*
 * Reads and writes per-user privilege rows through an ORMLite DAO, with a map cache in front of
 * the reads. getUserPrivilegeInfos fills the cache, and because it clears the map before each put,
 * the map holds at most one user's list. getUserPrivilegeInfo and freeReadEnable read through that
 * cache. The three write methods change rows and then empty the cache when it holds that user, so
 * the next read queries the table again. getInstance returns one shared instance.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.app.NorvezaApplication;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.UserPrivilegeInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPrivilegeDao extends BaseDao {

    /**
     * Returned by the int-returning writes for null or empty input and when an update throws.
     */
    private static final int FAIL_CODE = -1;

    /**
     * user privilege info dao
     */
    private RuntimeExceptionDao<UserPrivilegeInfo, Integer> mDao = null;

    /**
     * cache user's privilege info
     */
    private Map<String, List<UserPrivilegeInfo>> cache;

    private static UserPrivilegeDao mInstance;

    private UserPrivilegeDao(Context context) {
        // RuntimeExceptionDao wraps SQLException in an unchecked exception, so the create and
        // update calls below need no try block and return row counts.
        mDao = NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext())
                .getRuntimeExceptionDao(UserPrivilegeInfo.class);
        cache =  new HashMap<String, List<UserPrivilegeInfo>>();
    }

    public static synchronized UserPrivilegeDao getInstance() {
        if (mInstance == null) {
            mInstance = new UserPrivilegeDao(NorvezaApplication.getContext());
        }
        return mInstance;
    }

    /**
     * Returns true at the first record whose type is 1 or 2 and whose state is 1. For example,
     * [type 1 state 0, type 2 state 1] gives true on the second entry. An empty id, a failed query
     * or no match gives false.
     */
    public boolean freeReadEnable(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        List<UserPrivilegeInfo> infos = getUserPrivilegeInfos(userId);
        if (infos == null) {
            return false;
        }
        for (UserPrivilegeInfo info : infos) {
            if (info.getType() == 1
                    || info.getType() == 2) {
                if (info.getState() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public int saveOrUpdateUserPrivilege(UserPrivilegeInfo info) {
        if (info == null) {
            return FAIL_CODE;
        }
        // The lookup by user and type, from the cache first and then the table, decides between
        // inserting a new row and updating the stored one.
        UserPrivilegeInfo privilegeInfo = getUserPrivilegeInfo(info.getUserId(), info.getType());
        int result;
        if (privilegeInfo == null) {
            // a new record in state 2 starts with expire prompt 2
            if (info.getState() == 2) {
                info.setExpireDatePrompt(2);
            }
            // create returns the number of rows inserted, and that count is what the method
            // returns.
            result = mDao.create(info);
        } else {

            // An empty incoming description keeps the stored one rather than blanking it.
            if (!TextUtils.isEmpty(info.getDescription())) {
                privilegeInfo.setDescription(info.getDescription());
            }

            // a later expire time in state 1 resets the shown flag and the expire prompt
            if (privilegeInfo.getExpireTime() < info.getExpireTime() &&
                    info.getState() == 1) {
                // Example: stored expire 100, incoming expire 200 with state 1, so hasShow becomes
                // 1 and the prompt goes back to 0.
                privilegeInfo.setHasShow(1);
                privilegeInfo.setExpireDatePrompt(0);
            } else if (privilegeInfo.getExpireTime() == info.getExpireTime() &&
                    info.getState() == 2) {
                // same expire time in state 2: take the new shown flag, advance an unset prompt
                privilegeInfo.setHasShow(info.getHasShow());
                // A prompt already at 1 or 2 stays unchanged; only 0 moves to 1.
                if (privilegeInfo.getExpireDatePrompt() == 0) {
                    privilegeInfo.setExpireDatePrompt(1);
                }
            }

            // These four fields always take the incoming values. The expire time comparison above
            // must therefore run before setExpireTime overwrites the stored value.
            privilegeInfo.setState(info.getState());
            privilegeInfo.setType(info.getType());
            privilegeInfo.setUserId(info.getUserId());
            privilegeInfo.setExpireTime(info.getExpireTime()); 
            // privilegeInfo may be the object held inside the cached list, so the cache reflects
            // these field changes even before it is cleared.
            result = mDao.update(privilegeInfo);
        }
        // Because the cache holds at most one user, clearing it when this user is present removes
        // exactly the stale list.
        if (cache.containsKey(info.getUserId())) {
            cache.clear();
        }
        return result;
    }

    /**
     * udpate given privilege to expired
     *
     * @param userId user id
     */
    public int updatePrivilegeToExpire(String userId, int type) {
        if (TextUtils.isEmpty(userId)) {
            return FAIL_CODE;
        }
        UpdateBuilder<UserPrivilegeInfo, Integer> builder = mDao.updateBuilder();
        try {
            Where<UserPrivilegeInfo, Integer> where = builder.where();
            where.eq("usre_id", userId);
            where.and().eq("type", type);
            // Sets state to 0 on rows matching both user and type. The cache is emptied before the
            // update runs, and update returns the number of changed rows.
            builder.updateColumnValue("state", 0);
            if (cache.containsKey(userId)) {
                cache.clear();
            }
            return builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return FAIL_CODE;
    }

    /**
     * get user's all privilege info
     *
     * @param userId user id
     */
    public List<UserPrivilegeInfo> getUserPrivilegeInfos(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // A cached list is returned without a query, even when it is empty.
        if (cache.containsKey(userId)) {
            return cache.get(userId);
        }

        QueryBuilder<UserPrivilegeInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<UserPrivilegeInfo, Integer> where = builder.where();
            where.eq("usre_id", userId);
            List<UserPrivilegeInfo> infos = builder.query();
            // Clearing before the put evicts the previous user. For example, reading user A and
            // then user B leaves only B cached.
            cache.clear();
            cache.put(userId, infos);
            return infos;
        } catch (SQLException e) {
            e.printStackTrace();

        }
        // On a SQLException nothing is cached, so the next call queries again.
        return null;
    }

    /**
     * get user's privilege by given type
     *
     * @param userId user id
     * @param type privilege type
     */
    public UserPrivilegeInfo getUserPrivilegeInfo(String userId, int type) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // A cached list with no entry of this type falls through to a table query rather than
        // returning null.
        if (cache.containsKey(userId)) {
            List<UserPrivilegeInfo> infos = cache.get(userId);
            if (infos != null && !infos.isEmpty()) {
                for (UserPrivilegeInfo info : infos) {
                    if (info.getType() == type && TextUtils.equals(info.getUserId(), userId)) {
                        return info;
                    }
                }
            }
        }

        QueryBuilder<UserPrivilegeInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<UserPrivilegeInfo, Integer> where = builder.where();
            where.eq("usre_id", userId);
            where.and().eq("type", type);
            List<UserPrivilegeInfo> infos = builder.query();
            if (infos != null && !infos.isEmpty()) {
                // If several rows match user and type, only the first one returned by the query is
                // used.
                return infos.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return null;
    }

    public void setExpirePromptUnable(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UpdateBuilder<UserPrivilegeInfo, Integer> builder = mDao.updateBuilder();
        try {
            Where<UserPrivilegeInfo, Integer> where = builder.where();
            where.eq("usre_id", userId);
            // Sets expire_date_prompt to 2 on every row of this user, across all types. The update
            // count is discarded, and a failure is only printed.
            builder.updateColumnValue("expire_date_prompt",
                    2);
            if (cache.containsKey(userId)) {
                cache.clear();
            }
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
