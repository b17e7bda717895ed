/*
 * Holds the API's dialog rules, a maximum dialog count and a gap time, and is meant to be built
 * through parse.
 */
package com.norveza.operation.beans;

import org.json.JSONObject;

/**
 * 接口返回的返书推荐的规则信息
 */
public class ReadBackRecommendRuleInfo {
    private int maxDialogNum;// 设置最大的弹窗数量
    private long gapTime;// 设置弹窗间隔时间

    public int getMaxDialogNum() {
        return maxDialogNum;
    }

    public void setMaxDialogNum(int maxDialogNum) {
        this.maxDialogNum = maxDialogNum;
    }

    public long getGapTime() {
        return gapTime;
    }

    public void setGapTime(long gapTime) {
        this.gapTime = gapTime;
    }

    /**
     * Returns null unless both values are positive. Missing keys read as 0, so maxDialogNum 3 with
     * no gapTime also gives null.
     */
    public static ReadBackRecommendRuleInfo parse(JSONObject ruleObject) {
        int maxDialogNum = ruleObject.optInt("maxDialogNum");
        long gapTime = ruleObject.optLong("gapTime");
        if (maxDialogNum > 0 && gapTime > 0) {
            ReadBackRecommendRuleInfo recommendRuleInfo = new ReadBackRecommendRuleInfo();
            recommendRuleInfo.setMaxDialogNum(maxDialogNum);
            recommendRuleInfo.setGapTime(gapTime);
            return recommendRuleInfo;
        }
        return null;
    }
}
