/*
 * Holds one gift campaign parsed from the server. It carries a time window, resource and delivery
 * ids, and an optional nested ExtInfo with prize texts, button texts, a jump link and two
 * counters. Getters read ExtInfo and fall back to null, 0 or false when it is absent. Remaining
 * count, percentage, arrival and showability all compare prizeFrequency, the target, with
 * progress, the amount done so far.
 */
package com.norveza.reader.gift;

import com.google.gson.annotations.SerializedName;

public class GiftBean {

    /**
     * The annotations name the JSON key each field maps to; endTime is in seconds, since isOverdue
     * and canShowGift compare it with currentTimeMillis divided by 1000.
     */
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("resourceId")
    private int resourceId;
    @SerializedName("deliveryId")
    private int deliveryId;

    /**
     * Optional nested payload; when it is null, every getter below that depends on it returns
     * null, 0 or false.
     */
    private static class ExtInfo {
        @SerializedName("prizeId")
        private String prizeId;
        @SerializedName("prizeFrequency")
        private int prizeFrequency;
        @SerializedName("prizeDesc")
        private String prizeDesc;
        @SerializedName("rewardDesc")
        private String rewardDesc;
        @SerializedName("buttonText")
        private String buttonText;
        @SerializedName("excitationDesc")
        private String excitationDesc;
        @SerializedName("progress")
        private int progress;
        @SerializedName("prizeJumpUrl")
        private String prizeJumpUrl;
        @SerializedName("excitationResourceId")
        private String excitationResourceId;

        @Override
        public String toString() {
            return "ExtInfo{" +
                    "prizeId='" + prizeId + '\'' +
                    ", excitationResourceId='" + excitationResourceId + '\'' +
                    ", prizeDesc='" + prizeDesc + '\'' +
                    ", rewardDesc='" + rewardDesc + '\'' +
                    ", buttonText='" + buttonText + '\'' +
                    ", excitationDesc='" + excitationDesc + '\'' +
                    ", prizeFrequency=" + prizeFrequency +
                    ", progress=" + progress +
                    ", prizeJumpUrl='" + prizeJumpUrl + '\'' +
                    '}';
        }
    }

    @SerializedName("extInfo")
    private ExtInfo extInfo;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public String getPrizeId() {
        return extInfo != null ? extInfo.prizeId : null;
    }

    /**
     * True only once the current second passes endTime; a value equal to now still counts as not
     * overdue.
     */
    public boolean isOverdue() {
        return endTime < System.currentTimeMillis() / 1000;
    }

    /**
     * Remaining count is prizeFrequency minus progress, or 0 once arrived: frequency 60 with
     * progress 20 gives 40, while progress 70 gives 0 rather than -10.
     */
    public int getRemainTime() {
        if (isGiftArrive()) {
            return 0;
        }
        return extInfo != null ? (extInfo.prizeFrequency - extInfo.progress) : 0;
    }

    /**
     * Inverse of getRemainTime, done by rewriting progress: frequency 60 with remainTime 15 sets
     * progress to 45; does nothing when extInfo is null.
     */
    public void setRemainTime(int remainTime) {
        if (extInfo != null) {
            extInfo.progress = extInfo.prizeFrequency - remainTime;
        }
    }

    /**
     * Fraction of the target reached, capped at 1: progress 30 of 60 gives 0.5. The frequency
     * check guards the division, though a zero frequency with non-negative progress already
     * returns 1 through isGiftArrive.
     */
    public float getGiftPercent() {
        if (isGiftArrive()) {
            return 1.0f;
        }
        if (extInfo != null && extInfo.prizeFrequency > 0) {
            float percent = extInfo.progress * 1.0f / extInfo.prizeFrequency;
            return (percent > 1) ? 1 : percent;
        }
        return 0;
    }

    public boolean isGiftArrive() {
        return extInfo != null && extInfo.progress >= extInfo.prizeFrequency;
    }

    /**
     * Adds the remaining count as seconds to now and requires the result to fall before endTime:
     * now 1000, frequency 60, progress 20 and endTime 1050 give 1040 < 1050, so true; endTime 1040
     * gives false.
     */
    public boolean canShowGift() {
        if (extInfo != null) {
            return System.currentTimeMillis() / 1000 + (extInfo.prizeFrequency - extInfo.progress) < endTime;
        }
        return false;
    }

    public String getPrizeDesc() {
        return extInfo != null ? extInfo.prizeDesc : null;
    }

    public String getPrizeTip() {
        return extInfo != null ? extInfo.rewardDesc : null;
    }

    public String getButtonText() {
        return extInfo != null ? extInfo.buttonText : null;
    }

    public String getButtonTip() {
        return extInfo != null ? extInfo.excitationDesc : null;
    }

    public String getExcitationResourceId() {
        return extInfo != null ? extInfo.excitationResourceId : null;
    }

    public String getJumpUrl() {
        return extInfo != null ? extInfo.prizeJumpUrl : null;
    }

    @Override
    public String toString() {
        return "GiftBean{" +
                "resourceId=" + resourceId +
                ", deliveryId=" + deliveryId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", extInfo=" + extInfo +
                '}';
    }
}
