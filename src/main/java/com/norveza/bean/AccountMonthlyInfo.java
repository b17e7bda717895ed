package com.norveza.bean;

/**
 * 用户包月信息（接口原样：类型和自动续费开关为字符串），由 model.bean.gson.AccountMonthlyInfo.convert 转换
 */
public class AccountMonthlyInfo {

    private String autoRenewMsg;
    private long expiredTime;
    private boolean isRemind;
    private String monthlyMsg;
    private String extraDiscount;
    private String monthlyType;
    private String monthlyAutoRenewSwitch;

    public String getAutoRenewMsg() {
        return autoRenewMsg;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public boolean isRemind() {
        return isRemind;
    }

    public String getMonthlyMsg() {
        return monthlyMsg;
    }

    public String getExtraDiscount() {
        return extraDiscount;
    }

    public String getMonthlyType() {
        return monthlyType;
    }

    public String getMonthlyAutoRenewSwitch() {
        return monthlyAutoRenewSwitch;
    }
}
