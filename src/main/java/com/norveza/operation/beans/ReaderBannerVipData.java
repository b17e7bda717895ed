/*
 * Parses the reader's privilege banner into a title and a pay-money label, both of which are
 * required.
 */
package com.norveza.operation.beans;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 阅读器开通特权 Banner 数据
 */
public class ReaderBannerVipData {

    private String title;// 标题 : 支持1800+专属听书畅享，支持原创
    private String payMoney;// 支付金额

    public static ReaderBannerVipData parse(JSONObject itemObject) {
        try {
            if (itemObject != null) {
                // The JSON key text feeds the title, and buttonText feeds payMoney.
                String bannerTitle = itemObject.optString("text");
                String payMoney = itemObject.optString("buttonText");
                // Both must be non-empty. For example, text present but buttonText missing (read
                // as "") gives null, as do null input and exceptions.
                if (!TextUtils.isEmpty(bannerTitle) && !TextUtils.isEmpty(payMoney)) {
                    ReaderBannerVipData activityData = new ReaderBannerVipData();
                    activityData.setTitle(bannerTitle);
                    activityData.setPayMoney(payMoney);
                    return activityData;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }
}
