/*
 * Holds the paid-chapter pricing state for a book: whether and how the current chapter is charged,
 * the limited-time discount, transaction pricing and two kinds of activity info. The constructor
 * gives the charge flag, charge type, transaction info and activity map non-null defaults, and
 * disCount starts as an empty string. disActivityInfo and minDiscount start null. After
 * construction only isCharge and isActivity have setters.
 */
package com.norveza.model.bean.gson;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 封装付费信息结构化数据
 */
public class PrivilegeInfo implements Serializable {

    private static final long serialVersionUID = 2428541246640572911L;

    private String disCount = "";       //限次折扣
    private boolean isCharge;           //当前章节是否收费
    private String chargeType;          //当前章节收费类型
    private boolean isTransaction;      //点金价格
    private PrivilegeInfoTransactionInfo transactionInfo;
    /**
     * Boxed, so unlike the primitive flags it can be made null through setIsActivity even though
     * the constructor starts it at false.
     */
    private Boolean isActivity;          //是否开启用户活动
    /**
     * Final and created in the constructor, so callers change this map through getActivityInfo
     * instead of replacing it.
     */
    private final HashMap<String, PrivilegeBookInfo> activityInfo;       //无用户流程书籍活动
    private PrivilegeBookInfo disActivityInfo;   //有用户流程书籍活动
    private String minDiscount;         //最低一级动态折扣
    private boolean isBuyAll;           //是否为全本购买

    public PrivilegeInfo() {
        this.isCharge = false;
        this.chargeType = "";
        transactionInfo = new PrivilegeInfoTransactionInfo();
        this.isActivity = false;
        activityInfo = new HashMap<String, PrivilegeBookInfo>();
    }

    public String getDisCount() {
        return disCount;
    }

    public boolean isCharge() {
        return isCharge;
    }

    public void setIsCharge(boolean isCharge) {
        this.isCharge = isCharge;
    }

    public String getChargeType() {
        return chargeType;
    }

    public boolean isTransaction() {
        return isTransaction;
    }

    public PrivilegeInfoTransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public Boolean getIsActivity() {
        return isActivity;
    }

    public void setIsActivity(Boolean isActivity) {
        this.isActivity = isActivity;
    }

    public HashMap<String, PrivilegeBookInfo> getActivityInfo() {
        return activityInfo;
    }

    public PrivilegeBookInfo getDisActivityInfo() {
        return disActivityInfo;
    }

    public String getMinDiscount() {
        return minDiscount;
    }

    public boolean isBuyAll() {
        return isBuyAll;
    }

    @Override
    public String toString() {
        return "PrivilegeInfo{" +
                "disCount='" + disCount + '\'' +
                ", isCharge=" + isCharge +
                ", chargeType='" + chargeType + '\'' +
                ", isTransaction=" + isTransaction +
                ", transactionInfo=" + transactionInfo +
                ", isActivity=" + isActivity +
                ", activityInfo=" + activityInfo +
                ", minDiscount='" + minDiscount + '\'' +
                ", isBuyAll=" + isBuyAll +
                '}';
    }

    public static PrivilegeInfo getPrivilegeInfo(String json) {
        return null;
    }

    /**
     * Delegates to the activity with user flow; with no such activity the answer is false rather
     * than an exception.
     */
    public boolean isAllBookDiscount() {
        return disActivityInfo != null ? disActivityInfo.isAllBookDiscount() : false;
    }
}
