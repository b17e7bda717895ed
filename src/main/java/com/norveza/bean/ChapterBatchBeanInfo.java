package com.norveza.bean;

import android.text.TextUtils;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A bean ticket that can pay part of a batch: its value and when it expires ("0": no expiry).
 */
public class ChapterBatchBeanInfo implements Serializable {

    private int beanId;

    private int beanPrice;

    private String beanExpiredTime;

    private Float beanMoney;

    public int getBeanId() {
        return beanId;
    }

    public void setBeanId(int beanId) {
        this.beanId = beanId;
    }

    public int getBeanPrice() {
        return beanPrice;
    }

    public void setBeanPrice(int beanPrice) {
        this.beanPrice = beanPrice;
    }

    public String getBeanExpiredTime() {
        return beanExpiredTime;
    }

    public void setBeanExpiredTime(String beanExpiredTime) {
        this.beanExpiredTime = beanExpiredTime;
    }

    public Float getBeanMoney() {
        return beanMoney;
    }

    public void setBeanMoney(Float beanMoney) {
        this.beanMoney = beanMoney;
    }

    /**
     * The expiry as a date, or "" when there is none; a time in seconds is formatted, other text is shown as given.
     */
    public String getExpiredTimeString() {
        if (TextUtils.isEmpty(beanExpiredTime) || "0".equals(beanExpiredTime)) {
            return "";
        }
        try {
            long seconds = Long.parseLong(beanExpiredTime);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
        } catch (NumberFormatException e) {
            return beanExpiredTime;
        }
    }
}
