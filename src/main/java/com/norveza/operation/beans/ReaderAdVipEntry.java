/*
 * Parses the ad gap count and button text for an in-reader ad/VIP entry.
 */
package com.norveza.operation.beans;

import org.json.JSONObject;

public class ReaderAdVipEntry {

    private int adGapNum;// 广告间隔数
    private String buttonText;

    /**
     * Applies no validation: any non-null object yields an entry, with 0 and "" for missing keys.
     * Null input or an exception gives null.
     */
    public static ReaderAdVipEntry parse(JSONObject itemObject) {
        try {
            if (itemObject != null) {
                int adGapNum = itemObject.optInt("adGapNum");
                String buttonText = itemObject.optString("buttonText");
                ReaderAdVipEntry activityData = new ReaderAdVipEntry();
                activityData.setAdGapNum(adGapNum);
                activityData.setButtonText(buttonText);
                return activityData;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public int getAdGapNum() {
        return adGapNum;
    }

    public void setAdGapNum(int adGapNum) {
        this.adGapNum = adGapNum;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
