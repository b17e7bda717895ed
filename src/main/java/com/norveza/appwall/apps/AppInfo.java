package com.norveza.appwall.apps;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个已安装应用的信息，交给应用墙页面。
 */
public class AppInfo {

    String packageName;
    String appName;
    int versionCode;
    String versionName;
    long firstInstallTime;
    long lastUpdateTime;
    String category;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("package", packageName);
        json.put("appName", appName);
        json.put("versionCode", versionCode);
        json.put("versionName", versionName);
        json.put("firstInstallTime", firstInstallTime);
        json.put("lastUpdateTime", lastUpdateTime);
        json.put("category", category);
        return json;
    }
}
