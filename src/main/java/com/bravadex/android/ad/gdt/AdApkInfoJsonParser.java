/*
 * Turns a JSON reply describing a downloadable app into an AdApkInfo. It returns null when the
 * reply is empty, its ret is not 0, its data object is missing, or it lists permissions while no
 * permission table is available. Permission codes are looked up in the table from
 * ApkPermissionUtils.getPermissionMap() and replaced by the text getPermissionDesc returns, so the
 * stored list holds descriptions rather than codes.
 */
package com.bravadex.android.ad.gdt;

import android.text.TextUtils;

import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.utils.ApkPermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdApkInfoJsonParser {

    private static final String JSON_RESULT_KEY = "ret";
    private static final String JSON_DATA_KEY = "data";

    // 以下是开发者Json文件中的关键字
    private static final String APK_FILE_SIZE_KEY = "fileSize";
    private static final String ICON_URL_KEY = "iconUrl";
    private static final String APP_NAME_KEY = "appName";
    private static final String VERSION_NAME_KEY = "versionName";
    private static final String AUTHOR_NAME_KEY = "authorName";
    private static final String PERMISSIONS_KEY = "permissions";
    private static final String PRIVACY_AGREEMENT_KEY = "privacyAgreement";
    private static final String UPDATE_TIME_KEY = "apkPublishTime";

    public static AdApkInfo getAppInfoFromJson(String apkInfoJson) {
        if (TextUtils.isEmpty(apkInfoJson)) {
            return null;
        }
        AdApkInfo apkInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(apkInfoJson);
            // A missing ret is read as -1, so only a reply with ret exactly 0 goes on.
            if (jsonObject.optInt(JSON_RESULT_KEY, -1) != 0) {
                return null;
            }
            JSONObject dataJson = jsonObject.optJSONObject(JSON_DATA_KEY);
            if (dataJson == null) {
                return null;
            }
            apkInfo = new AdApkInfo();
            // optString gives an empty string rather than null for an absent key, so these setters
            // receive "" for missing fields.
            apkInfo.setIconUrl(dataJson.optString(ICON_URL_KEY));
            apkInfo.setAppName(dataJson.optString(APP_NAME_KEY));
            apkInfo.setVersionName(dataJson.optString(VERSION_NAME_KEY));
            apkInfo.setAuthorName(dataJson.optString(AUTHOR_NAME_KEY));
            JSONArray permissionsArray = dataJson.optJSONArray(PERMISSIONS_KEY);
            if (permissionsArray != null) {
                JSONObject allAppPermissionJson = ApkPermissionUtils.getPermissionMap();
                if (allAppPermissionJson == null) {
                    return null;
                }
                List<String> permissions = new ArrayList<>();
                // The list is attached before it is filled, so entries added in the loop appear in
                // apkInfo directly.
                apkInfo.setPermissions(permissions);
                String permissionsString;
                JSONObject permissionJson;
                for (int i = 0; i < permissionsArray.length(); ++i) {
                    // If getString throws JSONException, the catch below returns apkInfo with only
                    // the fields set so far.
                    permissionsString = permissionsArray.getString(i);
                    if (TextUtils.isEmpty(permissionsString)) {
                        continue;
                    }
                    if (permissionsString.contains(";")) {
                        // For example, "A;;B" splits into A, an empty piece and B. The empty piece
                        // is skipped, and A and B are looked up separately, each adding at most
                        // one description.
                        String[] strings = permissionsString.split(";");
                        // 权限说明可能是使用;分割的多个权限
                        for (String string : strings) {
                            if (TextUtils.isEmpty(string)) {
                                continue;
                            }
                            permissionJson = allAppPermissionJson.optJSONObject(string);
                            if (permissionJson == null) {
                                continue;
                            }
                            permissionsString = ApkPermissionUtils.getPermissionDesc(permissionJson);
                            if (!TextUtils.isEmpty(permissionsString)) {
                                permissions.add(permissionsString);
                            }
                        }
                    } else {
                        // A single code is looked up directly, and only a non-empty description is
                        // added.
                        permissionsString = ApkPermissionUtils.getPermissionDesc(allAppPermissionJson.optJSONObject(permissionsString));
                        if (!TextUtils.isEmpty(permissionsString)) {
                            permissions.add(permissionsString);
                        }
                    }
                }
            }
            apkInfo.setPrivacyAgreementUrl(dataJson.optString(PRIVACY_AGREEMENT_KEY));
            long updateTime = dataJson.optLong(UPDATE_TIME_KEY);
            // 以秒为单位的更新时间转成毫秒
            if (updateTime <= 946688401000L) {
                // Values at or below the threshold are taken as seconds, so 1600000000 becomes
                // 1600000000000 ms. Larger values are kept as they are, and a missing key gives 0,
                // which stays 0.
                updateTime = updateTime * 1000;
            }
            apkInfo.setApkPublishTime(updateTime);
            apkInfo.setFileSize(dataJson.optLong(APK_FILE_SIZE_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apkInfo;
    }
}
