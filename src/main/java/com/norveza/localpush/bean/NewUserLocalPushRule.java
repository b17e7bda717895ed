package com.norveza.localpush.bean;

import java.io.Serializable;

/**
 * 新用户本地推送规则：随定时器的启动 intent 送达 NewUserLocalPushService。
 */
public class NewUserLocalPushRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pushId;

    public NewUserLocalPushRule(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }
}
