package com.norveza.monthlypay.request;

/**
 * 开通/续费包月的请求：从哪里进入（from）和会员页的页面标识（pageKey）
 */
public class PrivilegeRequest {

    private int from;

    private String pageKey;

    public int getFrom() {
        return from;
    }

    public PrivilegeRequest setFrom(int from) {
        this.from = from;
        return this;
    }

    public String getPageKey() {
        return pageKey;
    }

    public PrivilegeRequest setPageKey(String pageKey) {
        this.pageKey = pageKey;
        return this;
    }
}
