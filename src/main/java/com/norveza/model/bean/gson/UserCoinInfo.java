/*
 * Holds a user's coin figures: the current balance and today's earnings, each as a coin count
 * paired with a float money equivalent. The money values are stored beside the counts, not
 * computed from them, so setting a count leaves its money value unchanged.
 */
package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * 金币信息
 */
public class UserCoinInfo implements Serializable {
    private int balanceCoin;//当前金币数量
    private float balanceWorthMoney;//当前金币折合rmb金额（冗余）
    private int todayCoin;//当天获取到的金币数量
    private float todayWorthMoney;//当天获取到的金币折合rmb金额（冗余）

    public int getBalanceCoin() {
        return balanceCoin;
    }

    public void setBalanceCoin(int balanceCoin) {
        this.balanceCoin = balanceCoin;
    }

    public float getBalanceWorthMoney() {
        return balanceWorthMoney;
    }

    public void setBalanceWorthMoney(float balanceWorthMoney) {
        this.balanceWorthMoney = balanceWorthMoney;
    }

    public int getTodayCoin() {
        return todayCoin;
    }

    public void setTodayCoin(int todayCoin) {
        this.todayCoin = todayCoin;
    }

    public float getTodayWorthMoney() {
        return todayWorthMoney;
    }

    public void setTodayWorthMoney(float todayWorthMoney) {
        this.todayWorthMoney = todayWorthMoney;
    }
}
