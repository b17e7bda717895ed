package com.norveza.appwall;

import com.norveza.support.global.AppLog;

import org.json.JSONObject;

/**
 * 应用墙应用的安装信息，作为安装统计（类型 3）的内容上报。
 */
public class AppInstallInfo {

    String appId;
    String packageName;
    long clickTime;
    long installTime;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("package", packageName);
            json.put("clickTime", clickTime);
            json.put("installTime", installTime);
        } catch (Exception e) {
            AppLog.logException("AppInstallInfo", e);
        }
        return json.toString();
    }
}
