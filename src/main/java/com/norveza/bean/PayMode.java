package com.norveza.bean;

import java.io.Serializable;

/**
 * 充值方式：方式 id、名称、所选价格 id、比例；modeId "1111" 为展开按钮
 */
public class PayMode implements Serializable {

    private String modeId;

    private String modeName;

    private String priceId;

    private int rate;

    private boolean checked;

    public String getModeId() {
        return modeId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
