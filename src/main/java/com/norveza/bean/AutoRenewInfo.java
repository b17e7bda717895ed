package com.norveza.bean;

/**
 * 会员自动续费信息（服务端下发）
 */
public class AutoRenewInfo {

    private int autoRenewSwitch;

    private int type;

    private String autoRenewTag;

    private long autoChargeTime;

    public int getAutoRenewSwitch() {
        return autoRenewSwitch;
    }

    public int getType() {
        return type;
    }

    public String getAutoRenewTag() {
        return autoRenewTag;
    }

    public long getAutoChargeTime() {
        return autoChargeTime;
    }
}
