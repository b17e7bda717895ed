/*
 * Process-wide entry point to one UserActionCache: writes are handed to ThreadUtil so callers do
 * not wait on the database, while queries run on the calling thread against the cache's in-memory
 * records. The nested Holder class creates the instance, and with it the cache, on the first
 * getInstance call.
 */
package com.elravo.sdk.dao;

import com.elravo.sdk.db.ActionRecord;
import com.elravo.sdk.util.ThreadUtil;

public class UserActionManager {

    private static final String TAG = "LocalCacheManager";

    public static UserActionManager getInstance() {
        return Holder.INSTANCE;
    }

    private UserActionCache cache;

    private UserActionManager() {
        cache = new UserActionCache();
    }

    /**
     * 新增一条数据
     */
    public void addAction(final ActionRecord record) {
        // Because the write is queued, a query issued right after addAction may not see the new
        // record yet.
        ThreadUtil.execute(0, new Runnable() {
            @Override
            public void run() {
                cache.addAction(record);
            }
        });
    }

    /**
     * 输入条件和时间段，返回用户操作次数
     */
    public int[] countActions(String type, long[] params) {
        // -1 turns off the flag filter, and null is passed as placementId.
        return cache.countActions(-1, type, null, params);
    }

    public int[] countActions(String type, String placementId, long[] params) {
        return cache.countActions(-1, type, placementId, params);
    }

    public int[] countActions(int flag, String type, String placementId, long[] params) {
        return cache.countActions(flag, type, placementId, params);
    }

    public long getLastActionTime(String placementId) {
        // Always asks about the "ad_show" action type.
        return cache.getLastActionTime("ad_show", placementId);
    }

    private static class Holder {
        private static final UserActionManager INSTANCE = new UserActionManager();
    }

}
