/*
 * A public-field member record with the same constants, fields and getters as
 * AccountNewMonthlyInfo. getMonthlyType maps superType 2 and 3 to "2" and "3" and every other
 * value to "1", so an unset superType of 0 reads the same as MONTHLY_PAYMENT_NO.
 */
package com.norveza.model.bean.gson;

/**
 *
 * 新的会员信息 仅限会员使用
 *
 */
public class AccountSupperInfo {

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

    /**
     * 过期时间
     */
    public long expiredTime;

    /**
     * 是否要提醒
     */
    public boolean isRemind;

    public int superType;

    //开通会员后的提示信息
    public String superMsg;

    public String getMonthlyType() {
        switch (superType) {
            case MONTHLY_PAYMENT:
                return "2";
            case MONTHLY_PAYMENT_EXPIRE:
                return "3";
            default:
                return "1";
        }
    }

    public boolean isRemind() {
        return isRemind;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * Exposes superMsg under the monthly-message name shared with the other member info classes.
     */
    public String getMonthlyMsg() {
        return superMsg;
    }

}
