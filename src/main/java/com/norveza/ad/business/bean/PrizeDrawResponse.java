package com.norveza.ad.business.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 领取抽奖奖励接口的返回：状态、提示和抽奖结果
 */
public class PrizeDrawResponse {

    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private PrizeDrawResult data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PrizeDrawResult getData() {
        return data;
    }
}
