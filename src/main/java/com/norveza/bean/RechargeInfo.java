package com.norveza.bean;

/**
 * 购买弹窗里充值按钮上方的提示文案
 */
public class RechargeInfo {

    private String copywriting;

    public String getCopywriting() {
        return copywriting;
    }
}
