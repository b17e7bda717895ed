package com.norveza.model.bean.gson;

import com.google.gson.annotations.SerializedName;

/**
 * 获取 IP 信息接口的返回，data 为 IP 信息
 */
public class GetIpEventInfo {

    @SerializedName("data")
    private IpInfo mIpInfo;

    public IpInfo getmIpInfo() {
        return mIpInfo;
    }
}
