/*
 * Gathers the extension blocks of a user account, such as bean, monthly, ticket, coupon and coin
 * info, into one object. parse turns the given JSONObject back into text and lets fastjson bind it
 * to this class, then wraps the result in a UserExtraInfo with state "0" and an empty message.
 * Blocks are read through getters, and only a few of them have setters for later replacement.
 */
package com.norveza.model.bean.gson;

import com.alibaba.fastjson.JSON;
import com.norveza.bean.AutoRenewInfo;

import org.json.JSONObject;

/**
 * 封装用户扩展信息
 */
public class UserExtraData {
    private BeanInfo beanInfo;
    private UserAccountInfo userInfo;
    private AccountMonthlyInfo monthlyInfo;
    private MonthlyTicketInfo ticketInfo;
    private PriorityInfo priorityInfo;
    private NodeStayInfo nodeStayInfo;
    private AccountSupperInfo superInfo;
    private AccountNewMonthlyInfo newInfo;
    private AutoRenewInfo autoRenewInfo;
    private UserTipsInfo userTipsInfo;
    private HighInfo highInfo;
    private UserCouponInfo userCouponInfo;
    /**
     * Its accessors are named getUserCoinInfo and setUserCoinInfo rather than after the field.
     */
    private UserCoinInfo coinInfo;

    /**
     * rootJson must not be null, since its toString is called first; null comes back when fastjson
     * yields no object, so callers must check the result.
     */
    public static UserExtraInfo parse(JSONObject rootJson) {
        UserExtraData extraData = JSON.parseObject(rootJson.toString(), UserExtraData.class);

        UserExtraInfo info = null;
        if (extraData != null) {
            info = new UserExtraInfo();
            info.setState("0");
            info.setMessage("");
            info.setData(extraData);
        }
        return info;
    }

    public AutoRenewInfo getAutoRenewInfo() {
        return autoRenewInfo;
    }

    public HighInfo getHighInfo() {
        return highInfo;
    }

    public void setHighInfo(HighInfo highInfo) {
        this.highInfo = highInfo;
    }

    public UserTipsInfo getUserTipsInfo() {
        return userTipsInfo;
    }

    public void setUserTipsInfo(UserTipsInfo userTipsInfo) {
        this.userTipsInfo = userTipsInfo;
    }

    public UserCouponInfo getUserCouponInfo() {
        return userCouponInfo;
    }

    public void setUserCouponInfo(UserCouponInfo userCouponInfo) {
        this.userCouponInfo = userCouponInfo;
    }

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    public UserAccountInfo getUserInfo() {
        return userInfo;
    }

    public AccountMonthlyInfo getMonthlyInfo() {
        return monthlyInfo;
    }

    public AccountSupperInfo getSupperInfo() {
        return superInfo;
    }

    public PriorityInfo getPriorityInfo() {
        return priorityInfo;
    }

    public NodeStayInfo getNodeStayInfo() {
        return nodeStayInfo;
    }

    public MonthlyTicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(MonthlyTicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public AccountNewMonthlyInfo getNewInfo() {
        return newInfo;
    }

    public UserCoinInfo getUserCoinInfo() {
        return coinInfo;
    }

    public void setUserCoinInfo(UserCoinInfo coinInfo) {
        this.coinInfo = coinInfo;
    }
}
