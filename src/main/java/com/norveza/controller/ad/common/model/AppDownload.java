/*
 * Gson model of the app download details nested under the "appDownload" key of AdInfo2; fields are
 * set only by parsing and read through getters.
 */
package com.norveza.controller.ad.common.model;

import com.google.gson.annotations.SerializedName;

public class AppDownload {

    @SerializedName("downloadUrl")
    private String downloadUrl;

    @SerializedName("appName")
    private String appName;

    @SerializedName("packageName")
    private String packageName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
