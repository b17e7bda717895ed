package com.norveza.model.bean.gson;

/**
 * 按请求 IP 定位的信息：城市和服务器时间（毫秒）
 */
public class IpInfo {

    private String city;

    private long timestamp;

    public String getCity() {
        return city;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
