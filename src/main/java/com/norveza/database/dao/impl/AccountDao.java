/*
 * Stores and updates the app's account rows (DbUserInfo) through a lazily created ORMLite
 * RuntimeExceptionDao. Exactly one row is meant to carry is_current_user = 1: saveCurrentUser
 * clears that flag and login_state on every row, then writes the given record with the flag set
 * and a fresh login time. The single-field updaters all load that current row with getCurrentUser,
 * change one or two fields and pass the whole object back through saveCurrentUser. saveUserInfo
 * instead merges an incoming record into the stored one with fillInfo, where a field overwrites
 * the stored value only if it is non-empty or above a sentinel. Every public method catches its
 * own exceptions, logs them and returns null, -1 or an empty list instead of throwing.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.app.NorvezaApplication;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.DbUserInfo;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.AppLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Callers reach the single instance through getInstance. Every public path checks mDao for null
 * before using it, so a failed helper lookup makes reads return empty results instead of crashing.
 */
public class AccountDao extends BaseDao {

    private static final String TAG = "AccountDao";
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static AccountDao mInstance;

    /**
     * Null when the constructor's helper lookup threw. Because it is a RuntimeExceptionDao,
     * ORMLite reports SQL failures as runtime exceptions, which the catch blocks below log.
     */
    private RuntimeExceptionDao<DbUserInfo, String> mDao;

