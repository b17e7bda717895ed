/*
 * Carries one prize-draw response as Gson fills it from JSON under the @SerializedName keys: the
 * chance counters, draw status, message, prize value and name, and an optional nested
 * award-details object. Keys missing from the JSON leave fields at 0 or null. The award-detail
 * accessors return 0 or a new empty list when that object is absent.
 */
package com.norveza.ad.business.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取抽奖结果
 */
public class PrizeDrawResult {

    @SerializedName("chanceCurrentCnt")
    private int chanceCurrentCnt;//当前次数
    @SerializedName("chanceMaxCnt")
    private int chanceMaxCnt;//可用次数
    @SerializedName("awardDetails")
    private AwardDetails awardDetails;//奖励详情

    public void setChanceCurrentCnt(int chanceCurrentCnt) {
        this.chanceCurrentCnt = chanceCurrentCnt;
    }

    public int getChanceCurrentCnt() {
        return chanceCurrentCnt;
    }

    public void setChanceMaxCnt(int chanceMaxCnt) {
        this.chanceMaxCnt = chanceMaxCnt;
    }

    public int getChanceMaxCnt() {
        return chanceMaxCnt;
    }

    /**
     * True once the current count reaches the maximum. For example, current 3 with max 3 gives
     * true, and current 2 with max 3 gives false. If chanceMaxCnt was absent and stayed 0, any
     * non-negative current count gives true.
     */
    public boolean isChanceUseOut() {
        return this.chanceCurrentCnt >= this.chanceMaxCnt;
    }

    @SerializedName("awardStatus")
    private int awardStatus;//抽奖状态
    @SerializedName("awardMessage")
    private String awardMessage;//结果文案
    @SerializedName("prizeValue")
    private int prizeValue;//奖励金额
    @SerializedName("prizeName")
    private String prizeName;//奖励名称

    public int getAwardStatus() {
        return this.awardStatus;
    }

    public void setAwardStatus(int i) {
        this.awardStatus = i;
    }

    public String getAwardMessage() {
        return this.awardMessage;
    }

    public void setAwardMessage(String str) {
        this.awardMessage = str;
    }

    public int getPrizeValue() {
        return this.prizeValue;
    }

    public void setPrizeValue(int i) {
        this.prizeValue = i;
    }

    public String getPrizeName() {
        return this.prizeName;
    }

    public void setPrizeName(String str) {
        this.prizeName = str;
    }

    /**
     * Lists only the draw-result fields; the counters and award details are left out.
     */
    @Override
    public String toString() {
        return "PrizeDrawResult{" +
                "awardStatus=" + awardStatus +
                ", awardMessage='" + awardMessage + '\'' +
                ", prizeValue=" + prizeValue +
                ", prizeName='" + prizeName + '\'' +
                '}';
    }

    /**
     * Returns 0 when the response had no awardDetails object.
     */
    public long getLastBuyTime() {
        if (this.awardDetails == null) {
            return 0l;
        }
        return this.awardDetails.lastBuyTime;
    }

    /**
     * Returns the details' own list, not a copy, so changes made by a caller reach it. If
     * awardDetails exists but had no chapterIds key, the result is null, not empty.
     */
    public List<String> getChapterIdList() {
        if (this.awardDetails != null) {
            return this.awardDetails.chapterIds;
        }
        return new ArrayList<>();
    }
    public static class AwardDetails {
        @SerializedName("chapterIds")
        private ArrayList<String> chapterIds;//章节列表
        @SerializedName("lastBuyTime")
        private long lastBuyTime;//最后一次购买时间
    }
}
