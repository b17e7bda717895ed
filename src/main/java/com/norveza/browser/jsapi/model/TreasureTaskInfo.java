package com.norveza.browser.jsapi.model;

/**
 * 网页下发的宝箱任务：状态（0 倒计时，1 奖励，2 进度），倒计时秒数与前后缀文字，奖励和进度文字，跳转地址。
 */
public class TreasureTaskInfo {

    private String taskId;
    private int state;
    private int duration;
    private String countdownPrefix;
    private String countdownSuffix;
    private String rewardCoin;
    private String rewardText;
    private String progressText;
    private String jumpUrl;

    public String getTaskId() {
        return taskId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDuration() {
        return duration;
    }

    public String getCountdownPrefix() {
        return countdownPrefix;
    }

    public String getCountdownSuffix() {
        return countdownSuffix;
    }

    public String getRewardCoin() {
        return rewardCoin;
    }

    public String getRewardText() {
        return rewardText;
    }

    public String getProgressText() {
        return progressText;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