    /**
     * The context argument is not used; the helper is always built from the application context.
     * Any Throwable is logged and mDao stays null.
     */
    private AccountDao(Context context) {
        try {
            mDao = AccountDatabaseHelper
                    .getHelper(NorvezaApplication.getContext())
                    .getRuntimeExceptionDao(DbUserInfo.class);
        } catch (Throwable e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * Synchronized so that two threads racing on the first call cannot both construct an instance.
     */
    public static synchronized AccountDao getInstance() {
        if (mInstance == null) {
            mInstance = new AccountDao(NorvezaApplication.getContext());
        }
        return mInstance;
    }

    /*
     * 保存当前用户信息：先把所有账号都置为非当前，再把最新登录的设为当前
     */
    public void saveCurrentUser(final DbUserInfo info) {
        // A record without a user id is dropped silently, since it could not be matched against
        // stored rows.
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return;
        }

        try {
            // The whole read-modify-write sequence is put in a Callable and handed to the
            // inherited openTransactionManager. Exceptions it lets out are caught and logged at
            // the end of the method.
            @SuppressWarnings("rawtypes")
            Callable callable = new Callable() {
                @Override
                public Object call() throws Exception {
                    if (mDao != null) {
                        // 保存之前先处理老info信息
                        dealOldInfo(info);

                        // 将所有的设置为登出，非当前
                        UpdateBuilder<DbUserInfo, String> updateBuilder = mDao
                                .updateBuilder();
                        // There is no where clause, so these two columns are reset on every stored
                        // row, and no other account stays marked current or logged in. The record
                        // written next keeps its own loginState. Example: resetToken loads a row
                        // whose login_state is 1, the bulk update sets every row to 0, and the
                        // object then writes 1 back for that account.
                        updateBuilder.updateColumnValue("login_state", 0);
                        updateBuilder.updateColumnValue("is_current_user", 0);
                        updateBuilder.update();

                        // 此处设置当前用户的登录时间为当前时间
                        info.setLoginTime(System.currentTimeMillis());
                        // After this write the given account is the only row that getCurrentUser
                        // can match on is_current_user = 1.
                        info.setIsCurrentUser(1);
                        mDao.createOrUpdate(info);
                    }
                    return null;
                }
            };
            AccountDatabaseHelper dbHelper = AccountDatabaseHelper
                    .getHelper(NorvezaApplication.getContext());
            openTransactionManager(dbHelper, callable);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    public void saveLoginUserInfo(DbUserInfo info) {
        // A login also requires a token, and only then is the account marked logged in
        // (login_state 1) before it becomes the current user.
        if (info == null || TextUtils.isEmpty(info.getUserId())
                || TextUtils.isEmpty(info.getToken())) {
            return;
        }
        info.setLoginState(1);
        saveCurrentUser(info);
    }

    /**
     * Each setter-style method below does nothing when there is no current user. It changes only
     * the named fields and writes the full object back, so every other column keeps the value last
     * loaded.
     */
    public void resetToken(String token) {
        DbUserInfo dbInfo = getCurrentUser();
        if (dbInfo != null) {
            dbInfo.setToken(token);
            saveCurrentUser(dbInfo);
        }
    }

    /**
     * 修改uid和token，并将包月状态重置为"1"
     */
    public void updateUidAndTokenAndRemoveVip(String uid, String token) {
        // Unlike the other updaters, this one starts from an empty DbUserInfo when no account is
        // current, so the given uid becomes the current user either way. The monthly payment state
        // is forced to "1" whatever it was before.
        DbUserInfo dbInfo = getCurrentUser();
        if (dbInfo == null) {
            dbInfo = new DbUserInfo();
        }
        dbInfo.setUserId(uid);
        dbInfo.setToken(token);
        dbInfo.setMonthlyPaymentState("1");
        saveCurrentUser(dbInfo);
    }

    /**
     * 修改uid和token
     */
    public void updateUidAndToken(String uid, String token) {
        // Same as the method above, but the monthly payment state of an existing current user is
        // left as it is.
        DbUserInfo dbInfo = getCurrentUser();
        if (dbInfo == null) {
            dbInfo = new DbUserInfo();
        }
        dbInfo.setUserId(uid);
        dbInfo.setToken(token);
        saveCurrentUser(dbInfo);
    }

    public void updateNickname(String nickname) {
        DbUserInfo dbInfo = getCurrentUser();
        if (dbInfo != null) {
            dbInfo.setNickName(nickname);
            saveCurrentUser(dbInfo);
        }
    }

    public void updateGender(String gender) {
        DbUserInfo dbInfo = getCurrentUser();
        if (dbInfo != null) {
            dbInfo.setGender(gender);
            saveCurrentUser(dbInfo);
        }
    }

    public void updateProto(String head) {
        DbUserInfo dbInfo = getCurrentUser();
        if (dbInfo != null) {
            dbInfo.setHead(head);
            saveCurrentUser(dbInfo);
        }
    }

    public void updatePreferenceGender(int gender) {
        DbUserInfo dbInfo = getCurrentUser();
        if (dbInfo != null) {
            dbInfo.setPreferenceGender(gender);
            saveCurrentUser(dbInfo);
        }
    }

    public void updateWechat(String wechatKey, String wechatName) {
        DbUserInfo dbInfo = getCurrentUser();
        if (dbInfo != null) {
            dbInfo.setWechatKey(wechatKey);
            dbInfo.setWechatName(wechatName);
            saveCurrentUser(dbInfo);
        }
    }

    public void updatePhone(String phone) {
        DbUserInfo dbInfo = getCurrentUser();
        if (dbInfo != null) {
            dbInfo.setMobile(phone);
            saveCurrentUser(dbInfo);
        }
    }

    /**
     * @return -1:失败 1:成功
     */
    public int saveUserInfo(final DbUserInfo info) {
        // Returns -1 on a missing user id or any exception, and 1 otherwise. That includes the
        // case where mDao is null and nothing is written. Other rows' current-user flags are not
        // touched.
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return -1;
        }
        try {
            if (mDao != null) {
                List<DbUserInfo> dbInfos = mDao.queryForEq("user_id",
                        info.getUserId());
                DbUserInfo dbUserInfo = null;
                if (dbInfos != null && dbInfos.size() > 0) {
                    // Only the first stored row with this user_id is merged. If none exists,
                    // fillInfo returns info itself and it is written unchanged.
                    dbUserInfo = dbInfos.get(0);
                }
                DbUserInfo fillInfo = fillInfo(info, dbUserInfo);
                mDao.createOrUpdate(fillInfo);
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        }
        return 1;
    }

    /**
     * 获取当前用户信息
     */
    public DbUserInfo getCurrentUser() {
        try {
            if (mDao != null) {
                // queryForFirst gives the first match, so if more than one row ever had the flag
                // set, one of them would be returned. Null means no current user or a failed
                // query.
                return mDao.queryBuilder().where()
                        .eq("is_current_user", 1)
                        .queryForFirst();
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        } catch (UnsatisfiedLinkError e) {
            if (AppConfig.DEBUG) {
                throw new RuntimeException("norveza UnsatisfiedLinkError" + e);
            }
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /**
     * 获取指定用户信息
     */
    public DbUserInfo getUserById(String userID) {
        try {
            if (mDao != null) {
                // Looks the account up by user_id whether or not it is current, using the same
                // null-on-failure and debug-rethrow rules as getCurrentUser.
                return mDao.queryBuilder().where().eq("user_id", userID)
                        .queryForFirst();
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        } catch (UnsatisfiedLinkError e) {
            if (AppConfig.DEBUG) {
                throw new RuntimeException("norveza UnsatisfiedLinkError" + e);
            }
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /**
     * 将@info的数据填充到@dbInfo数据库中去
     * <p>
     * 当信息为null时, 数据库将放弃更新
     */
    private DbUserInfo fillInfo(DbUserInfo info, DbUserInfo dbInfo) {
        // Merges the incoming record into the stored one field by field and returns the stored
        // object for the caller to persist. String fields overwrite only when non-empty. Most
        // numeric fields overwrite only when above -100, so a value of -100 or lower means "leave
        // as stored". Example: role -100 keeps the stored role, while role 0 replaces it.
        if (info == null) {
            AppLog.debug(TAG, "fillInfo return null");
            return null;
        }
        if (dbInfo == null) {
            AppLog.debug(TAG, "fillInfo dbInfo null");
            // With no stored row there is nothing to merge into, and the incoming record is
            // returned whole.
            return info;
        }
        if (!TextUtils.isEmpty(info.getToken())) {
            dbInfo.setToken(info.getToken());
        }
        if (!TextUtils.isEmpty(info.getEmail())) {
            dbInfo.setEmail(info.getEmail());
        }
        if (info.getRole() > -100) {
            dbInfo.setRole(info.getRole());
        }
        if (!TextUtils.isEmpty(info.getGender())) {
            dbInfo.setGender(info.getGender());
        }
        // Unlike its neighbours, preference gender is copied with no sentinel check, so the
        // incoming value always replaces the stored one.
        dbInfo.setPreferenceGender(info.getPreferenceGender());
        if (!TextUtils.isEmpty(info.getMobile())) {
            dbInfo.setMobile(info.getMobile());
        }
        if (!TextUtils.isEmpty(info.getNickName())) {
            dbInfo.setNickName(info.getNickName());
        }
        if (!TextUtils.isEmpty(info.getSession())) {
            dbInfo.setSession(info.getSession());
        }
        if (!TextUtils.isEmpty(info.getSinaKey())) {
            dbInfo.setSinaKey(info.getSinaKey());
        }
        if (!TextUtils.isEmpty(info.getSinaName())) {
            dbInfo.setSinaName(info.getSinaName());
        }
        if (!TextUtils.isEmpty(info.getQqKey())) {
            dbInfo.setQqKey(info.getQqKey());
        }
        if (!TextUtils.isEmpty(info.getQqName())) {
            dbInfo.setQqName(info.getQqName());
        }
        if (!TextUtils.isEmpty(info.getAlipayKey())) {
            dbInfo.setAlipayKey(info.getAlipayKey());
        }
        if (!TextUtils.isEmpty(info.getAlipayName())) {
            dbInfo.setAlipayName(info.getAlipayName());
        }
        if (!TextUtils.isEmpty(info.getTaobaoKey())) {
            dbInfo.setTaobaoKey(info.getTaobaoKey());
        }
        if (!TextUtils.isEmpty(info.getTaobaoName())) {
            dbInfo.setTaobaoName(info.getTaobaoName());
        }
        if (!TextUtils.isEmpty(info.getWechatKey())) {
            dbInfo.setWechatKey(info.getWechatKey());
        }

        if (info.getTicketUnUsedNum() > -100) {
            dbInfo.setTicketUnUsedNum(info.getTicketUnUsedNum());
        }
        if (info.getSignUnUsedNum() > -100) {
            dbInfo.setSignUnUsedNum(info.getSignUnUsedNum());
        }

        if (info.getFullCouponNum() > -100) {
            dbInfo.setFullCouponNum(info.getFullCouponNum());
        }
        if (info.getFullBuyUsedNum() > -100) {
            dbInfo.setFullBuyUsedNum(info.getFullBuyUsedNum());
        }
        if (info.getFullBuyExpiredTime() > -100) {
            dbInfo.setFullBuyExpiredTime(info.getFullBuyExpiredTime());
        }
        if (info.getFullBuyTotalUnUsedNum() > -100) {
            dbInfo.setFullBuyTotalUnUsedNum(info.getFullBuyTotalUnUsedNum());
        }
        if (info.getChapterCouponNum() > -100) {
            dbInfo.setChapterCouponNum(info.getChapterCouponNum());
        }
        if (info.getChapterBuyUsedNum() > -100) {
            dbInfo.setChapterBuyUsedNum(info.getChapterBuyUsedNum());
        }
        if (info.getChapterBuyExpiredTime() > -100) {
            dbInfo.setChapterBuyExpiredTime(info.getChapterBuyExpiredTime());
        }
        if (info.getChapterBuyTotalUnUsedNum() > -100) {
            dbInfo.setChapterBuyTotalUnUsedNum(info.getChapterBuyTotalUnUsedNum());
        }

        if (info.getBuyRecordNum() > -100) {
            dbInfo.setBuyRecordNum(info.getBuyRecordNum());
        }
        if (info.getCommonHighly() > -100) {
            dbInfo.setCommonHighly(info.getCommonHighly());
        }
        if (info.getHightlyRemainDay() > -100) {
            dbInfo.setHightlyRemainDay(info.getHightlyRemainDay());
        }
        // The incoming integer is stored through a String setter, for example 1 becomes "1".
        if (info.getOriMobileHasPwdField() > -100) {
            dbInfo.setMobileHasPwd(String.valueOf(info
                    .getOriMobileHasPwdField()));
        }
        if (!TextUtils.isEmpty(info.getMsgId())) {
            dbInfo.setMsgId(info.getMsgId());
        }
        if (!TextUtils.isEmpty(info.getMsgType())) {
            dbInfo.setMsgType(info.getMsgType());
        }
        if (!TextUtils.isEmpty(info.getMessage())) {
            dbInfo.setMessage(info.getMessage());
        }
        if (info.getShowRed() > -100) {
            dbInfo.setShowRed(info.getShowRed());
        }
        if (!TextUtils.isEmpty(info.getWechatName())) {
            dbInfo.setWechatName(info.getWechatName());
        }
        if (!TextUtils.isEmpty(info.getHead())) {
            dbInfo.setHead(info.getHead());
        }
        if (!TextUtils.isEmpty(info.getBirthday())) {
            dbInfo.setBirthday(info.getBirthday());
        }
        if (!TextUtils.isEmpty(info.getBalance())) {
            dbInfo.setBalance(info.getBalance());
        }
        if (!TextUtils.isEmpty(info.getMonthlyTicketNum())) {
            dbInfo.setMonthlyTicketNum(info.getMonthlyTicketNum());
        }
        if (info.getUserState() > -100) {
            dbInfo.setUserState(info.getUserState());
        }
        if (info.getAutoRenewSwitch() > -100) {
            dbInfo.setAutoRenewSwitch(info.getAutoRenewSwitch());
        }
        if (info.getAutoRenewType() > -100) {
            dbInfo.setAutoRenewType(info.getAutoRenewType());
        }
        if (!TextUtils.isEmpty(info.getAutoRenewTag())) {
            dbInfo.setAutoRenewTag(info.getAutoRenewTag());
        }
        if (info.getLoginState() > -100) {
            dbInfo.setLoginState(info.getLoginState());
        }
        // Login time uses the same -100 sentinel, as a long.
        if (info.getLoginTime() > -100L) {
            dbInfo.setLoginTime(info.getLoginTime());
        }

        // 超级月票状态变为"2"时的提示标志
        if (TextUtils.equals(info.getSuperMonthlyPaymentState(), "2")
                && !TextUtils.equals(dbInfo.getSuperMonthlyPaymentState(), "2")) {
            dbInfo.setSuperMonthlyPrompt(1);
        } else {
            if (info.getSuperMonthlyPrompt() == 0) {
                // 如果提示标志符为0，则不提示
                dbInfo.setSuperMonthlyPrompt(0);
            }
        }

        // An end time above -100 replaces the stored one, so 0 is copied.
        if (info.getMonthlyPaymentEndTime() > -100L) {
            dbInfo.setMonthlyPaymentEndTime(info.getMonthlyPaymentEndTime());
        }
        boolean monthlyExpireSet = false;
        if (!TextUtils.isEmpty(info.getMonthlyPaymentState())) {
            // The stored state is read before it is overwritten two lines down. Example: stored
            // "2" and incoming "3" forces expire-show to true, whatever flag the incoming record
            // carries.
            if (TextUtils.equals(dbInfo.getMonthlyPaymentState(), "2")
                    && TextUtils
                    .equals(info.getMonthlyPaymentState(), "3")) {
                dbInfo.setMonthlyPaymentExpireShow(true);
                monthlyExpireSet = true;
            }
            dbInfo.setMonthlyPaymentState(info.getMonthlyPaymentState());
        }
        // When the "2" to "3" transition did not happen, the incoming flag is copied even when it
        // is false. So a false value here can clear a stored true.
        if (!monthlyExpireSet) {
            dbInfo.setMonthlyPaymentExpireShow(info
                    .isMonthlyPaymentExpireShow());
        }
        boolean superMonthlyExpireSet = false;
        if (!TextUtils.isEmpty(info.getSuperMonthlyPaymentState())) {
            // This mirrors the monthly logic for the super monthly state: stored "2" and incoming
            // "3" sets the expire prompt to 1 before the state is replaced.
            if (TextUtils.equals(dbInfo.getSuperMonthlyPaymentState(), "2")
                    && TextUtils.equals(info.getSuperMonthlyPaymentState(), "3")) {
                dbInfo.setSuperMonthlyExpirePrompt(1);
                superMonthlyExpireSet = true;
            }
            dbInfo.setSuperMonthlyPaymentState(info
                    .getSuperMonthlyPaymentState());
        }
        // Here -1 is the "not provided" value. Any other incoming prompt, including 0, replaces
        // the stored one when no transition set it.
        if (!superMonthlyExpireSet
                && info.getSuperMonthlyExpirePrompt() != -1) {
            dbInfo.setSuperMonthlyExpirePrompt(info
                    .getSuperMonthlyExpirePrompt());
        }

        if (!TextUtils.isEmpty(info.getMonthlyPaymentAutoContinue())) {
            dbInfo.setMonthlyPaymentAutoContinue(info
                    .getMonthlyPaymentAutoContinue());
        }
        if (!TextUtils.isEmpty(info.getIsRemind())) {
            dbInfo.setIsRemind(info.getIsRemind());
        }
        if (!TextUtils.isEmpty(info.getIsSupperRemind())) {
            dbInfo.setIsSupperRemind(info.getIsSupperRemind());
        }
        if (!TextUtils.isEmpty(info.getSupperMonthlyMsg())) {
            dbInfo.setSupperMonthlyMsg(info.getSupperMonthlyMsg());
        }
        if (info.getSupperMonthlyPaymentEndTime() > -100L) {
            dbInfo.setSupperMonthlyPaymentEndTime(info
                    .getSupperMonthlyPaymentEndTime());
        }
        // Priorities use 0 as the lower bound instead of -100. A negative incoming priority keeps
        // the stored one.
        if (info.getSupperMonthlyPriority() >= 0) {
            dbInfo.setSupperMonthlyPriority(info.getSupperMonthlyPriority());
        }
        if (info.getCommonMonthlyPriority() >= 0) {
            dbInfo.setCommonMonthlyPriority(info.getCommonMonthlyPriority());
        }
        if (!TextUtils.isEmpty(info.getIsNewMonthlyRemind())) {
            dbInfo.setIsNewMonthlyRemind(info.getIsNewMonthlyRemind());
        }
        if (!TextUtils.isEmpty(info.getNewMonthlyMsg())) {
            dbInfo.setNewMonthlyMsg(info.getNewMonthlyMsg());
        }
        if (info.getNewMonthlyPaymentEndTime() > -100L) {
            dbInfo.setNewMonthlyPaymentEndTime(info
                    .getNewMonthlyPaymentEndTime());
        }
        if (info.getNewMonthlyPriority() >= 0) {
            dbInfo.setNewMonthlyPriority(info.getNewMonthlyPriority());
        }
        if (!TextUtils.isEmpty(info.getNewMonthlyPaymentState())) {
            dbInfo.setNewMonthlyPaymentState(info.getNewMonthlyPaymentState());
        }
        if (!TextUtils.isEmpty(info.getMonthlyMsg())) {
            dbInfo.setMonthlyMsg(info.getMonthlyMsg());
        }
        if (!TextUtils.isEmpty(info.getAutoRenewMsg())) {
            dbInfo.setAutoRenewMsg(info.getAutoRenewMsg());
        }
        if (!TextUtils.isEmpty(info.getExtraDiscount())) {
            dbInfo.setExtraDiscount(info.getExtraDiscount());
        }
        // Author state is copied unless it equals 2, in which case the stored value stays.
        if (info.getAuthorState() != 2) {
            dbInfo.setAuthorState(info.getAuthorState());
        }
        if (!TextUtils.isEmpty(info.getHeadNicknameAuditMsg())) {
            dbInfo.setHeadNicknameAuditMsg(info.getHeadNicknameAuditMsg());
        }
        if (!TextUtils.isEmpty(info.getHeadAuditStatus())) {
            dbInfo.setHeadAuditStatus(info.getHeadAuditStatus());
        }
        if (!TextUtils.isEmpty(info.getNicknameAuditStatus())) {
            dbInfo.setNicknameAuditStatus(info.getNicknameAuditStatus());
        }
        if (!TextUtils.isEmpty(info.getAuditHead())) {
            dbInfo.setAuditHead(info.getAuditHead());
        }
        if (!TextUtils.isEmpty(info.getAuditNickname())) {
            dbInfo.setAuditNickname(info.getAuditNickname());
        }
        if (!TextUtils.isEmpty(info.getBeanTotal())) {
            dbInfo.setBeanTotal(info.getBeanTotal());
        }
        if (!TextUtils.isEmpty(info.getDouTicketNum())) {
            dbInfo.setDouTicketNum(info.getDouTicketNum());
        }
        return dbInfo;
    }

    /**
     * Unlike saveUserInfo, there is no field merge. Only the expire-prompt flags are carried
     * forward by dealOldInfo, and all other columns take the incoming values. Returns -1 for a
     * missing user id.
     */
    public int saveAllUserInfo(final DbUserInfo info) {
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return -1;
        }
        try {
            if (mDao != null) {
                // 保存之前先处理老info信息
                dealOldInfo(info);
                // Writes info whole, with no merge and no change to other rows' current flag. An
                // exception is logged and -1 is returned.
                mDao.createOrUpdate(info);
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        }
        return 1;
    }

    /**
     * 获取所有用户信息
     *
     * @return 用户信息列表
     */
    public List<DbUserInfo> getALLDBAccount() {
        // Callers always get a non-null list: a new empty one when mDao is null or the query
        // fails.
        if (mDao == null) {
            return new ArrayList<DbUserInfo>();
        }
        try {
            QueryBuilder<DbUserInfo, String> queryBuilder = mDao
                    .queryBuilder();
            // false means descending, so the most recent login_time comes first.
            queryBuilder.orderBy("login_time", false);
            return queryBuilder.query();
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        return new ArrayList<DbUserInfo>();
    }

    /**
     * 取一个未绑定手机、邮箱及第三方账号，且用户id不为"8000000"的用户信息（取查询结果的最后一条）
     */
    public DbUserInfo getCommonUser() {
        try {
            if (mDao != null) {
                QueryBuilder<DbUserInfo, String> queryBuilder = mDao
                        .queryBuilder();
                // The and() combines eight clauses. Each of the seven columns mobile, email and
                // the five third-party keys must be empty or null, and the user_id must not be
                // "8000000".
                Where<DbUserInfo, String> where = queryBuilder.where();
                where.and(where.or(where.eq("mobile", ""),
                        where.isNull("mobile")), where.or(where.eq("email", ""),
                        where.isNull("email")), where.or(where.eq("sina_key", ""),
                        where.isNull("sina_key")), where.or(where.eq("wechat_key",
                        ""), where.isNull("wechat_key")), where.or(
                        where.eq("qq_key", ""), where.isNull("qq_key")),
                        where.or(where.eq("taobao_key", ""),
                                where.isNull("taobao_key")), where.or(
                        where.eq("alipay_key", ""),
                        where.isNull("alipay_key")), where.not(where.eq(
                        "user_id", "8000000")));
                List<DbUserInfo> queryResult = queryBuilder.query();
                if (queryResult != null && queryResult.size() > 0) {
                    // No orderBy is applied, so "last" follows whatever order the query returns
                    // the rows in.
                    return queryResult.get(queryResult.size() - 1);
                }

            }
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
        return null;
    }

    /**
     * Returns the number of rows updated, which is 0 when no row has that user id. Returns -1 for
     * an empty id, a null mDao or any exception.
     */
    public int updateUserInfoUserState(String userID, int userState) {
        if (TextUtils.isEmpty(userID)) {
            return -1;
        }
        try {
            if (mDao != null) {
                UpdateBuilder<DbUserInfo, String> updateBuilder = mDao
                        .updateBuilder();
                updateBuilder.updateColumnValue("user_state", userState);
                Where<DbUserInfo, String> where = updateBuilder.where();
                where.eq("user_id", userID);
                return updateBuilder.update();
            }
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        }
        return -1;
    }

    /**
     * Deletes every row with the given user_id and returns how many were removed. Returns -1 on an
     * empty id, a null mDao or any failure.
     */
    public int delMergedUser(String userID) {
        if (TextUtils.isEmpty(userID)) {
            return -1;
        }
        try {
            if (mDao != null) {
                DeleteBuilder<DbUserInfo, String> deleteBuilder = mDao
                        .deleteBuilder();
                Where<DbUserInfo, String> where = deleteBuilder.where();
                where.eq("user_id", userID);
                return deleteBuilder.delete();
            }
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        }
        return -1;
    }

    public int updateUserThirdLoginInfo(int type, String userId,
                                        String thirdKey, String thirdName, String session) {
        if (TextUtils.isEmpty(userId)) {
            return -1;
        }
        try {
            if (mDao != null) {
                UpdateBuilder<DbUserInfo, String> updateBuilder = mDao
                        .updateBuilder();
                // The type code picks which key and name columns receive thirdKey and thirdName: 1
                // for sina, 2 for wechat, 3 for qq, 6 for taobao and 8 for alipay. Any other code
                // is logged and sets no key columns.
                switch (type) {
                    case 1:
                        updateBuilder.updateColumnValue("sina_key", thirdKey);
                        updateBuilder.updateColumnValue("sina_name", thirdName);
                        break;
                    case 2:
                        updateBuilder.updateColumnValue("wechat_key", thirdKey);
                        updateBuilder.updateColumnValue("wechat_name", thirdName);
                        break;
                    case 3:
                        updateBuilder.updateColumnValue("qq_key", thirdKey);
                        updateBuilder.updateColumnValue("qq_name", thirdName);
                        break;
                    case 8:
                        updateBuilder.updateColumnValue("alipay_key", thirdKey);
                        updateBuilder.updateColumnValue("alipay_name", thirdName);
                        break;
                    case 6:
                        updateBuilder.updateColumnValue("taobao_key", thirdKey);
                        updateBuilder.updateColumnValue("taobao_name", thirdName);
                        break;
                    default:
                        AppLog.error(TAG, "invalid third Type:" + type);
                }
                // The session column is written only when a non-empty session is given, so an
                // empty one keeps the stored session.
                if (!TextUtils.isEmpty(session)) {
                    updateBuilder.updateColumnValue("session", session);
                }
                Where<DbUserInfo, String> where = updateBuilder.where();
                where.eq("user_id", userId);
                // Returns the number of matching rows updated. Any exception from building or
                // running the update returns -1.
                return updateBuilder.update();
            }
        } catch (SQLException e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            return -1;
        }
        return -1;
    }

    /**
     * 保存之前将原有的过期状态取出来再赋值
     */
    private void dealOldInfo(final DbUserInfo userInfo) {
        // Callers check mDao before calling this, and the method reads it directly. It only raises
        // flags on the incoming record (expire-show true, expire prompt 1) or fills in a missing
        // prompt; it never clears them. A failed lookup is logged and the caller's save goes ahead
        // with info unchanged.
        try {
            List<DbUserInfo> queryForEq = mDao.queryForEq("user_id",
                    userInfo.getUserId());
            if (queryForEq != null && queryForEq.size() > 0) {
                DbUserInfo oldUserInfo = queryForEq.get(0);
                if (oldUserInfo != null) {
                    // A stored true is kept, so once raised, the expire-show flag survives every
                    // later save through saveCurrentUser or saveAllUserInfo.
                    if (oldUserInfo.isMonthlyPaymentExpireShow()) {
                        userInfo.setMonthlyPaymentExpireShow(true);
                    }
                    // 本地记录状态为"2"、新状态为"3"时，将过期提示标志符置为true
                    if (TextUtils.equals(oldUserInfo.getMonthlyPaymentState(),
                            "2")
                            && TextUtils.equals(
                            userInfo.getMonthlyPaymentState(), "3")) {
                        userInfo.setMonthlyPaymentExpireShow(true);
                    }

                    // 本地记录的过期提示标志为1时保留
                    int expirePrompt = oldUserInfo.getSuperMonthlyExpirePrompt();
                    if (expirePrompt == 1) {
                        userInfo.setSuperMonthlyExpirePrompt(1);
                    }
                    // 本地记录状态为"2"、新状态为"3"时，将过期提示标志符置为1
                    if (TextUtils.equals(
                            oldUserInfo.getSuperMonthlyPaymentState(), "2")
                            && TextUtils.equals(
                            userInfo.getSuperMonthlyPaymentState(),
                            "3")) {
                        userInfo.setSuperMonthlyExpirePrompt(1);
                    }

                    // 如果缺省状态为-1则取本地的数据
                    if (userInfo.getSuperMonthlyPrompt() == -1) {
                        userInfo.setSuperMonthlyPrompt(oldUserInfo
                                .getSuperMonthlyPrompt());
                    }
                }
            }

        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }
}
