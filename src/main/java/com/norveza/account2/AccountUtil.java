/*
 * Static helpers that classify account records and read the current user through
 * AccountManagerProvider. A record is anonymous when it is null or its id is empty. "vip" here
 * means a non-anonymous record with at least one of email, mobile or a third-party key set. Debug
 * builds also keep a short trail of user ids in SharedPreferences.
 */
package com.norveza.account2;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.controller.account.user.AccountInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.y4.pay.PayPrivilegeUtils;

public class AccountUtil {

    /**
     * Returns "vip" or an empty string; anonymous and other non-vip users both get "".
     */
    public static String getUserTag(AccountInfo info) {
        if (isVip(info)) {
            return "vip";
        } else if (isAnonymous(info)) {
            return "";
        } else {
            return "";
        }
    }

    public static boolean isVip(AccountInfo info) {
        return info != null
                && !TextUtils.isEmpty(info.getUserId())
                && !"".equals(info.getUserId())
                && (!TextUtils.isEmpty(info.getEmail())
                || !TextUtils.isEmpty(info.getMobile())
                || !TextUtils.isEmpty(info.getSinaKey())
                || !TextUtils.isEmpty(info.getAlipayKey())
                || !TextUtils.isEmpty(info.getTaobaoKey())
                || !TextUtils.isEmpty(info.getQqKey())
                || !TextUtils.isEmpty(info.getWechatKey()));
    }

    public static boolean isAnonymous(AccountInfo info) {
        return info == null
                || TextUtils.isEmpty(info.getUserId())
                || "".equals(info.getUserId());
    }


    /**
     * Reloads the current user on every call. Logged in means a non-empty id and userState equal
     * to 1.
     */
    public static boolean isLoggedIn() {
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUser2();
        boolean isAnonymousUser = AccountUtil.isAnonymous(userInfo);
        return !isAnonymousUser && AccountUtil.isNormalUser(userInfo);
    }

    /**
     * Anonymous records count as invalid; otherwise only userState 1 is valid.
     */
    public static boolean isUserStateInvalid(AccountInfo info) {
        if (isAnonymous(info)) {
            return true;
        }
        return info.getUserState() != 1;
    }

    public static boolean isNormalUser(AccountInfo info) {
        return info != null && !isAnonymous(info) && info.getUserState() == 1;
    }

    public static boolean checkPaymentAuth(String userMonthInfo, String bookidOrIsbn) {
        // The month info is passed as true only when it equals "1"; any other value, including
        // null, is passed as false.
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUser2();
        return PayPrivilegeUtils.checkFreeReadPrivilege(TextUtils.equals("1", userMonthInfo), userInfo, bookidOrIsbn);
    }

    /**
     * 判断用户是否绑定支付宝
     */
    public static boolean isAlipayBound(DbUserInfo dbUserInfo) {
        return dbUserInfo != null &&
                !TextUtils.isEmpty(dbUserInfo.getUserId()) &&
                !"".equals(dbUserInfo.getUserId()) &&
                !TextUtils.isEmpty(dbUserInfo.getAlipayKey());
    }

    public static String getCurrentUserId() {
        return AccountManagerProvider.getInstance().getCurrentUser2().getUserId();
    }

    /**
     * just for test
     */
    public static void saveAccountTrace() {
        if (AppConfig.DEBUG) {
            try {
                StringBuilder builder = new StringBuilder();
                String lastUsersStr = SharedPrefsUtils.getString2("account_sp", "account_rail", "");
                builder.append(lastUsersStr);

                if (TextUtils.isEmpty(builder.toString())) {
                    builder.append(getCurrentUserId());
                } else {
                    builder.append("   -->   ").append(getCurrentUserId());
                }
                String userRelationStr = builder.toString();
                // Once the chain passes 400 characters, only its last 350 are kept: a
                // 410-character chain keeps characters 60 to 409.
                userRelationStr = userRelationStr.length() > 400 ? userRelationStr.substring(builder.length() - 350, builder.length()) : userRelationStr;
                SharedPrefsUtils.putString("account_sp", "account_rail", userRelationStr);
            } catch (Exception e) {
                AppLog.errorTrace("AccountUtil", e);
            }
        }
    }

    public static void setSuperUserRequestFlag(String requestFlag) {
        AppLog.debug("AccountUtil", "set flag judgerequest:" + requestFlag);
        SharedPrefsUtils.putString("account_sp", "send_superuser_request", requestFlag);
    }

    public static boolean isAccountFeatureOn() {
        // Hard-wired to false.
        return false;
    }
}
