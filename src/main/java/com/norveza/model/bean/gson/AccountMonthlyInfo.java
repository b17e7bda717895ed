/*
 * Holds a user's membership state and builds it through two static convert methods, one reading
 * the other AccountMonthlyInfo class and one reading a JSONObject. Both copy the plain fields
 * first, then parse the two numeric fields from strings inside one try block, so a bad value
 * leaves the defaults in place instead of throwing. getMonthlyType and getMonthlyAutoRenewSwitch
 * turn the stored ints back into string codes for callers.
 */
package com.norveza.model.bean.gson;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.support.global.AppLog;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * <p>
 * 会员信息 仅限会员使用
 * </p>
 *
 */
public class AccountMonthlyInfo implements Serializable {

    private static final String TAG = CommonUtils.addSqPrefix("AccountMonthlyInfo");

    /**
     * 当前非期周卡或月卡
     */
    public static final int MONTHLY_PAYMENT_NO = 1;
    /**
     * 当前为自动付费周卡或月卡
     */
    public static final int MONTHLY_PAYMENT = 2;
    /**
     * 月卡过期
     */
    public static final int MONTHLY_PAYMENT_EXPIRE = 3;

    public static final int MONTHLY_PAYMENT_AUTO_CONTINUE = 1;

    public static final int MONTHLY_PAYMENT_NOT_AUTO_CONTINUE = 0;

    /**
     * 普通周卡或月卡
     */
    public static final int TYPE_NORMAL_MONTHLY_USER = 1;

    /**
     * 超级vip用户
     */
    public static final int TYPE_SUPER_VIP_USER = 2;

    /**
     * 过期时间
     */
    private long expiredTime;

    /**
     * 是否要提醒
     */
    private boolean isRemind;

    /**
     * 优惠折扣
     */
    private String extraDiscount;

    // 是否自动续费
    private int monthlyAutoRenewSwitch;

    // 自动续费的提示信息
    private String autoRenewMsg;

    //开通会员后的提示信息
    private String monthlyMsg;

    public void setMonthlyType(int monthlyType) {
        this.monthlyType = monthlyType;
    }

    /**
     * Defaults to the normal member type, which is also what getMonthlyType reports for values it
     * does not map.
     */
    private int monthlyType = TYPE_NORMAL_MONTHLY_USER;

    public String getMonthlyType() {
        // Maps the int to a string code: 1 gives "1", 2 gives "2", 3 gives "3", and anything else
        // gives "1". For example, a parsed monthlyType of 7 reads back as "1".
        switch (monthlyType) {
            case TYPE_NORMAL_MONTHLY_USER:
                return "1";
            case TYPE_SUPER_VIP_USER:
                return "2";
            case MONTHLY_PAYMENT_EXPIRE:
                return "3";
            default:
                return "1";
        }
    }

    public String getMonthlyAutoRenewSwitch() {
        // Any nonzero value reads as on, so a parsed switch of "2" also returns "1".
        return monthlyAutoRenewSwitch != 0 ? "1" : "0";
    }

    public boolean isMonthlyAutoRenewSwitch() {
        return monthlyAutoRenewSwitch != 0;
    }

    public boolean isRemind() {
        return isRemind;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
    public String getMonthlyMsg() {
        return monthlyMsg;
    }


    public String getAutoRenewMsg() {
        return autoRenewMsg;
    }

    public String getExtraDiscount() {
        return extraDiscount;
    }

    public static AccountMonthlyInfo convert(com.norveza.bean.AccountMonthlyInfo monthlyInfo) {
        if (monthlyInfo != null) {
            AccountMonthlyInfo info = new AccountMonthlyInfo();
            info.autoRenewMsg = monthlyInfo.getAutoRenewMsg();
            info.expiredTime = monthlyInfo.getExpiredTime();
            info.isRemind = monthlyInfo.isRemind();
            info.monthlyMsg = monthlyInfo.getMonthlyMsg();
            info.extraDiscount = monthlyInfo.getExtraDiscount();
            try {
                // Both parses share one try block. If monthlyType fails, monthlyAutoRenewSwitch is
                // never attempted and stays 0; if only the second parse fails, monthlyType has
                // already been stored.
                info.monthlyType = Integer.valueOf(monthlyInfo.getMonthlyType());
                info.monthlyAutoRenewSwitch = Integer.valueOf(monthlyInfo.getMonthlyAutoRenewSwitch());
            } catch (Exception e) {
                AppLog.debug(TAG, "[convert]e=" + e);
            }
            return info;
        }
        return null;
    }

    public static AccountMonthlyInfo convert(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AccountMonthlyInfo info = new AccountMonthlyInfo();
        info.autoRenewMsg = jsonObject.optString("autoRenewMsg");
        // optLong and optBoolean give 0 and false for missing keys, so an absent expiredTime reads
        // as 0.
        info.expiredTime = jsonObject.optLong("expiredTime");
        info.isRemind = jsonObject.optBoolean("isRemind");
        info.monthlyMsg = jsonObject.optString("monthlyMsg");
        info.extraDiscount = jsonObject.optString("extraDiscount");
        try {
            // optString returns "" for a missing key, and Integer.valueOf("") throws, so a missing
            // monthlyType leaves both numeric fields at their defaults.
            info.monthlyType = Integer.valueOf(jsonObject.optString("monthlyType"));
            info.monthlyAutoRenewSwitch = Integer.valueOf(jsonObject.optString("monthlyAutoRenewSwitch"));
        } catch (Exception e) {
            AppLog.debug(TAG, "[convert]e=" + e);
        }
        return info;
    }

}
